/*
 * Caches server lists in one in-memory map, where each typed save/load pair uses one fixed string
 * key; the profile and badges are kept as two single values in fields. A save copies the list,
 * replaces what the key held and then calls each observer of that key with its own copy. A plain
 * load hands out a fresh copy once and is never called again. An observe call registers a callback
 * and runs it at once. save, load, observe and the clear methods hold the object's monitor, and
 * observer callbacks run on the saving thread while that lock is held. Values kept in
 * SharedPreferences outlive clearCache, and only reset also drops the theme.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import base.BaseApplication
import com.dornera.mainSDK.data.models.ThemeBase
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.address.Country
import com.dornera.mainSDK.data.models.address.Language
import com.dornera.mainSDK.data.models.apptheme.MobileMenuAction
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.help.TrainingVideo
import com.dornera.mainSDK.data.models.help.TrainingVideoCategory
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.messages.EmailMessageCategory
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.dornera.mainSDK.data.models.news.NewsCategory
import com.dornera.mainSDK.data.models.reports.Report
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.EmailCampaign
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.OptimismCategory
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import com.dornera.mainSDK.data.models.user.BadgesAndCollections
import com.dornera.mainSDK.data.models.user.Profile
import com.google.gson.Gson

/**
 * Keeps the data the screens fetched (lead types and statuses, contacts, categories, events,
 * messages, stats ...) for the session, so a screen can show the last known data at once and
 * replace it when the server answers. Lists are held in memory; the chosen environment, the
 * last theme and the "always copy" share choice are kept in SharedPreferences.
 * Load callbacks run at once with copies of what is cached (an empty list when nothing is).
 */
object ContactApi {

    /**
     * The object itself, exposed as a static Java field so Java callers can write
     * ContactApi.instance; instance, shared and getInstance() all return this same object.
     */
    @JvmField
    val instance: ContactApi = this

    /**
     * The same object as instance, under a second name.
     */
    @JvmField
    val shared: ContactApi = this

    /**
     * Returns the object itself, for callers that expect a getter.
     */
    fun getInstance(): ContactApi = this

    /**
     * Name of the private preferences file. The environment, the theme and the sharing flag live
     * there and survive clearCache, which touches only memory.
     */
    private const val PREFS_NAME = "contact_api"
    private const val KEY_ENVIRONMENT = "environment"
    private const val KEY_THEME = "theme"
    private const val KEY_SHARING_ENABLED = "sharing_enabled"

    /**
     * Keys into lists and observers. Each key holds one element type, because load casts without
     * checking; a key must be saved and read with the same model type, as the paired methods below
     * do. All the values differ, so no two lists share an entry.
     */
    private const val CONTACTS = "contacts"
    private const val CONTACT_TYPES = "contactTypes"
    private const val CONTACT_STATUSES = "contactStatuses"
    private const val CONTACT_GROUPS = "contactGroups"
    private const val UPCOMING_EVENTS = "upcomingEvents"
    private const val MY_EVENTS = "myEvents"
    private const val LANGUAGES = "languages"
    private const val COUNTRIES = "countries"
    private const val MENU_ACTIONS = "menuActions"
    private const val REPORTS = "reports"
    private const val VIDEOS = "videos"
    private const val TRAINING_CATEGORIES = "trainingCategories"
    private const val TRAINING_VIDEOS = "trainingVideos"
    private const val ACTION_PATHS = "actionPaths"
    private const val OPTIMISM_CATEGORIES = "optimismCategories"
    private const val OPTIMISMS = "optimisms"
    private const val RENME_NEX = "renmeNex"
    private const val EMAIL_CATEGORIES = "emailCategories"
    private const val EMAIL_CAMPAIGNS = "emailCampaigns"
    private const val EMAIL_MESSAGES = "emailMessages"
    private const val NEWS_CATEGORIES = "newsCategories"
    private const val SAMPLE_PAGES = "samplePages"
    private const val MESSAGES = "messages"
    private const val REQUESTS = "requests"
    private const val RENTA_TRA = "rentaTra"
    private const val VIDEO_STATS = "videoStats"

