/*
 * Each load call asks WebApiClient for one kind of data, and its callback turns the answer into a
 * list or a number with parseList or parseCount. A null result skips the update, so observers keep
 * the value they already had. Results go into private MutableLiveData fields, and the getters hand
 * them out as read-only LiveData. Some results are also copied elsewhere: news and welcome videos
 * into plain lists for lookup and copying, and the two counters into AlertManager and WebHelper.
 * loadRentaTra starts the sample-order fetch after its own answer arrives, and refreshEvents
 * merges new events into ThemeManager before it rebuilds the event rows.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AlertManager
import app.core.ThemeManager
import app.core.UserSessionManager
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.news.News
import com.dornera.mainSDK.data.models.sample.SampleOrder
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.user.WelcomeVideo

/**
 * Data of the home tab: news and optimism cards, the unread alert and message counters, the open
 * recommended actions, sample requests, upcoming events and the welcome videos, loaded from the
 * server.
 * A failed or unreadable answer leaves the value shown before.
 */
class DashboardViewModel : ViewModel() {

    companion object {
        // The dashboard shows at most this many news and optimism cards.
        private const val MAX_NEWS = 5
        private const val MAX_OPTIMISMS = 8
    }

    /**
     * Each of these is given a whole new value on every successful load. Outside code reads it
     * only through the matching getter below.
     */
    private val cardItems = MutableLiveData<ArrayList<CardItemObject>>()
    private val optimismCards = MutableLiveData<ArrayList<CardItemObject>>()
    private val actionState = MutableLiveData<Int>()
    private val rentaTra = MutableLiveData<ArrayList<PelraTecPathItem>>()
    private val unreadCount = MutableLiveData<Int>()
    private val sampleOrders = MutableLiveData<ArrayList<SampleOrder>>()
    private val myEvents = MutableLiveData<ArrayList<MyEvent>>()
    private val welcomeVideos = MutableLiveData<ArrayList<WelcomeVideo>>()

    /**
     * The articles are kept in the same order as the news cards, so a card position from cardItems
     * indexes straight into this list in getCardNews.
     */
    private val news = ArrayList<News>()
    /**
     * This holds a copy of the last fetched welcome videos, so getWelcomeVideos2 can answer
     * without reading the LiveData.
     */
    private val videos = ArrayList<WelcomeVideo>()

    /**
     * These are plain flags, not LiveData: nothing observes them. They only keep the caller's
     * setting for as long as this ViewModel lives, which includes configuration changes.
     */
    private var welcomeDismissed = false
    private var newsLoaded = false

    fun getCardItems(): LiveData<ArrayList<CardItemObject>> = cardItems
    fun getOptimismCards(): LiveData<ArrayList<CardItemObject>> = optimismCards
    fun getActionState(): LiveData<Int> = actionState
    fun getRentaTra(): LiveData<ArrayList<PelraTecPathItem>> = rentaTra
    fun getUnreadCount(): LiveData<Int> = unreadCount
    fun getSampleOrders(): LiveData<ArrayList<SampleOrder>> = sampleOrders
    fun getMyEvents(): LiveData<ArrayList<MyEvent>> = myEvents
    fun getWelcomeVideosLiveData(): LiveData<ArrayList<WelcomeVideo>> = welcomeVideos

    /** True when the dashboard was opened in tutorial mode. */
    fun setWelcomeDismissed(dismissed: Boolean) {
        welcomeDismissed = dismissed
    }

    fun isWelcomeDismissed(): Boolean = welcomeDismissed

    fun isNewsLoaded(): Boolean = newsLoaded

    fun setNewsLoaded(loaded: Boolean) {
        newsLoaded = loaded
    }

