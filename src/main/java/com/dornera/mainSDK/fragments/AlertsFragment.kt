/*
 * Shows the user's alerts in a pull-to-refresh list, lets the user open one or delete one, several
 * or all of them, and hides alerts whose type is not active. Alerts are copied from
 * DataStore.AlertCounter into the alerts list, which the adapter displays; refreshAlerts,
 * filterAlerts and updateUI rebuild it, and the delete callbacks remove entries from both that
 * list and the store. An edit mode, entered from the edit menu item, turns row taps into selection
 * toggles tracked in selectedAlerts and swaps which menu items are visible; cancelPressed leaves
 * it. Opening an alert marks it read and routes it by its type to a detail screen, mostly after a
 * network fetch.
 */
package com.dornera.mainSDK.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.DataStore
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.messages.RequestConversation
import com.dornera.mainSDK.models.user.Badge
import com.dornera.mainSDK.network.ApiClient

/**
 * Implements the adapter's ItemActionListener, so row taps and row delete buttons arrive in
 * onItemClick and onItemDeleteClick.
 */
class AlertsFragment : SMFragment(), com.dornera.mainSDK.adapters.AlertsAdapter.ItemActionListener {

    /**
     * Picks both the confirmation message and the delete method that showDialog runs.
     */
    enum class AlertAction {
        DELETE_ALL,
        DELETE_ONE,
        DELETE_SEVERAL
    }

    /**
     * The adapter is built on this exact list instance, so every later change is made in place
     * with clear and addAll; assigning a new list after onViewCreated would leave the adapter
     * showing the old one.
     */
    private var alerts: ArrayList<com.dornera.mainSDK.models.messages.Alert> = ArrayList()

    //REGION - private vars
        private  var swipeAlerts: SwipeRefreshLayout? =null
        private  var lvAlerts: ListView? =null
        private  var adapter: com.dornera.mainSDK.adapters.AlertsAdapter? =null
        private var isInvalidate = true
        /**
         * Initialized in onViewCreated; any access before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var selectedAlerts : ArrayList<com.dornera.mainSDK.models.messages.Alert>
        /**
         * Both titles are loaded from resources in onViewCreated and used by checkCount to label
         * the remove-all item.
         */
        private var removeAllString: String = ""
        private var removeString :String = ""
        private var isEdit = false
        /**
         * Set in onCreateOptionsMenu; onPrepareOptionsMenu and checkCount dereference these with
         * !!, so they must only run after the menu has been created.
         */
        private var edit:MenuItem?=null
        private var remove_all:MenuItem?=null
        /**
         * Normal mode shows edit and hides remove-all; changeBackArrowButtom and cancelPressed
         * flip these, and they reach the menu only when onPrepareOptionsMenu runs.
         */
        private var editVisibility: Boolean = true
        private var removeAllVisibility: Boolean = false



    //REGION - Fragment override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_alerts, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.alerts_title), true, true)

        //Initialize vars
        alerts = ArrayList()
        selectedAlerts = ArrayList()
        removeAllString = getString(R.string.general_removeall)
        removeString = getString(R.string.general_remove)

        //Initialize UI
        lvAlerts = view.findViewById(R.id.lvAlerts)
        swipeAlerts = view.findViewById(R.id.swipeAlerts)
        swipeAlerts?.setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        // Pull-to-refresh loads alerts from the server instead of the local store.
        swipeAlerts?.setOnRefreshListener { getUserAlerts() }
        adapter = com.dornera.mainSDK.adapters.AlertsAdapter(requireActivity(),alerts)
        adapter?.setItemActionListener(this)