    /**
     * The last saved copy for each key. A key missing here reads as an empty list, not null, so a
     * caller can't tell "never saved" from "saved empty".
     */
    private val lists = HashMap<String, List<Any?>>()
    /**
     * Observer callbacks for each key, stored with the element type erased so that one map holds
     * every list type.
     */
    private val observers = HashMap<String, ArrayList<(ArrayList<*>) -> Unit>>()
    /**
     * Single values kept apart from the lists, so clearContactCache leaves them alone and only
     * clearCache resets them to null.
     */
    private var badgesAndCollections: BadgesAndCollections? = null
    private var profile: Profile? = null

    /**
     * Looked up through BaseApplication.appContext on every access, so that context must be set
     * before any preference method runs.
     */
    private val prefs: SharedPreferences
        get() = BaseApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    //region Cache plumbing

    @Synchronized
    private fun save(key: String, items: List<Any?>?) {
        // A null list is stored as empty, so saveMyEvents(null) leaves MY_EVENTS as [] and its
        // observers get []. The copy keeps later changes to the caller's list out of the cache.
        val copy = ArrayList(items ?: emptyList())
        // The new list replaces the old one whole; nothing is merged.
        lists[key] = copy
        // The observer list is copied first, so a callback that calls stopObserving or observe
        // during the loop doesn't change the list being iterated. Each callback gets its own copy,
        // so one that edits its list affects neither the cache nor the other callbacks.
        observers[key]?.let { ArrayList(it) }?.forEach { it(ArrayList(copy)) }
    }

    /**
     * The cast is unchecked, so a wrong element type fails only where an element is used. Each
     * call returns a new ArrayList, so callers may edit it freely.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> load(key: String): ArrayList<T> = ArrayList(lists[key] as List<T>? ?: emptyList())

    /**
     * Calls [callback] now with what is cached and again after every save of that list, until
     * [stopObserving]; a callback already observing is not added twice.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> observe(key: String, callback: (ArrayList<T>) -> Unit) {
        // The callback list for a key is created on the first observe of that key.
        val list = observers.getOrPut(key) { ArrayList<(ArrayList<*>) -> Unit>() }
        // The cast erases the element type so the callback fits the shared list. contains uses
        // equals, which for a lambda instance means identity, so registering the same instance
        // twice keeps one entry.
        if (!list.contains(callback as (ArrayList<*>) -> Unit)) list.add(callback)
        // The first call runs under the same lock as the registration. A save from another thread
        // waits, so the callback sees the current list and then every later save, with none missed
        // in between.
        callback(load<T>(key))
    }

    /** Stops calling [callback] after saves; a view model calls it when it is cleared. */
    @Synchronized
    fun stopObserving(callback: Any) {
        // Matches by identity and removes from every key's list, so one call undoes observe of
        // that callback on several keys; the emptied lists stay in the map.
        observers.values.forEach { list -> list.removeAll { it === callback } }
    }

    //endregion

    //region Session

    /** The session ended: everything cached for the user is dropped. */
    @Synchronized
    fun clearCache() {
        // Only memory is cleared. Observers stay registered and are not called, so a screen keeps
        // what it last got until the next save of that key.
        lists.clear()
        badgesAndCollections = null
        profile = null
    }

    /** Drops the cached lead data (contacts, lead types, statuses and groups). */
    @Synchronized
    fun clearContactCache() {
        // Only these four keys are removed; other lists, the profile and the badges stay.
        lists.remove(CONTACTS)
        lists.remove(CONTACT_TYPES)
        lists.remove(CONTACT_STATUSES)
        lists.remove(CONTACT_GROUPS)
    }

    /** Drops every cached value, the stored theme too (used when the environment changes). */
    fun reset() {
        // clearCache takes the lock itself, and the preference edit below runs outside it. The
        // environment and the sharing flag are kept.
        clearCache()
        prefs.edit().remove(KEY_THEME).apply()
    }

    /**
     * Returns an empty string when no environment was ever stored.
     */
    fun getStoredEnvironment(): String = prefs.getString(KEY_ENVIRONMENT, null) ?: ""

