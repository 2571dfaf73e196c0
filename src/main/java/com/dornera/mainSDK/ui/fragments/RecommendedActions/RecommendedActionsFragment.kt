/*
 * Lists each lead's recommended action path in a RecyclerView and lets the user sort, open, change
 * or abandon paths. On resume the cached list may be shown through fetchAndSortRentaTra, then
 * loadRentaTra asks WebApiClient, parses the JSON with Gson and hands it to replaceRentaTra, which
 * caches it, refills rentaTra in place, sorts and redraws. The adapter is built on that same
 * rentaTra object, so updates go through clear and addAll rather than a new list. The sort button
 * opens SortActivity, onActivityResult applies the choice, and returningFromSort keeps the next
 * onResume from reloading.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ContactApi
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentErrorToast
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sort_filter.SortBy
import com.dornera.mainSDK.ui.activities.PelraTecPathDetails.PelraTecPathDetailActivity
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.dornera.mainSDK.ui.activities.Sort.SortActivity
import pelratec.PelraTecAdapter
import pelratec.PelraTecListener
import ui.BaseFragment

/**
 * Acts as the PelraTecListener handed to its own adapter, so row taps come back to the methods
 * below.
 */
class RecommendedActionsFragment : BaseFragment(), PelraTecListener {

    // Data
    private var rentaTra: ArrayList<PelraTecInfo> = ArrayList<PelraTecInfo>()

    // Local
    private lateinit var adapter: PelraTecAdapter

    // Sorting
    private val sortRequestCode = 25
    /**
     * Holds the int value of a SortBy entry; sortRentaTra only acts on first name, last name and
     * action date, so any other value leaves the order unchanged.
     */
    private var sortBy: Int = SortBy.SORT_BY_ACTION_DATE.value
    /**
     * Sent to SortActivity as ASCValue and read back from the ASC extra, which defaults to true
     * when missing.
     */
    private var sortAscending: Boolean = true
    /**
     * Set when the sort button opens SortActivity; onActivityResult runs before the following
     * onResume, which sees the flag and skips the reload.
     */
    private var returningFromSort: Boolean = false

    // ------------------------------------------------------------
    // Helpers (confirm / toast / style)
    // ------------------------------------------------------------

    private fun showMessage(message: String?) {
        // fetchContact passes null here when a successful response carries no data.
        showFragmentErrorToast(this, message)
    }

    /**
     * Asks for confirmation, then on OK fetches the lead and opens PelraTecPathsActivity with the
     * Contact serialized to JSON under the lead key; Cancel does nothing.
     */
    private fun confirmChangePath(leadID: String) {
        // Fails with a NullPointerException if the fragment is no longer attached to an activity.
        val activity = activity!!
        val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        alertDialog.setTitle(getString(R.string.prospector_abandonpath))
        alertDialog.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        alertDialog.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            fetchContact(leadID) { lead ->
                val gson = Gson()
                val stringify = gson.toJson(lead)
                val intent = Intent(activity, PelraTecPathsActivity::class.java)
                val bundle = Bundle()
                bundle.putString("lead", stringify.toString())
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
        alertDialog.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
        }
        alertDialog.show()
    }

    /**
     * Does nothing if the view or the sort bar is absent.
     */
    private fun styleSortButton() {
        view?.findViewById<View>(ViewIds.sortBar)?.let { sortContainer ->
            ThemeStyler.instance.applyLinkButtonTheme(sortContainer.findViewById<Button>(ViewIds.sortButton))
        }
    }

    // ------------------------------------------------------------
    // Data fetching / loading
    // ------------------------------------------------------------

