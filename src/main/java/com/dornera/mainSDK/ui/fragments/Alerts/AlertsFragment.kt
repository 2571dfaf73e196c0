/*
 * Shows the user's alerts in a list with pull-to-refresh, a filter button and an action-bar menu
 * that switches between a normal mode and a selection mode. In normal mode, tapping a row fetches
 * that alert through the view model and opens a destination chosen by its detail type. In
 * selection mode, taps toggle selection and the remove item's title tracks the selected count. The
 * flags selectionMode, editVisible and removeAllVisible are shared state, and onPrepareOptionsMenu
 * applies them after each invalidateOptionsMenu. Every delete goes through a confirmation dialog,
 * then a view model call, then resetToNormalMode. viewModel and adapter are only assigned in
 * onViewCreated, so callbacks that use them depend on it having run first.
 */
package com.dornera.mainSDK.ui.fragments.Alerts

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.Alert
import com.dornera.mainSDK.data.models.messages.AlertDetail
import com.dornera.mainSDK.ui.activities.AlertFilter.AlertFilterActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.fragments.RecommendedActions.RecommendedActionsFragment

import app.alerts.AlertsAdapter
import app.alerts.AlertsViewModel
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import app.ui.attachFragment
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentErrorToast

import androidx.core.content.ContextCompat

import ui.BaseFragment

/**
 * Acts as the adapter's click listener, so row taps arrive in onItemClick and bottom-view taps
 * arrive in onBottomViewClick.
 */
class AlertsFragment : BaseFragment(), AlertsAdapter.ItemClickListener {

    private lateinit var viewModel: AlertsViewModel
    private lateinit var adapter: AlertsAdapter

    /**
     * Set in onCreateOptionsMenu and null before it, which is why every update goes through a safe
     * call.
     */
    private var editItem: MenuItem? = null
    private var removeAllItem: MenuItem? = null

    /**
     * Decides whether a row tap toggles selection or opens the alert, and whether the home button
     * navigates up.
     */
    private var selectionMode = false
    /**
     * Set when an alert is opened; onResume then invalidates the menu once and clears the flag.
     */
    private var needsMenuRefresh = false

    /**
     * Changing this flag or editVisible has no visible effect until invalidateOptionsMenu triggers
     * onPrepareOptionsMenu.
     */
    private var removeAllVisible = false
    /**
     * Loaded in onViewCreated and empty until then.
     */
    private var removeAllLabel = ""
    private var removeLabel = ""

    private var editVisible = true

    /**
     * The mode picks both the dialog message and which view model delete runs on confirmation.
     */
    enum class DeleteMode {
        DELETE_ALL,
        DELETE_ONE,
        DELETE_SEVERAL
    }

    // ---------- Menu / modo selección ----------