        lvAlerts?.adapter = adapter
        //Buttons
        val btn_filter = requireView().findViewById<Button>(com.dornera.mainSDK.AppResources.ViewIds.btn_filter_alerts)
        btn_filter?.setOnClickListener { filterPressed() }

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true)

        customizeUI()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        if (menu != null) {

            ViewStyler.instance.styleMenu(activity as com.dornera.mainSDK.MainActivity, menu)
            // The flags are applied here, so any mode change must be followed by
            // invalidateOptionsMenu to become visible.
            remove_all!!.isVisible=removeAllVisibility
            edit!!.isVisible=editVisibility
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (inflater != null) {
            inflater.inflate(R.menu.edit, menu)
        }
        if (inflater != null) {
            inflater.inflate(R.menu.remove_all, menu)
        }
        if (menu != null) {
            // Kept so the visibility flags and the selection count can be applied to these items
            // later.
            edit=menu.findItem(R.id.edit)
            remove_all=menu.findItem(R.id.remove_all)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }




    override fun onResume() {
        super.onResume()

        // isResume is set by openAlert, so coming back from an opened alert rebuilds the menu
        // once.
        if (isResume) {
            activity?.invalidateOptionsMenu()
            isResume = false
        }

        // Reloads from the store on every resume, so alerts changed by other screens show up.
        refreshAlerts()
    }

    override fun onStop() {
        // Leaving the screen always ends edit mode, so it comes back in normal mode.
        cancelPressed()
        super.onStop()
    }
    //REGION - Events

    override  fun onOptionsItemSelected(item:  MenuItem):Boolean {
        val id = item.itemId

        //Handle menu
        when (id) {
            R.id.edit -> editPressed()
            android.R.id.home -> {
                // Captured before cancelPressed resets isEdit: in edit mode the home button only
                // closes edit mode, and only outside it does the fragment manager call run as
                // well.
                val wasEdit = isEdit
                cancelPressed()
                if (!wasEdit)(activity as com.dornera.mainSDK.MainActivity).supportFragmentManager.c()}
            R.id.remove_all-> removeAllPressed()
        }

        // Returns true for every item, including ones not handled above.
        return true
    }

    override fun onItemDeleteClick(position: Int) {
        showDialog(position, AlertAction.DELETE_ONE)
    }

    override fun onItemClick(position: Int) {
        // In edit mode a tap toggles the alert in selectedAlerts by equality and mirrors it in the
        // adapter; tapping one row twice adds then removes it, so the remove title goes from
        // removeString plus "(1)" back to removeAllString.
        if (isEdit) {
            adapter?.let {
                val alert = alerts[position]

                if (selectedAlerts.contains(alert)) {
                    selectedAlerts.remove(alert)
                } else {
                    selectedAlerts.add(alert)
                }
                checkCount()
                it.toggleSelection(position)

            }

        } else {
            openAlert(position)
        }
    }


    //REGION - Private funcs

    private fun cancelPressed() {
        // Restores the adapter's normal mode, the edit/remove-all flags and the title; note that
        // selectedAlerts itself is not cleared here.
        adapter!!.setNormalMode(true)
        editVisibility=true
        removeAllVisibility=false
        setActionBar(getString(R.string.alerts_title), true, true)
        // The back arrow is tinted with the configured button text color; Color.parseColor throws
        // IllegalArgumentException if that string is not a valid color.
        var upArrow: Drawable = resources.getDrawable(R.drawable.ic_arrow_back_black_24dp)
        upArrow.setColorFilter(Color.parseColor(AppConfig2.instance.getColors().buttonText), PorterDuff.Mode.SRC_ATOP)
        val actionbar = (activity as com.dornera.mainSDK.MainActivity).supportActionBar
        actionbar?.setHomeAsUpIndicator(upArrow)
        isEdit = false
        adapter!!.clearSelection()
        adapter!!.notifyDataSetChanged()
    }


    private fun removeAllPressed() {
        // With a selection the dialog deletes several, otherwise all. cancelPressed runs right
        // after the dialog is shown, before the user answers, but it leaves selectedAlerts intact,
        // so deleteSeveralAlerts still sees the selection.
        if (selectedAlerts.size > 0) {
            showDialog(-1, AlertAction.DELETE_SEVERAL)
        } else {
            showDialog(-1, AlertAction.DELETE_ALL)
        }
        cancelPressed()

    }

    private fun editPressed() {
        // Starts each edit session with no selection, so checkCount sets the title back to
        // removeAllString.
        selectedAlerts.clear()
        checkCount()
        adapter!!.setNormalMode(false)
        // Flips isEdit and the visibility flags; the invalidateOptionsMenu below is what makes
        // onPrepareOptionsMenu apply them.
        changeBackArrowButtom()
        adapter!!.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()

    }

    private fun filterPressed(){
        startActivity(Intent(activity, com.dornera.mainSDK.activities.AlertFilterActivity::class.java))
    }


    private fun getLead(leadId : Long, view : View) {
        // The progress dialog is removed in the callback on both success and failure.
        if (activity != null) {
            val activity = activity as com.dornera.mainSDK.base.SMActivity
            activity.showMainProgressDialog()
        }
        ApiClient.eventApi.fetchLead(leadId.toString(), false) {
            webAPIResponse ->
            if (activity != null) {
                val activity = activity as com.dornera.mainSDK.base.SMActivity
                activity.removeMainProgressDialog()
            }
            if (webAPIResponse.success) {
                webAPIResponse.data?.let {
                    val bundle = Bundle()
                    // The lead is passed on as the toString form of the response data under the
                    // "lead" key.
                    bundle.putString("lead", it.toString())
                    activity?.let {
                        activity ->
                        val activity = activity as com.dornera.mainSDK.MainActivity
                        activity.present(LeadDetailFragment(), bundle)}
                }
            }else if (isAdded) {
                val message = if(webAPIResponse.userMessage != null)webAPIResponse.userMessage!! else getString(R.string.general_error)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun markAsRead(alert : com.dornera.mainSDK.models.messages.Alert) {
        // Only unread alerts are handled; the flag is set locally and shown before the request,
        // and the response is ignored, so the alert stays read locally even if the server call
        // fails.
        if (!alert.read) {
            alert.read = true
            updateUI()
            // The API takes a list, so the single alert is wrapped in one.
            var  alerts = ArrayList<com.dornera.mainSDK.models.messages.Alert>()
            alerts.add(alert)
            ApiClient.eventApi.markAlertsAsRead(alerts) {
                //No need to validate answer
            }
        }
    }

    private fun getUserAlerts() {
        swipeAlerts?.isRefreshing = true
        ApiClient.eventApi.fetchUserAlerts() {
            webAPIResponse ->
            swipeAlerts?.isRefreshing = false
            if (webAPIResponse.success) {
                webAPIResponse.data?.let {
                    // The TypeToken keeps the generic element type, so Gson builds Alert objects
                    // instead of maps.
                    val list = Gson().fromJson<ArrayList<com.dornera.mainSDK.models.messages.Alert>>(it.toString(), object: TypeToken<ArrayList<com.dornera.mainSDK.models.messages.Alert>>(){}.type)

                    list?.let{
                        // The store is updated first because refreshAlerts rebuilds the visible
                        // list from the store.
                        com.dornera.mainSDK.data.DataStore.AlertCounter.setAlerts(it)
                        refreshAlerts()
                    }
                }
            }
        }
    }

    private fun deleteSeveralAlerts() {

        // On success the alerts are reloaded through AppUtils.reloadAlerts, and the list is
        // refreshed only if that reload succeeds; on any failure nothing changes on screen.
        ApiClient.eventApi.deleteAlerts(selectedAlerts) {
            webAPIResponse ->

            if (webAPIResponse.success) {
                AppConfig.AppUtils.reloadAlerts { success ->
                    if (success) {
                        refreshAlerts()
                    }
                }
            }
        }

    }


    private fun deleteOneAlert(position: Int) {
        val  alerts = ArrayList<com.dornera.mainSDK.models.messages.Alert>()
        // position indexes the current, already filtered alerts list.
        alerts.add(this.alerts[position])
        ApiClient.eventApi.deleteAlerts(alerts) {
            webAPIResponse ->
            if (webAPIResponse.success) {
                // On success the alert is removed from the visible list and from a copy of the
                // stored list, which is then written back with setAlerts; removeAll matches by
                // equality.
                this.alerts.removeAt(position)
                val stored = ArrayList(DataStore.AlertCounter.getAlerts())
                stored.removeAll(alerts)
                DataStore.AlertCounter.setAlerts(stored)
                adapter!!.notifyDataSetChanged()
            }
        }

    }

    private fun deleteAllAlerts() {

        // Sends only the visible, filtered list: if the store holds 5 alerts and 3 have active
        // types, those 3 are deleted and the store keeps the other 2.
        ApiClient.eventApi.deleteAlerts(alerts) {
            webAPIResponse ->
            if (webAPIResponse.success) {
                val stored = ArrayList(DataStore.AlertCounter.getAlerts())
                stored.removeAll(this.alerts)
                DataStore.AlertCounter.setAlerts(stored)
                // Cleared only after removeAll, which still reads this.alerts.
                this.alerts.clear()
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun customizeUI() {
        ViewStyler.instance.styleButton(requireView().findViewById<Button>(com.dornera.mainSDK.AppResources.ViewIds.btn_filter_alerts) )
    }

    private fun updateUI() {
        adapter?.notifyDataSetChanged()
        val btn = view?.findViewById<Button>(com.dornera.mainSDK.AppResources.ViewIds.btn_filter_alerts)
        // The filter button shows the visible count, e.g. 3 alerts give the general_filter text
        // followed by " (3)".
        btn?.text = getString(R.string.general_filter) + " (" + alerts.size + ")"
    }

    private fun refreshAlerts() {
        // Rebuilt in place so the adapter keeps its list.
        alerts.clear()
        alerts.addAll(DataStore.AlertCounter.getAlerts())
        for (alert in alerts) {
            if (alert.read) {
                markAsRead(alert)
            }
        }
        filterAlerts()
    }

    /**
     * Set by openAlert and consumed once in onResume.
     */
    private var isResume = false



    private fun changeBackArrowButtom() {
        // Entering edit mode hides edit, shows remove-all, hides the title and swaps the up arrow
        // for a tinted close icon.
        editVisibility=false
        removeAllVisibility=true

        isEdit = true
        (activity as com.dornera.mainSDK.MainActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        var upArrow: Drawable = resources.getDrawable(R.drawable.ic_close)
        upArrow.setColorFilter(Color.parseColor(AppConfig2.instance.getColors().buttonText), PorterDuff.Mode.SRC_ATOP)
        val actionbar = (activity as com.dornera.mainSDK.MainActivity).supportActionBar
        actionbar?.setHomeAsUpIndicator(upArrow)
    }


    /**
     * Shows dialog for delete alerts
     *
     * @param position to delete. Only used if action is DELETE_ONE
     * @param action to do
     */
    private fun showDialog(position: Int, action: AlertAction) {
        var message = ""
        when (action) {

            AlertAction.DELETE_ONE -> {
                message = getString(R.string.alerts_delete_one_alert)
            }
            AlertAction.DELETE_ALL -> {
                message = getString(R.string.alerts_delete_all_alerts)
            }
            AlertAction.DELETE_SEVERAL -> {
                message = getString(R.string.alerts_delete_several_alerts)
            }
        }

        AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.general_delete)
                .setMessage(message)
                .setPositiveButton(R.string.general_yes) { dialog, id ->
                    when (action) {

                        AlertAction.DELETE_ONE -> {
                            // removeAllPressed passes -1, and this guard keeps a negative position
                            // from reaching deleteOneAlert.
                            if (position >= 0) {
                                deleteOneAlert(position)
                            }
                        }
                        AlertAction.DELETE_ALL -> {
                            deleteAllAlerts()
                        }
                        AlertAction.DELETE_SEVERAL -> {
                            deleteSeveralAlerts()
                        }
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.general_cancel, null)

                .show()
    }

    private fun showProgressDialog() {
        val activity = activity as com.dornera.mainSDK.base.SMActivity
        activity.showMainProgressDialog(getString(R.string.general_loading))
    }
    private fun hideProgressDialog() {
        val activity = activity as com.dornera.mainSDK.base.SMActivity
        activity.removeMainProgressDialog()
    }

    private fun checkCount() {
        // The remove item reads removeString plus the count when something is selected, else
        // removeAllString.
        if (selectedAlerts.size > 0) {
            remove_all!!.setTitle(StringBuilder().append(removeString).append("(").append(selectedAlerts.size).append(")").toString())
        } else if (selectedAlerts.size == 0) {
            remove_all!!.setTitle(removeAllString)
        }
    }

    private fun openAlert(position : Int) {
        // Makes onResume rebuild the menu when the user returns from the opened screen.
        isResume = true

        val alert = alerts[position]

        markAsRead(alert)

        // Types 1, 2, 3 and 5 require contentKey: a null key throws NullPointerException, and for
        // 1, 2 and 5 a non-numeric key throws NumberFormatException. Type 4 uses no key, and every
        // other type opens alert.link.
        when (alert.type) {
            1 -> {
                val videoId = alert.contentKey!!.toLong()
                openVideo(videoId,requireView())
            }
            2 -> {
                val leadId = alert.contentKey!!.toLong()
                getLead(leadId,requireView())
            }
            3 -> {
                val userBadgeFk = alert.contentKey!!
                openNewBadge(userBadgeFk,requireView())
            }
            4 -> openRecommendedActions(requireView())
            5 -> {
                val requestHeaderID = alert.contentKey!!.toInt()
                openSupportRequestResponse(requestHeaderID,requireView())
            }
            else -> showURL(alert.link,requireView())
        }
    }

    private fun showURL(url: String?, view : View) {
        // A null or empty link does nothing.
        if (url != null && !url.isEmpty()) {

            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putBoolean("enableZoom", true)
            bundle.putBoolean("enableSharing", true)
            bundle.putString("name", activity?.getString(R.string.alerts_previewdetailtitle))
            bundle.putString("helperText", activity?.getString(R.string.alerts_previewdetailhelp))
            bundle.putString("shareContent","text/plain")
            activity?.let {
                activity ->
                val activity = activity as com.dornera.mainSDK.MainActivity
                activity.present(WebViewFragment(),bundle)}
        }
    }

    private fun openRecommendedActions(view: View) {
        activity?.let {
            activity ->
            val activity = activity as com.dornera.mainSDK.MainActivity
            activity.present(RecommendedActionsFragment(),null)
        }
    }

    private fun openSupportRequestResponse(requestId: Int, view: View) {

        // The conversation is parsed into RequestConversation and serialized back to JSON under
        // "conversation" for the chat screen.
        ApiClient.eventApi.fetchSupportConversation(requestId.toString()) { webAPIResponse ->
            if (webAPIResponse.success) {
                webAPIResponse.data?.let {
                    val conversation = Gson().fromJson(it.toString(), object: TypeToken<RequestConversation>() {}.type) as RequestConversation
                    val bundle = Bundle()
                    bundle.putString("conversation",Gson().toJson(conversation))
                    activity?.let {
                        activity ->
                        val activity = activity as com.dornera.mainSDK.MainActivity
                        activity.present(SupportRequestChatFragment(),bundle)}
                }
            }
        }
    }

    private fun openNewBadge(contentKey: String, view: View) {
        val user = SessionManager.getUser()
        // With no session user, user?.mainPK is null and toString() sends the text "null" as the
        // user id.
        ApiClient.eventApi.fetchBadge(contentKey, user?.mainPK.toString()) { webAPIResponse ->
            if (webAPIResponse.success) {
                webAPIResponse.data?.let{
                    val userBadge = Gson().fromJson(it.toString(),object: TypeToken<Badge>() {}.type) as Badge
                    val bundle = Bundle()
                    bundle.putString("badge",Gson().toJson(userBadge))
                    activity?.let {
                        activity ->
                        val activity = activity as com.dornera.mainSDK.MainActivity
                        activity.present(BadgeViewFragment(),bundle)}
                }
            }
        }
    }

    private fun openVideo(videoId: Long, view: View) {

        // Fetches with fetchLead using the video id, parses the result as a Contact and passes it
        // as JSON under "lead".
        ApiClient.eventApi.fetchLead(videoId.toString(), false) {
            webAPIResponse ->
            if (webAPIResponse.success) {
                webAPIResponse.data?.let {
                    val lead: Contact = Gson().fromJson(it.toString(), object: TypeToken<Contact>(){}.type)
                    if (activity != null) {
                        val bundle = Bundle()
                        bundle.putString("lead", Gson().toJson(lead))
                        activity?.let {
                            activity ->
                            val activity = activity as com.dornera.mainSDK.MainActivity
                            activity.present(TelraTixFragment(),bundle)}
                    }
                }
            }
        }
    }

    private fun changeFragment(fragment: Fragment, args: Bundle?, view : View) {
        // Shared-element and enter/exit transitions need API 21; older versions fall back to
        // present without animation.
        if (Build.VERSION.SDK_INT >= 21) {
            val changeTransform = TransitionInflater.from(activity).inflateTransition(com.jeunesseglobal.JMobile.R.transition.change_image_transform)
            val explodeTransform = TransitionInflater.from(activity).inflateTransition(android.R.transition.explode)

            // The transition name is added only when args is non-null, and view is registered as
            // the shared element under that same name.
            args?.putString("transitionName", "itemWebViewTransition")

            sharedElementReturnTransition = changeTransform
            exitTransition = explodeTransform

            if (args != null) {
                fragment.arguments = args
            }
            fragment.sharedElementEnterTransition = changeTransform
            fragment.enterTransition = explodeTransform

            requireActivity().supportFragmentManager
                    .a()
                    .b(com.jeunesseglobal.JMobile.R.id.container, fragment)
                    .a(fragment.toString())
                    .a(view, "itemWebViewTransition")
                    .d()
        } else {
            activity?.let {
                activity ->
                val activity = activity as com.dornera.mainSDK.MainActivity
                activity.present(fragment,args)}
        }
    }

    /**
     * Keeps alerts whose type matches an active entry from getAlertTypes; an alert is added once
     * per matching active entry, so two active entries with the same type would list it twice.
     */
    private fun filterAlerts() {
        val list = ArrayList<com.dornera.mainSDK.models.messages.Alert>()

        for (alert in alerts) {
            for (type in DataStore.AlertCounter.getAlertTypes()) {
                if (alert.type == type.type && type.isActive) {
                    list.add(alert)
                }
            }
        }
        // The result is copied back into the same list so the adapter sees it, then updateUI
        // refreshes the rows and the count.
        alerts.clear()
        alerts.addAll(list)
        updateUI()
    }
}