    private fun fetchAndSortRentaTra() {
        // Clears the list, then fills it from ContactApi's cache. The code after the cache call
        // sorts and relabels with whatever the list holds at that moment, and the callback repeats
        // this once the cached actions are added, so the final state matches whether the callback
        // runs at once or later.
        rentaTra.clear()
        ContactApi.instance.getCachedRentaTra { actions ->
            rentaTra.addAll(actions)
            sortRentaTra()
            adapter.rebuildRows()
            adapter.notifyDataSetChanged()

            // The label counts action items across all leads, not leads: entries with 3 and 2
            // actionItems give the sort label followed by (5).
            if (rentaTra.isNotEmpty()) {
                // Show number of items
                var numberOfItems = 0
                for (info: PelraTecInfo in rentaTra) {
                    numberOfItems += info.actionItems.size
                }
                // If the view is gone when the callback runs, the safe calls skip the label
                // update.
                val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
                button?.text = "${getString(R.string.general_sort)} ($numberOfItems)"
            } else {
                val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
                button?.text = getString(R.string.general_sort)
            }
        }

        sortRentaTra()
        adapter.rebuildRows()
        adapter.notifyDataSetChanged()

        if (rentaTra.isNotEmpty()) {
            // Show number of items
            var numberOfItems = 0
            for (info: PelraTecInfo in rentaTra) {
                numberOfItems += info.actionItems.size
            }
            val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
            button?.text = "${getString(R.string.general_sort)} ($numberOfItems)"
        } else {
            val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
            button?.text = getString(R.string.general_sort)
        }
    }

    /**
     * Fetches every lead's recommended action items from the server; a failed response or null
     * data leaves the current list and cache as they are.
     */
    private fun loadRentaTra() {
        // The subtitle is cleared only while nothing is listed yet, and the callback resets the
        // action bar whatever the outcome.
        if (rentaTra.isEmpty()) {
            clearFragmentSubtitle(this)
        }

        WebApiClient.instance.getAllLeadRecommendedActionItems { response ->
            resetFragmentActionBar(this)

            if (response.success) {
                response.data?.let { data ->
                    val gson = Gson()
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // PelraTecInfo objects instead of untyped maps.
                    val infos = gson.fromJson<ArrayList<PelraTecInfo>>(data.toString(), PelraTecInfoListToken().type)
                    // Replacing also writes the new list to ContactApi's cache, which
                    // fetchAndSortRentaTra reads on a later resume.
                    replaceRentaTra(infos)
                }
            }
        }
    }

