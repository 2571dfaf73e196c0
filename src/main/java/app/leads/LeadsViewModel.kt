/*
 * Drives the leads screen from start: with no cached user it asks for login; otherwise it
 * refreshes and shows leads at once, then re-verifies the user through a login call whose result
 * either prompts login or refreshes again. Each refresh updates the locale and badges, registers
 * the two observers on ContactApi's cached type and status lists, and fetches fresh types and
 * statuses from WebApiClient. Fetched lists and observer deliveries both go through mergeTypes and
 * mergeStatuses, which rewrite the shared lists in ContactFilterState. onCleared unregisters the
 * same two observer instances.
 */
package app.leads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.core.ContactApi
import app.core.ContactFilterState
import app.core.LocaleManager
import app.core.StatReporter
import app.core.ThemeManager2
import app.core.UserSessionManager
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType

/** ViewModel that orchestrates the leads screen: loading data, syncing state. */
internal class LeadsViewModel(
    private val mApplication: Application
) : AndroidViewModel(mApplication) {

    /**
     * Set only in start; checkSession and the checkUser callback read it, so the screen must call
     * start before anything that reaches them.
     */
    private lateinit var listener: LeadsScreenListener

    /**
     * Kept as fields so onCleared can hand stopObserving the exact instances that observeLeadLists
     * registered.
     */
    private val typesObserver: (ArrayList<ContactType>) -> Unit = { mergeTypes(it); }
    private val statusesObserver: (ArrayList<ContactStatus>) -> Unit = { mergeStatuses(it); }

    /**
     * Clears only the web and contact caches; ContactFilterState and registered observers are left
     * as they are.
     */
    fun reset() {
        WebHelper.clearCaches()
        ContactApi.clearContactCache()
    }

    /**
     * Starts the leads flow. Checks the user session, loads data and notifies [listener].
     */
    fun start(listener: LeadsScreenListener) {
        this.listener = listener
        checkSession()
    }

    private fun checkSession() {
        val currentUser = UserSessionManager.getCurrentUser()
        if (currentUser == null) {
            listener.showLoginPrompt()
        } else {
            // Leads are refreshed and shown with the cached user before verification; a later
            // failed check puts the login prompt over them, and a passed check runs refreshLeads a
            // second time.
            refreshLeads()
            listener.showLeads()
            checkUser { isValid ->
                if (!isValid) listener.showLoginPrompt() else refreshLeads()
            }
        }
    }

    fun refreshLeads() {
        LocaleManager.updateCultureName()
        WebApiClient.processUserBadges { }
        // The observers are handed over again on every refresh, which delivers the cached lists
        // again. That includes the refresh after a successful check.
        observeLeadLists()
        // The label names the extra "no status" entry that fetchStatusesWithLabel appends.
        loadLeadData(mApplication.getString(R.string.myleads_nostatus))
    }

    fun recordAppRating() {
        StatReporter.reportStatWithContent("App_Ratings", 1, null, null)
    }

    // ── User / List loading ──────────────────────────────────────────────

    private fun loadLeadData(noStatusLabel: String) {
        fetchContactTypes()
        fetchStatusesWithLabel(noStatusLabel)
        WebHelper.fetchMobileMenuActions { }
    }

    private fun fetchContactTypes() {
        // Only a successful, non-null, non-empty result is saved and merged; a failure leaves the
        // cache and filter lists untouched.
        WebApiClient.getLeadContactTypes { methodResult ->
            if (methodResult.success && methodResult.data != null) {
                val types = Gson().fromJson(
                    methodResult.data.toString(),
                    object : TypeToken<ArrayList<ContactType>>() {}.type
                ) as ArrayList<ContactType>?
                if (types != null && !types.isEmpty()) {
                    // Saved to the cache and also merged directly, so the filter updates even
                    // without an observer delivery.
                    ContactApi.saveContactTypes(types)
                    mergeTypes(types)
                }
            }
        }
    }

    private fun fetchStatusesWithLabel(noStatusLabel: String) {
        WebApiClient.getLeadStatuses { methodResult ->
            if (methodResult.success && methodResult.data != null) {
                val statuses = Gson().fromJson(
                    methodResult.data.toString(),
                    object : TypeToken<ArrayList<ContactStatus>>() {}.type
                ) as ArrayList<ContactStatus>?
                if (statuses != null) {
                    // Every fetched status starts active; mergeStatuses then copies isActive back
                    // from entries with the same id, so only new ids stay active. Example: filter
                    // holds id 3 inactive, server sends 3 and 5, result is 3 inactive, 5 active.
                    for (status in statuses) status.isActive = true
                    // Appended after the loop, so this id-0 entry keeps the constructor's isActive
                    // unless an id-0 entry already in the filter overrides it. The list is never
                    // empty after this, even for an empty server reply.
                    statuses.add(ContactStatus(0, null, noStatusLabel, null, 10))
                    ContactApi.saveContactStatuses(statuses)
                    mergeStatuses(statuses)
                }
            }
        }
    }

    // ── Observing cached lists ───────────────────────────────────────────

    private fun observeLeadLists() {
        val contactApi = ContactApi
        contactApi.observeLeadContactTypes(typesObserver)
        contactApi.observeLeadStatuses(statusesObserver)
    }

    /**
     * Must remove the same instances registered in observeLeadLists, otherwise ContactApi keeps
     * references to this cleared ViewModel.
     */
    override fun onCleared() {
        ContactApi.stopObserving(typesObserver)
        ContactApi.stopObserving(statusesObserver)
    }

    // ── Filter helpers ───────────────────────────────────────────────────

    private fun mergeTypes(newTypes: ArrayList<ContactType>) {
        // An empty delivery is ignored so it cannot wipe the current filter.
        if (newTypes.isEmpty()) return
        // With lead types off, the filter keeps just a default type: each default clears and adds,
        // so the last one in the list wins, and with no default the filter stays unchanged. With
        // lead types on, the whole list replaces the filter.
        if (!ThemeManager2.getFeatures().leadTypes) {
            for (newType in newTypes) {
                if (newType.isDefault) {
                    ContactFilterState.getContactTypes().clear()
                    ContactFilterState.getContactTypes().add(newType)
                }
            }
        } else {
            ContactFilterState.getContactTypes().clear()
            ContactFilterState.getContactTypes().addAll(newTypes)
        }
    }

    private fun mergeStatuses(newStatuses: ArrayList<ContactStatus>) {
        if (newStatuses.isEmpty()) return
        // Preserves the user's active flags by id, then replaces the list wholesale, so statuses
        // missing from the new list drop out of the filter.
        for (ex in newStatuses) {
            for (cur in ContactFilterState.getStatuses()) {
                if (ex.id == cur.id) ex.isActive = cur.isActive
            }
        }
        ContactFilterState.getStatuses().clear()
        ContactFilterState.getStatuses().addAll(newStatuses)
    }

    // ── Session / auth ───────────────────────────────────────────────────

    private fun checkUser(onResult: (Boolean) -> Unit) {
        val session = UserSessionManager
        // Re-logs in the cached user. On success, a user needing a security redirect or lacking
        // accepted terms reports false; anything else, including a null user, is activated and
        // reports true. On failure, false is reported only when notLocked is true; otherwise
        // onResult is never called and the screen stays as shown.
        session.login(session.getCurrentUser(), { user ->
            if (user == null || (!user.securityRedirect && user.acceptedTermsOfService)) {
                session.activateUser(user)
                onResult(true)
            } else {
                onResult(false)
            }
        }) { _, notLocked -> if (notLocked) onResult(false) }
    }
}
