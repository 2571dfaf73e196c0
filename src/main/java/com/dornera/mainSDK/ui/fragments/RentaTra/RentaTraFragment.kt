/*
 * Shows a lead's scheduled reminders and email campaigns in a pull-to-refresh list backed by
 * RentaTraViewModel. A cancel request on a row leads to a confirmation dialog. onViewCreated wires
 * the view model, adapter and refresh control, and passes an optional "lead" argument to the view
 * model. It also observes actionsLiveData. Each emission stops the spinner, copies the list,
 * passes it to the adapter and shows or hides the empty-state text. Cancel taps come back from the
 * adapter through ActionsListener with a position and a type, and the type picks which view model
 * removal runs.
 */
package com.dornera.mainSDK.ui.fragments.RentaTra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeStyler
import app.ids.ViewIds
import app.rentatra.ActionsAdapter
import app.rentatra.ActionsListener
import app.rentatra.RentaTraViewModel
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.LeadScheduledActionItem
import com.dornera.mainSDK.data.models.contacts.SMScheduledActionItemType
import ui.BaseFragment

/**
 * The fragment implements ActionsListener so the adapter built in onViewCreated can report cancel
 * taps back to it.
 */
class RentaTraFragment : BaseFragment(), ActionsListener {

    /**
     * Both fields are set in onViewCreated. The cancel handlers and updateList read them, so they
     * must not run before the view exists.
     */
    private lateinit var rentaTraViewModel: RentaTraViewModel
    private lateinit var adapter: ActionsAdapter

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /* Creating menus */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The lead-actions layout holds the list, the refresh control and the empty text that are
        // later looked up by ViewIds.
        return inflater.inflate(R.layout.fragment_lead_actions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigates back, but the call still falls through to the superclass, and its result is
        // returned.
        if (item.itemId == android.R.id.home) {
            navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Campaign and reminder cancels share one dialog.
     */
    override fun onCampaignCancel(position: Int, type: SMScheduledActionItemType) {
        showCancelConfirmation(position, type)
    }

    override fun onReminderCancel(position: Int, type: SMScheduledActionItemType) {
        showCancelConfirmation(position, type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rentaTraViewModel = ViewModelProviders.of(this).get(RentaTraViewModel::class.java)
        // The adapter starts empty, and rows appear only after actionsLiveData emits.
        adapter = ActionsAdapter(ArrayList(), this)

        requireView().findViewById<ListView>(ViewIds.actionsList)?.apply {
            // The qualified this is needed because inside apply, a bare adapter would mean the
            // ListView's own property.
            adapter = this@RentaTraFragment.adapter
        }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.actionsRefresh)?.apply {
            setOnRefreshListener {
                rentaTraViewModel.loadAll()
            }
        }

        // The spinner shows at once. The observer turns it off on any emission, including a null
        // list.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.actionsRefresh)?.apply {
            isRefreshing = true
        }

        // Without a "lead" argument, no contact is set on the view model.
        arguments?.let {

            if (it.containsKey("lead")) {
                rentaTraViewModel.setContact(it.getSerializable("lead"))
            }
        }

        rentaTraViewModel.actionsLiveData.observe(this) { list ->
            resetFragmentActionBar()
            val swipe = this@RentaTraFragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.actionsRefresh)
            swipe?.isRefreshing = false

            list?.let {
                // The data is copied into a fresh ArrayList so updateList receives the concrete
                // type it expects, whatever collection the live data holds.
                val mutable: ArrayList<LeadScheduledActionItem> = arrayListOf()
                mutable.addAll(it)
                updateList(mutable)
            }
        }

        applyEmptyStyle()
    }

    private fun applyEmptyStyle() {
        ThemeStyler.instance.applyStandardTextColorBook(
            requireView().findViewById(ViewIds.emptyActionsText)
        )
    }

    /**
     * The dialog needs an attached activity. Without one, the request is dropped with no dialog.
     */
    private fun showCancelConfirmation(position: Int, type: SMScheduledActionItemType) {
        val context = activity
        context?.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(SMApplication.context.getString(R.string.general_notice))
            builder.setMessage(SMApplication.context.getString(R.string.rentatra_cancelscheduledaction))
            builder.setPositiveButton(SMApplication.context.getString(R.string.general_ok)) { dialog, _ ->
                clearFragmentSubtitle()

                // The position goes unchanged to the view model, so it must index the same list
                // the view model holds. Item types other than the two handled do nothing.
                when (type) {
                    SMScheduledActionItemType.REMINDER -> rentaTraViewModel.removeReminder(
                        position
                    )
                    SMScheduledActionItemType.EMAILCAMPAIGN -> rentaTraViewModel.removeCampaign(
                        position
                    )
                    else -> {
                    }
                }
            }
            // Cancel only closes the dialog.
            builder.setNegativeButton(SMApplication.context.getString(R.string.general_cancel)) { dialog, _ -> }
            builder.show()
        }
    }

    private fun updateList(list: ArrayList<LeadScheduledActionItem>) {
        val empty: TextView? = view?.findViewById(ViewIds.emptyActionsText)
        empty?.apply {
            // The empty text is visible only when the list has no items, and hidden otherwise.
            visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }

        adapter.updateActions(list)
    }
}