    fun setStoredEnvironment(environment: String) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs.edit().putString(KEY_ENVIRONMENT, environment).apply()
    }

    /** Set once the user chose to always copy the share text before sharing to other apps. */
    var isSharingEnabled: Boolean
        get() = prefs.getBoolean(KEY_SHARING_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_SHARING_ENABLED, value).apply()

    //endregion

    //region Theme, languages, countries, menu

    fun getCachedTheme(): ThemeBase? {
        // Returns null when no theme is stored.
        val json = prefs.getString(KEY_THEME, null) ?: return null
        return try {
            // Parsed with a new Gson each time, from the JSON that saveTheme wrote.
            Gson().fromJson(json, ThemeBase::class.java)
        } catch (e: Exception) {
            // Any parse failure, such as JSON that doesn't match ThemeBase, reads as no theme
            // rather than throwing.
            null
        }
    }

    fun saveTheme(theme: ThemeBase) {
        prefs.edit().putString(KEY_THEME, Gson().toJson(theme)).apply()
    }

    /**
     * Loaders like this one call back at once, on the caller's thread, with a copy, and never
     * again; only the observe-based methods hear about later saves.
     */
    fun loadLanguages(callback: (ArrayList<Language>) -> Unit) = callback(load(LANGUAGES))

    fun saveLanguages(languages: List<Language>) = save(LANGUAGES, languages)

    fun loadCountries(callback: (ArrayList<Country>) -> Unit) = callback(load(COUNTRIES))

    fun saveCountries(countries: List<Country>) = save(COUNTRIES, countries)

    fun loadMenuActions(callback: (ArrayList<MobileMenuAction>) -> Unit) = callback(load(MENU_ACTIONS))

    fun setMobileMenuActions(actions: List<MobileMenuAction>) = save(MENU_ACTIONS, actions)

    //endregion

    //region Leads

    fun saveContacts(contacts: List<Contact>) = save(CONTACTS, contacts)

    /**
     * getContacts and loadAllContacts read the same CONTACTS list.
     */
    fun getContacts(callback: (ArrayList<Contact>) -> Unit) = callback(load(CONTACTS))

    fun loadAllContacts(callback: (ArrayList<Contact>) -> Unit) = callback(load(CONTACTS))

    fun saveContactTypes(types: List<ContactType>) = save(CONTACT_TYPES, types)

    fun saveContactStatuses(statuses: List<ContactStatus>) = save(CONTACT_STATUSES, statuses)

    /**
     * Calls back at once and again after each saveContactTypes, until stopObserving.
     */
    fun observeLeadContactTypes(callback: (ArrayList<ContactType>) -> Unit) = observe(CONTACT_TYPES, callback)

    fun observeLeadStatuses(callback: (ArrayList<ContactStatus>) -> Unit) = observe(CONTACT_STATUSES, callback)

    fun updateContactGroups(groups: List<ContactsGroup>) = save(CONTACT_GROUPS, groups)

    /**
     * Reads only the cache; the callback runs before this returns.
     */
    fun fetchActionPaths(callback: (ArrayList<PelraTecPath>) -> Unit) = callback(load(ACTION_PATHS))

    fun saveActionPaths(paths: List<PelraTecPath>) = save(ACTION_PATHS, paths)

    fun getCachedRentaTra(callback: (ArrayList<PelraTecInfo>) -> Unit) = callback(load(RENTA_TRA))

    fun setCachedRentaTra(actions: List<PelraTecInfo>) = save(RENTA_TRA, actions)

    //endregion

    //region Events

    fun loadUpcomingEvents(callback: (ArrayList<EventUpcomingEvent>) -> Unit) = callback(load(UPCOMING_EVENTS))

    fun storeUpcomingEvents(events: List<EventUpcomingEvent>) = save(UPCOMING_EVENTS, events)

    /**
     * saveEvents and saveMyEvents both write MY_EVENTS, so either one triggers the fetchEvents
     * observers.
     */
    fun saveEvents(events: List<MyEvent>) = save(MY_EVENTS, events)

    /**
     * Takes a nullable list; null stores an empty list.
     */
    fun saveMyEvents(events: List<MyEvent>?) = save(MY_EVENTS, events)

    /** Calls back now with the cached events and again whenever new events are saved. */
    fun fetchEvents(callback: (ArrayList<MyEvent>) -> Unit) = observe(MY_EVENTS, callback)

    /**
     * A one-shot read of MY_EVENTS, unlike fetchEvents.
     */
    fun getMyEvents(callback: (ArrayList<MyEvent>) -> Unit) = callback(load(MY_EVENTS))

    //endregion

    //region Content

    fun saveReports(reports: List<Report>) = save(REPORTS, reports)

    fun getLocalReports(callback: (ArrayList<Report>) -> Unit) = callback(load(REPORTS))

    fun saveVideos(videos: List<Video>) = save(VIDEOS, videos)

    fun cacheTrainingCategories(categories: List<TrainingVideoCategory>) = save(TRAINING_CATEGORIES, categories)

    fun fetchTrainingCategories(callback: (ArrayList<TrainingVideoCategory>) -> Unit) = callback(load(TRAINING_CATEGORIES))

    fun cacheTrainingVideos(videos: List<TrainingVideo>) = save(TRAINING_VIDEOS, videos)

    fun fetchTrainingVideos(callback: (ArrayList<TrainingVideo>) -> Unit) = callback(load(TRAINING_VIDEOS))

    fun loadCachedCategories(callback: (ArrayList<OptimismCategory>) -> Unit) = callback(load(OPTIMISM_CATEGORIES))

    fun saveCategories(categories: List<OptimismCategory>) = save(OPTIMISM_CATEGORIES, categories)

    fun loadCachedOptimisms(callback: (ArrayList<Optimism>) -> Unit) = callback(load(OPTIMISMS))

    fun saveOptimisms(optimisms: List<Optimism>) = save(OPTIMISMS, optimisms)

    fun saveNewsCategories(categories: List<NewsCategory>) = save(NEWS_CATEGORIES, categories)

    fun fetchNewsCategories(callback: (ArrayList<NewsCategory>) -> Unit) = callback(load(NEWS_CATEGORIES))

    /**
     * loadGaldeRex and saveGaldeRex share the SAMPLE_PAGES list.
     */
    fun loadGaldeRex(callback: (ArrayList<SamplePage>) -> Unit) = callback(load(SAMPLE_PAGES))

    fun saveGaldeRex(pages: List<SamplePage>) = save(SAMPLE_PAGES, pages)

    //endregion

    //region Email, messages, requests

    fun loadEmailCategories(callback: (ArrayList<EmailMessageCategory>) -> Unit) = callback(load(EMAIL_CATEGORIES))

    fun saveEmailCategories(categories: List<EmailMessageCategory>) = save(EMAIL_CATEGORIES, categories)

    fun loadEmailCampaigns(callback: (ArrayList<EmailCampaign>) -> Unit) = callback(load(EMAIL_CAMPAIGNS))

    fun saveEmailCampaigns(campaigns: List<EmailCampaign>) = save(EMAIL_CAMPAIGNS, campaigns)

    fun loadEmailMessages(callback: (ArrayList<EmailMessage>) -> Unit) = callback(load(EMAIL_MESSAGES))

    fun saveEmailMessages(messages: List<EmailMessage>) = save(EMAIL_MESSAGES, messages)

    fun saveMessages(messages: List<Message>) = save(MESSAGES, messages)

    /**
     * Writes the request conversations under REQUESTS, the list that loadRequests reads; the
     * CONTACTS list is not touched.
     */
    fun updateContacts(conversations: List<RequestConversation>) = save(REQUESTS, conversations)

    fun loadRequests(callback: (ArrayList<RequestConversation>) -> Unit) = callback(load(REQUESTS))

    //endregion

    //region Profile, badges, stats

    @Synchronized
    fun saveProfile(profile: Profile) {
        // Replaces any earlier profile; clearCache sets it back to null.
        this.profile = profile
    }

    /**
     * The callback gets null when no profile was saved, or after clearCache.
     */
    fun getCachedProfile(callback: (Profile?) -> Unit) = callback(profile)

    @Synchronized
    fun saveBadgesAndCollections(badgesAndCollections: BadgesAndCollections) {
        this.badgesAndCollections = badgesAndCollections
    }

    /** Calls back only when badges were cached. */
    fun loadBadgesAndCollections(callback: (BadgesAndCollections) -> Unit) {
        // When nothing is cached the callback is skipped, so the caller gets no signal for the
        // empty case.
        badgesAndCollections?.let(callback)
    }

    /**
     * saveRenmeNex and loadRenmeNex share the RENME_NEX list.
     */
    fun saveRenmeNex(stats: List<EmailCampaignStat>) = save(RENME_NEX, stats)

    fun loadRenmeNex(callback: (ArrayList<EmailCampaignStat>) -> Unit) = callback(load(RENME_NEX))

    fun saveVideoStats(stats: List<VideoCampaignStat>) = save(VIDEO_STATS, stats)

    fun loadVideoStats(callback: (ArrayList<VideoCampaignStat>) -> Unit) = callback(load(VIDEO_STATS))

    //endregion
}