    /**
     * Returns null when the call failed, when data is missing, or when its text does not parse as
     * a list of T; callers treat null as keeping the old value. The TypeToken is an anonymous
     * subclass at each call site, so Gson sees the element type that erasure would otherwise hide.
     */
    private fun <T> parseList(response: WebAPIResponse, token: TypeToken<ArrayList<T>>): ArrayList<T>? {
        if (!response.success) return null
        val data = response.data ?: return null
        return try {
            Gson().fromJson<ArrayList<T>>(data.toString(), token.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the data's text as a number and drops any fraction: "3" gives 3 and "2.9" gives 2.
     * Text that is not a number gives null, so the counter is left as it was.
     */
    private fun parseCount(response: WebAPIResponse): Int? {
        if (!response.success) return null
        return response.data?.toString()?.trim()?.toDoubleOrNull()?.toInt()
    }

    // News

    /** Loads the newest articles, pinned ones first by priority, as news cards. */
    fun loadNewsData() {
        // The feed is asked for MAX_NEWS items, and the result is cut to MAX_NEWS again below, so
        // a longer answer still yields at most that many cards.
        WebApiClient.getSmartNewsFeed(length = MAX_NEWS) { response ->
            parseList(response, object : TypeToken<ArrayList<News>>() {})?.let { articles ->
                // Stable sorts: newest first, then pinned first, then pinned by priority.
                articles.sortWith(Comparator { a, b -> (b.date ?: "").compareTo(a.date ?: "") })
                // Example: A is pinned with priority 2, B is unpinned and the newest, and C is
                // pinned with priority 1 and the oldest. The date sort gives B, A, C, this sort
                // gives A, C, B, and the priority sort gives C, A, B. Dates are compared as text,
                // and a missing date counts as the empty string, so it sorts last.
                articles.sortWith(Comparator { a, b -> (if (b.isPinned) 1 else 0) - (if (a.isPinned) 1 else 0) })
                // This pass only reorders two pinned items against each other, with the lower
                // pinPriority first. Any pair that includes an unpinned item counts as equal, so
                // those items keep the place the earlier passes gave them.
                articles.sortWith(Comparator { a, b -> if (a.isPinned && b.isPinned) a.pinPriority - b.pinPriority else 0 })
                // The stored articles are replaced only when the answer parsed, so after a failed
                // load the old articles still match the old cards.
                news.clear()
                news.addAll(articles.take(MAX_NEWS))
                // A fresh ArrayList is posted instead of the news list itself, so observers never
                // hold the list that this class later clears and refills.
                cardItems.value = ArrayList(news.map { CardItemObject(CardItemObject.CardItemType.TYPE_NEWS, it) })
            }
        }
    }

    /** Hands the article of the news card at that position; nothing when there is none. */
    fun getCardNews(position: Int, response: (News) -> Unit) {
        // Any position outside the list, including every position before the first load, calls
        // nothing.
        news.getOrNull(position)?.let(response)
    }

    // Optimisms

    fun loadOptimisms() {
        // Optimisms are kept in the order the server sent them, and only the first MAX_OPTIMISMS
        // become cards.
        WebApiClient.getOptimismLibrary { response ->
            parseList(response, object : TypeToken<ArrayList<Optimism>>() {})?.let { list ->
                optimismCards.value = ArrayList(list.take(MAX_OPTIMISMS)
                    .map { CardItemObject(CardItemObject.CardItemType.TYPE_OPTIMISM, it) })
            }
        }
    }

    // Counters

    /** Unread alerts; the count is kept in AlertManager, where the counter card reads it. */
    fun loadActionState() {
        WebApiClient.getUnreadUserAlertCount { response ->
            parseCount(response)?.let {
                // The shared count is written before the LiveData, so an observer that reacts to
                // actionState already finds the same number in AlertManager.
                AlertManager.unreadCount = it
                actionState.value = it
            }
        }
    }

    /** Unread messages; the count is kept in WebHelper, where the mailbox card reads it. */
    fun loadUnreadCount() {
        WebApiClient.getUnreadMessagesCount { response ->
            parseCount(response)?.let {
                WebHelper.pageOffset = it
                unreadCount.value = it
            }
        }
    }

    /** The recommended actions of all leads that are neither done nor abandoned. */
    fun loadRentaTra() {
        WebApiClient.getAllLeadRecommendedActionItems { response ->
            parseList(response, object : TypeToken<ArrayList<PelraTecInfo>>() {})?.let { infos ->
                val open = ArrayList<PelraTecPathItem>()
                // All leads are flattened into one list in the order the server sent them. A lead
                // with no open items adds nothing.
                for (info in infos) {
                    open.addAll(info.actionItems.filter { !it.isCompleted() && !it.abandoned })
                }
                rentaTra.value = open
            }
            // This runs after every answer, failed or not, so sample orders are fetched only once
            // the recommended actions have answered. loadSampleOrders is private, and this is its
            // only caller in the class.
            loadSampleOrders()
        }
    }

    // Sample requests

    private fun loadSampleOrders() {
        WebApiClient.getLeadSampleOrders { response ->
            parseList(response, object : TypeToken<ArrayList<SampleOrder>>() {})?.let {
                sampleOrders.value = it
            }
        }
    }

    /** The requests not fulfilled yet, newest first. */
    fun getPendingSampleOrders(): List<SampleOrder> =
        (sampleOrders.value ?: arrayListOf())
            .filter { !it.isFulfilled() }
            .sortedByDescending { it.dateRequested ?: "" }

    /**
     * Hands the JSON text to the callback at once, on the caller's thread, before returning.
     */
    fun serializeSampleOrder(order: SampleOrder, response: (String) -> Unit) {
        response(Gson().toJson(order))
    }

    /**
     * Before any sample orders have loaded, this gives the JSON of an empty list.
     */
    fun serializeSampleOrders(response: (String) -> Unit) {
        response(Gson().toJson(sampleOrders.value ?: arrayListOf<SampleOrder>()))
    }

    // Events

    /** The active upcoming events, shown as rows that open the event. */
    fun loadMyEvents() {
        // The event rows come from ThemeManager, not from the server. refreshEvents fetches and
        // merges first, then calls this.
        myEvents.value = ThemeManager.buildEventList(true)
    }

    /** Fetches the upcoming events, merges them into the ones the app keeps and shows them again. */
    fun refreshEvents() {
        WebApiClient.getUpcomingEvents { response ->
            parseList(response, object : TypeToken<ArrayList<EventUpcomingEvent>>() {})?.let {
                // The merge must happen before loadMyEvents, because that call rebuilds the rows
                // from what ThemeManager holds.
                ThemeManager.mergeUpcomingEvents(it)
                loadMyEvents()
            }
        }
    }

    // Welcome videos

    /**
     * Answers whether the signed-in user should see the welcome videos, and when so, loads them
     * into the welcome videos LiveData.
     */
    fun checkWelcomeVideos(response: (Boolean) -> Unit) {
        // No signed-in user, or a flag that is not true, both count as not showing.
        val show = UserSessionManager.getCurrentUser()?.shouldShowWelcomeVideos == true
        // The answer is given at once, before the videos arrive. The caller learns whether to show
        // them now, and the LiveData fills in later.
        response(show)
        if (show) {
            WebApiClient.getWelcomeVideos { result ->
                parseList(result, object : TypeToken<ArrayList<WelcomeVideo>>() {})?.let {
                    // The copy list is refilled only when the answer parsed.
                    videos.clear()
                    videos.addAll(it)
                    welcomeVideos.value = it
                }
            }
        }
    }

    /** Records whether the welcome videos should show again at the next sign-in. */
    fun dismissWelcomeVideos(showAgain: Boolean) {
        // The local user is updated first, so a later checkWelcomeVideos answers from it without
        // waiting. The server's reply is ignored.
        UserSessionManager.getCurrentUser()?.shouldShowWelcomeVideos = showAgain
        WebApiClient.updateShouldShowWelcomeVideos(showAgain) { }
    }

    /**
     * Returns a new list on every call, so a caller can change it without touching the stored
     * videos.
     */
    fun getWelcomeVideos2(): ArrayList<WelcomeVideo> = ArrayList(videos)
}