    /**
     * The parameter shadows the field. The count below uses the incoming list, and
     * "this.rentaTra" is the field.
     */
    private fun replaceRentaTra(rentaTra: ArrayList<PelraTecInfo>) {
        // The label is set from the incoming list before the field changes, so an empty server
        // result resets it to the bare sort label.
        if (rentaTra.isNotEmpty()) {
            // Show number of items
            var numberOfItems = 0
            for (info in rentaTra) {
                numberOfItems += info.actionItems.size
            }
            val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
            button?.text = "${getString(R.string.general_sort)} ($numberOfItems)"
        } else {
            val button = view?.findViewById<View>(ViewIds.sortBar)?.findViewById<Button>(ViewIds.sortButton)
            button?.text = getString(R.string.general_sort)
        }

        // Cache lead actions
        ContactApi.instance.setCachedRentaTra(rentaTra)

        // Clear and addAll keep the same list object the adapter was given instead of assigning a
        // new one.
        this.rentaTra.clear()
        this.rentaTra.addAll(rentaTra)
        // Sorting after the copy makes the new rows follow the current sortBy and sortAscending.
        sortRentaTra()
        adapter.rebuildRows()
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs from onViewCreated before the first onResume load, so a dashboard launch lists leads by
     * first name; without arguments or the flag, sortBy keeps its value.
     */
    private fun applyDashboardArgs() {
        val args = arguments
        if (args == null) return
        val isFromDashboard = args.getBoolean("IsFromDashboard", false)
        if (isFromDashboard) {
            sortBy = SortBy.SORT_BY_FIRST_NAME.value
        }
    }

    // ------------------------------------------------------------
    // UI actions / navigation
    // ------------------------------------------------------------

    private fun handleLeadOptions(pelraTecInfo: PelraTecInfo, itemSelected: Int) {
        val data = pelraTecInfo
        val leadPK = data.leadPK
        // The index follows the order of the options array in onLeadOptions: 0 view full path, 1
        // change path, 2 abandon path; any other index does nothing.
        when (itemSelected) {
            0 -> openActionPathDetails(leadPK.toString())
            1 -> confirmChangePath(leadPK.toString())
            2 -> confirmAbandonPath(leadPK.toString())
        }
    }

    /**
     * Passes the raw path JSON text to PelraTecPathDetailActivity under actionPath; a failure
     * toasts userMessage, and a success with null data opens nothing.
     */
    private fun openActionPathDetails(leadPK: String) {
        clearFragmentSubtitle(this)
        WebApiClient.instance.getPelraTecPath(leadPK) { response ->
            resetFragmentActionBar(this)

            if (response.success) {
                response.data?.let { json ->
                    val intent = Intent(activity, PelraTecPathDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("actionPath", json.toString())
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            } else {
                showFragmentErrorToast(this, response.userMessage)
            }
        }
    }

    /**
     * Parses one lead into a Contact before calling onContact. A success without data toasts with
     * no message, a parse error is only printed and skips onContact, and a failed response toasts
     * userMessage.
     */
    private fun fetchContact(leadPK: String, onContact: (Contact) -> Unit) {
        clearFragmentSubtitle(this)
        WebApiClient.instance.getUserLead(leadPK, false) { response ->
            resetFragmentActionBar(this)

            if (response.success) {
                if (response.data == null) {
                    showMessage(null)
                }
                response.data?.let { json ->
                    val gson = Gson()
                    try {
                        val c = gson.fromJson(json.toString(), Contact::class.java)
                        onContact(c)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                showMessage(response.userMessage)
            }
        }
    }

    /**
     * On success the whole list is reloaded from the server, which also refreshes the cache.
     */
    private fun abandonPath(leadPK: String) {
        clearFragmentSubtitle(this)
        WebApiClient.instance.abandonPelraTecPath(leadPK) { response ->
            resetFragmentActionBar(this)

            if (response.success) {
                loadRentaTra()
            } else {
                showFragmentErrorToast(this, response.userMessage)
            }
        }
    }

    private fun confirmAbandonPath(leadPK: String) {
        val activity = activity!!
        val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        alertDialog.setTitle(getString(R.string.prospector_abandonpath))
        alertDialog.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        // Only OK triggers abandonPath; Cancel just closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.general_ok)) { _, _ -> abandonPath(leadPK) }
        alertDialog.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
        }
        alertDialog.show()
    }


    // Lead adapter listener

    override fun onLeadOptions(actionInfo: PelraTecInfo) {
        // handleLeadOptions maps the tapped index by this array's order, so reordering here
        // changes which action runs.
        val options = arrayOf<CharSequence>(
            getString(R.string.prospector_viewfullpath),
            getString(R.string.prospector_changepath),
            getString(R.string.prospector_abandonpath)
        )

        val activity = activity!!
        val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        alertDialog.setTitle(getString(R.string.general_options))
        alertDialog.setItems(options) { _, which ->
            handleLeadOptions(actionInfo, which)
        }
        alertDialog.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
        }
        alertDialog.show()
    }

    /**
     * Navigation to lead details happens only after the Contact is fetched and parsed; it travels
     * as a Serializable under lead.
     */
    override fun onLeadClicked(leadPK: Long) {
        fetchContact(leadPK.toString()) { lead ->
            val actionDetailsBundle = Bundle()
            actionDetailsBundle.putSerializable("lead", lead)
            navigateToDestination(this, R.id.navigation_lead_details, actionDetailsBundle)
        }
    }

    /**
     * Passes the tapped item and its parent info as Parcelables; no network call is made here.
     */
    override fun onPathItemClicked(actionInfo: PelraTecInfo, actionPathItem: PelraTecPathItem) {
        // Navigate to action
        val bundle = Bundle()
        bundle.putParcelable("actionPathItem", actionPathItem)
        bundle.putParcelable("pelraTecInfo", actionInfo)
        navigateToDestination(this, R.id.navigation_recommended_action, bundle)
    }


    // Sorting

    private fun sortRentaTra() {
        // Sort
        if (sortBy == SortBy.SORT_BY_FIRST_NAME.value) {
            // Sorts rentaTra in place; lists of zero or one entry are skipped, and sortWith is
            // stable, so two leads with equal keys keep their earlier relative order. An unmatched
            // sortBy skips sorting but still redraws.
            if (sortAscending) {
                if (rentaTra.size > 1) rentaTra.sortWith(FirstNameAscComparator())
            } else {
                if (rentaTra.size > 1) rentaTra.sortWith(FirstNameDescComparator())
            }
        } else if (sortBy == SortBy.SORT_BY_LAST_NAME.value) {
            if (sortAscending) {
                if (rentaTra.size > 1) rentaTra.sortWith(LastNameAscComparator())
            } else {
                if (rentaTra.size > 1) rentaTra.sortWith(LastNameDescComparator())
            }
        } else if (sortBy == SortBy.SORT_BY_ACTION_DATE.value) {
            if (sortAscending) {
                if (rentaTra.size > 1) rentaTra.sortWith(RecentDateDescComparator())
            } else {
                if (rentaTra.size > 1) rentaTra.sortWith(RecentDateAscComparator())
            }
        }
        adapter.rebuildRows()
        adapter.notifyDataSetChanged()
    }



    // Fragment lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate recommended actions
        return inflater.inflate(R.layout.fragment_recommended_actions, container, false)
    }

    /**
     * After navigating up, the call still falls through to the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Up button
        if (id == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the sort choice only for request code 25 with RESULT_OK; a cancelled SortActivity
     * keeps the previous order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        // Make sure the request was successful
        if (requestCode == sortRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                // Handle successful action
                sortAscending = it.getBooleanExtra("ASC", true)
                // A missing extra gives 0. The current sort only changes if 0 equals one of the
                // three SortBy values checked in sortRentaTra.
                sortBy = it.getIntExtra("SortBy", 0)
                // Re-sorting the list in memory is enough, since the following onResume skips the
                // reload while returningFromSort is true.
                sortRentaTra()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Every other resume reloads from the server, so coming back from path details or lead
        // details refreshes the list.
        if (!returningFromSort) {

            // The cache is shown first only when the prospector feature is on and nothing is
            // listed yet. loadRentaTra then replaces it.
            if (ThemeManager2.features.prospector && rentaTra.isEmpty()) {
                fetchAndSortRentaTra()
            }

            loadRentaTra()
        }

        // Reset here so only the one resume right after SortActivity is skipped.
        returningFromSort = false
    }

    /**
     * Wires the adapter, layout manager, dashboard arguments and sort button; loading data waits
     * for onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapter
        adapter = PelraTecAdapter(activity!!, rentaTra, this)
        // The adapter is built on rentaTra itself, which is why later updates change that list in
        // place.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // Layout Manager
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(activity)

        applyDashboardArgs()

        // Set up sort button
        view?.findViewById<View>(ViewIds.sortBar)?.let { sortContainer ->
            val button = sortContainer.findViewById<Button>(ViewIds.sortButton)
            button?.setOnClickListener {
                // Set before launching so the resume after SortActivity closes does not reload
                // from the server.
                returningFromSort = true
                val intent = Intent(activity, SortActivity::class.java)
                val bundle = Bundle()
                // Choices go out as SortByValue and ASCValue but are read back under SortBy and
                // ASC.
                bundle.putInt("SortByValue", sortBy)
                bundle.putBoolean("ASCValue", sortAscending)
                intent.putExtras(bundle)
                // onActivityResult checks this same request code, 25, before reading the result.
                startActivityForResult(intent, sortRequestCode)
            }
        }

        styleSortButton()
    }
}
