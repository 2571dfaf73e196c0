/*
 * Lists the scheduled actions of one lead, passed in as JSON under the "lead" argument, and lets
 * the user cancel them. getScheduledActions fetches the actions from the server, replaces the
 * contents of the actions list and calls updateUI, which refreshes the adapter and shows the
 * empty-state text when nothing is left. Loading runs once in onViewCreated and again on each
 * pull-to-refresh. Cancelling goes through a confirmation dialog; on OK the cancel request is sent
 * and the row is removed locally at once, without waiting for the reply.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ScheduledActionsAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMApplication
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.LeadScheduledActionItem
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient

class RentaTraFragment : SMFragment(), ScheduledActionListener {
    /**
     * The list the adapter is built over; getScheduledActions and cancelLeadScheduledActionItem
     * change it in place rather than replacing it.
     */
    val actions = ArrayList<LeadScheduledActionItem>()
    var lead: Contact? = null
    /**
     * Built when the fragment object is constructed, before any view exists, so onViewCreated only
     * has to attach it and updateUI only has to notify it.
     */
    val adapter = ScheduledActionsAdapter(actions, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.containsKey("lead")) {
            // Without a "lead" argument lead stays null and no actions are fetched or cancelled on
            // the server.
            lead = Gson().fromJson(arguments!!.getString("lead"), Contact::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lead_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.leaddetails_ongoingactions), true, true)
        val lv = this.view!!.findViewById<ListView>(AppResources.ViewIds.lv)
        lv?.adapter = adapter
        val swrl: SwipeRefreshLayout? = this.view!!.findViewById(AppResources.ViewIds.swipe)
        // Pulling to refresh reruns the fetch; isRefreshing is set first so getScheduledActions
        // skips the progress dialog.
        swrl?.setOnRefreshListener {
            val swrl: SwipeRefreshLayout? = this.view!!.findViewById(AppResources.ViewIds.swipe)
            swrl?.isRefreshing = true
            getScheduledActions()
        }
        // updateUI runs before the fetch, so the empty-state text shows while the list is still
        // empty.
        updateUI()
        getScheduledActions()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            activity?.let { (it as MainActivity).popBack() }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Nothing is cancelled until the user confirms; the index and identifiers wait in the OK
     * listener until then.
     */
    override fun cancelScheduledAction(index: Int, actionId: String?, actionType: String?) {
        activity?.let {
            val dlg = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            dlg.setTitle(SMApplication.getInstance().getString(R.string.general_notice))
            dlg.setMessage(SMApplication.getInstance().getString(R.string.rentatra_cancelscheduledaction))
            dlg.setPositiveButton(
                SMApplication.getInstance().getString(R.string.general_ok),
                DialogInterface.OnClickListener { _, _ ->
                    cancelLeadScheduledActionItem(index, actionId, actionType)
                })
            dlg.setNegativeButton(
                SMApplication.getInstance().getString(R.string.general_cancel),
                DismissDialogListener
            )
            dlg.show()
        }
    }

    /***************************
    // Helpers
    ***************************/

    private fun getScheduledActions() {
        lead?.let { lead ->
            val swrl: SwipeRefreshLayout? = this.view!!.findViewById(AppResources.ViewIds.swipe)
            // The full-screen progress dialog is shown only when the swipe indicator is not
            // already spinning, so a pull-to-refresh shows one indicator, not two.
            if (swrl != null && !swrl.isRefreshing) {
                activity?.let { (it as SMActivity).showMainProgressDialog() }
            }
            ApiClient.getLeadScheduledActions(lead.leadPK.toString()) { response ->
                activity?.let { (it as SMActivity).removeMainProgressDialog() }
                // The view may be gone by the time the reply arrives; returning here keeps the
                // view!! calls below and in updateUI from running without it.
                if (this.view == null) return@getLeadScheduledActions
                val swrl: SwipeRefreshLayout? = this.view!!.findViewById(AppResources.ViewIds.swipe)
                swrl?.isRefreshing = false
                // Cleared before success is checked, so a failed request leaves an empty list and
                // shows the empty-state text.
                actions.clear()
                if (response.success) {
                    response.data?.let {
                        // A TypeToken carries the generic ArrayList<LeadScheduledActionItem> type
                        // to Gson, which a plain class literal cannot do because of type erasure.
                        val type = object : TypeToken<ArrayList<LeadScheduledActionItem>>() {}.type
                        val resItem = Gson().fromJson<ArrayList<LeadScheduledActionItem>>(it.toString(), type)
                        resItem?.let {
                            actions.addAll(it)
                        }
                    }
                }
                updateUI()
            }
        }
    }

    private fun cancelLeadScheduledActionItem(index: Int, actionId: String?, actionType: String?) {
        lead?.let { lead ->
            ApiClient.cancelLeadScheduledAction(lead.leadPK.toString(), actionId, actionType, CancelActionCallback)
        }
        // The row is removed locally right away, even when lead is null; index must still point at
        // the item it named when the dialog opened, e.g. removing index 2 of 5 actions leaves 4
        // and shifts the later ones down.
        actions.removeAt(index)
        updateUI()
    }

    private fun updateUI() {
        adapter.notifyDataSetChanged()
        // Made visible only while actions is empty, for example after the last action is
        // cancelled, and hidden otherwise.
        val view: TextView? = this.view!!.findViewById(AppResources.ViewIds.tv_no_scheduledactions)
        view?.let {
            view.visibility = if (actions.isEmpty()) View.VISIBLE else View.GONE
        }

        ViewStyler.styleEmptyState(this.view!!.findViewById<View>(AppResources.ViewIds.tv_no_scheduledactions) as TextView)
    }

    /**
     * Does nothing; AlertDialog closes the dialog on a button press by itself, so the negative
     * button only dismisses it.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
        }
    }

    /**
     * A no-op callback for the cancel request, which is why a failed cancel is not reported and
     * the removed row stays removed.
     */
    private object CancelActionCallback : Function1<WebAPIResponse, Unit> {
        override fun invoke(p1: WebAPIResponse) {}
    }
}