    private fun resetToNormalMode() {
        // Restores row swiping, shows Edit, hides Remove All, and asks for a menu rebuild so
        // onPrepareOptionsMenu applies the flags.
        adapter.setSwipeEnabled(true)

        editVisible = true
        removeAllVisible = false
        activity?.invalidateOptionsMenu()

        // Recolours the back arrow with the theme's button text colour. Any exception here, from
        // the cast or the colour parse, is printed and skipped, and the reset continues.
        try {
            val icon = ContextCompat.getDrawable(activity as MainNavActivity, R.drawable.ic_arrow_back_black_24dp)
            if (icon != null) {
                icon.setColorFilter(
                    Color.parseColor(ThemeManager2.colors.buttonText),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            val activityNav = activity as MainNavActivity?
            activityNav?.supportActionBar?.setHomeAsUpIndicator(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The adapter and the view model each hold the selection, so both are cleared to keep them
        // in step. onPause also calls this, so leaving the screen always drops the selection.
        selectionMode = false

        adapter.clearSelections()
        adapter.notifyDataSetChanged()

        viewModel.clearSelection()
    }

    /**
     * Does not invalidate the menu itself; onEditClick does that afterwards.
     */
    private fun enterSelectionMode() {
        editVisible = false
        removeAllVisible = true
        selectionMode = true

        (activity as MainNavActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {
            // The close icon replaces the home indicator, so the home button now means "leave
            // selection".
            val icon = resources.getDrawable(R.drawable.ic_close)
            icon.setColorFilter(
                Color.parseColor(ThemeManager2.colors.buttonText),
                PorterDuff.Mode.SRC_ATOP
            )

            val activityNav = activity as MainNavActivity?
            activityNav?.supportActionBar?.setHomeAsUpIndicator(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With 3 selected, the title becomes removeLabel followed by "(3)"; with 0 it falls back to
     * removeAllLabel. A negative count matches neither branch and leaves the title unchanged.
     */
    private fun updateRemoveTitle() {
        when {
            viewModel.selectedCount > 0 -> {
                removeAllItem?.title = "$removeLabel(${viewModel.selectedCount})"
            }

            viewModel.selectedCount == 0 -> {
                removeAllItem?.title = removeAllLabel
            }
        }
    }

    // ---------- UI helpers ----------

    private fun styleFilterButton() {
        ThemeStyler.applyLinkButtonTheme(view?.findViewById<Button?>(ViewIds.filterButton))
    }

    private fun deleteAllAlerts() {
        viewModel.deleteAllAlerts()
    }

    private fun deleteAlert(index: Int) {
        viewModel.deleteAlert(index)
    }

    private fun deleteSelectedAlerts() {
        viewModel.deleteSelected()
    }

    // ---------- Navegación ----------

    private fun onRemoveAllClick() {
        // -1 is passed because neither mode targets a single row.
        if (viewModel.hasSelected()) {
            showDeleteDialog(-1, DeleteMode.DELETE_SEVERAL)
        } else {
            showDeleteDialog(-1, DeleteMode.DELETE_ALL)
        }
    }

    private fun onEditClick() {
        // Swipe is disabled so that swipe gestures do not compete with selection taps.
        adapter.setSwipeEnabled(false)
        enterSelectionMode()
        adapter.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
    }

    private fun openFilter() {
        val myIntent = Intent(activity, AlertFilterActivity::class.java)
        startActivity(myIntent)
    }

    // ---------- Click de alerta ----------

    private fun onAlertClick(position: Int) {
        needsMenuRefresh = true

        // The alert is saved and marked read in the adapter before the type-specific navigation
        // runs.
        viewModel.getAlert(position) { alert ->
            // Guarda la alerta
            viewModel.saveAlert(alert)
            // Marca como leída en el adapter
            adapter.markAsRead(position)

            when (alert.getDetail()) {
                AlertDetail.NONE -> openWebPreview(alert.link)

                AlertDetail.LEAD_DETAIL -> openLeadDetails(alert.contentKey)

                AlertDetail.LEAD_ORDER -> openLeadOrder(position)

                // A null contentKey becomes 0. A non-numeric key makes toLong throw here, since
                // nothing in this path catches the exception.
                AlertDetail.VIDEO -> loadLeadDetails((alert.contentKey ?: "0").toLong())

                AlertDetail.BADGE -> openBadge(alert.contentKey)

                AlertDetail.RECOMMENDED_ACTIONS -> openRecommendedActions()

                AlertDetail.SAMPLE_ORDER -> openSampleOrder(position)

                // The parsed content key is passed, not the row position, although the parameter
                // of openSupportChat is called index.
                AlertDetail.SUPPORT_REQUEST -> openSupportChat((alert.contentKey ?: "0").toInt())

                else -> {
                }
            }
        }
    }

    // ---------- Funciones *Open* ----------

    private fun openLeadDetails(leadPK: String?) {
        // A null key returns without starting the spinner.
        if (leadPK == null) return

        // The try block also covers leadPK.toLong, so a non-numeric key is printed instead of
        // propagating.
        try {
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = true

            // The spinner is stopped in the callback whatever the outcome. On failure, the error
            // passed to the callback is shown.
            viewModel.fetchContact(leadPK.toLong()) { isValid, lead, error ->
                view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = false

                if (isValid) {
                    val bundle = Bundle()
                    bundle.putSerializable("lead", lead)
                    navigateToDestination(this, R.id.navigation_lead_details, bundle)
                } else {
                    showFragmentErrorToast(this, error)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openLeadOrder(index: Int) {
        // The subtitle is cleared before the fetch, and the action bar is reset in the callback
        // whether or not an order came back.
        clearFragmentSubtitle(this)
        viewModel.fetchLeadOrder(index) { order, error ->
            resetFragmentActionBar(this)
            if (order == null) {
                showFragmentErrorToast(this, getString(R.string.leaddetails_ordernotfound))
            } else {
                val bundle = Bundle()
                bundle.putString("order", order)
                navigateToDestination(this, R.id.navigation_lead_order_details, bundle)
            }
        }
    }

    private fun openBadge(badgeKey: String?) {
        viewModel.fetchBadge(badgeKey) { badge ->
            val bundle = Bundle()
            // The badge object from the callback is stored under the key "badgeKey".
            bundle.putParcelable("badgeKey", badge)
            navigateToDestination(this, R.id.navigation_badge_view, bundle)
        }
    }

    private fun openRecommendedActions() {
        attachFragment(RecommendedActionsFragment(), null)
    }

    private fun openSampleOrder(index: Int) {
        viewModel.getContentKey(index) { sampleOrderID ->
            val bundle = Bundle()
            bundle.putString("samplePageLeadOrderPK", sampleOrderID)
            navigateToDestination(this, R.id.navigation_sample_request_details, bundle)
        }
    }

    private fun openSupportChat(index: Int) {
        viewModel.fetchConversation(index) { conversation ->
            val bundle = Bundle()
            bundle.putString("conversation", conversation)
            navigateToDestination(this, R.id.navigation_support_request_chat, bundle)
        }
    }

    private fun loadLeadDetails(contactPK: Long) {
        // Works like openLeadDetails, but on failure it shows a fixed not-found message instead of
        // the callback's error.
        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = true

        viewModel.fetchContact(contactPK) { isValid, lead, messageOrError ->
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = false

            if (isValid) {
                val bundle = Bundle()
                bundle.putSerializable("lead", lead)
                navigateToDestination(this, R.id.navigation_lead_details, bundle)
            } else {
                showFragmentErrorToast(this, getString(R.string.leaddetails_couldnotbefound))
            }
        }
    }

    private fun reloadAlerts() {
        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = true
        // Pull-to-refresh runs deleteSelectedThen and stops the spinner only when its callback
        // fires.
        viewModel.deleteSelectedThen {
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = false
        }
    }

    // ---------- Diálogo borrar ----------

    private fun showDeleteDialog(index: Int, mode: DeleteMode) {
        val message = when (mode) {
            DeleteMode.DELETE_ONE -> getString(R.string.alerts_delete_one_alert)
            DeleteMode.DELETE_ALL -> getString(R.string.alerts_delete_all_alerts)
            DeleteMode.DELETE_SEVERAL -> getString(R.string.alerts_delete_several_alerts)
            else -> ""
        }

        // On confirmation the chosen delete runs, then resetToNormalMode. DELETE_ONE with a
        // negative index deletes nothing, but the dialog is still dismissed. Cancel only closes
        // the dialog and leaves selection mode as it was.
        val dlg = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
            .setTitle(R.string.general_delete)
            .setMessage(message)
            .setPositiveButton(R.string.general_yes) { dialogInterface, _ ->
                when (mode) {
                    DeleteMode.DELETE_ALL -> {
                        deleteAllAlerts()
                        resetToNormalMode()
                    }
                    DeleteMode.DELETE_ONE -> if (index >= 0) {
                        deleteAlert(index)
                        resetToNormalMode()
                    }
                    DeleteMode.DELETE_SEVERAL -> {
                        deleteSelectedAlerts()
                        resetToNormalMode()
                    }
                    else -> {
                        // no hacer nada
                    }
                }
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.general_cancel, null)

        dlg.show()
    }

    private fun openWebPreview(url: String?) {
        // A null or empty link leaves the tap with no navigation.
        if (url.isNullOrEmpty())
            return

        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putBoolean("enableZoom", true)
        bundle.putBoolean("enableSharing", true)
        bundle.putString("name", activity?.getString(R.string.alerts_previewdetailtitle))
        bundle.putString("helperText", activity?.getString(R.string.alerts_previewdetailhelp))
        bundle.putString("shareContent", "text/plain")

        navigateToDestination(this, R.id.navigation_webview, bundle)
    }

    private fun showAlerts(alerts: ArrayList<Alert>) {
        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = false

        // With 12 alerts, the button reads the general_filter string followed by " (12)".
        view?.findViewById<Button?>(ViewIds.filterButton)?.text =
            getString(R.string.general_filter) + " (${alerts.size})"

        adapter.setAlerts(alerts)
    }

    // ---------- Ciclo de vida / Menú global ----------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Both menus are inflated into the same menu, and their items are kept for the title and
        // visibility updates.
        inflater.inflate(R.menu.edit, menu)
        inflater.inflate(R.menu.remove_all, menu)

        editItem = menu.findItem(R.id.edit)
        removeAllItem = menu.findItem(R.id.remove_all)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alerts, container, false)
    }

    override fun onItemClick(position: Int) {
        if (selectionMode) {
            // updateRemoveTitle runs as soon as toggleSelected returns, not inside its callback;
            // only the list refresh waits for the callback.
            viewModel.toggleSelected(position) {
                adapter.notifyDataSetChanged()
            }
            updateRemoveTitle()
        } else {
            onAlertClick(position)
        }
    }

    override fun onBottomViewClick(position: Int) {
        // The bottom view belongs to a single row, so its position feeds the single-delete
        // confirmation.
        showDeleteDialog(position, DeleteMode.DELETE_ONE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.remove_all -> onRemoveAllClick()

            R.id.edit -> onEditClick()

            android.R.id.home -> {
                // Outside selection mode the home button navigates up. In both modes the fragment
                // then returns to normal mode.
                if (!selectionMode) {
                    navigateUp(this)
                }
                resetToNormalMode()
            }
        }
        // True is returned for every item, including ids not handled above.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The theme is applied first, then the visibility flags set by the mode changes.
        ThemeStyler.applyMenuThemeCompat(activity as MainNavActivity, menu)

        removeAllItem?.isVisible = removeAllVisible
        editItem?.isVisible = editVisible
    }

    override fun onResume() {
        super.onResume()

        if (needsMenuRefresh) {
            activity?.invalidateOptionsMenu()
            needsMenuRefresh = false
        }

        // Runs on every resume; the results reach the list through the observer set up in
        // onViewCreated.
        viewModel.reloadAlerts()
    }

    override fun onPause() {
        // Called before super so the selection and menu state are reset before the fragment
        // pauses.
        resetToNormalMode()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the observer below and before any menu callback that reaches the view
        // model.
        viewModel = ViewModelProviders.of(this).get(AlertsViewModel::class.java)

        // Strings
        removeAllLabel = getString(R.string.general_removeall)
        removeLabel = getString(R.string.general_remove)

        // Swipe refresh
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.let {
            // All four progress colours are the same resource.
            it.setColorScheme(
                R.color.general_background, R.color.general_background,
                R.color.general_background, R.color.general_background
            )
            it.setOnRefreshListener { reloadAlerts() }
        }

        // Adaptador
        adapter = AlertsAdapter(requireActivity(), ArrayList())
        adapter.setClickListener(this)
        requireView().findViewById<ListView?>(ViewIds.listView)?.adapter = adapter

        // Filtro
        requireView().findViewById<Button?>(ViewIds.filterButton)?.setOnClickListener { openFilter() }
        styleFilterButton()

        // Observa lista de alerts -> actualiza UI
        viewModel.getAlerts().observe(this, { newAlerts ->
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.isRefreshing = false
            // A null list is ignored. Otherwise it is copied into a new ArrayList before being
            // handed to showAlerts.
            if (newAlerts != null) {
                showAlerts(ArrayList(newAlerts))
            }
        })
    }
}
