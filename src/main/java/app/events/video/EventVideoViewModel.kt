/*
 * Turns an agenda JSON string into a WebView page for the event video and keeps the stream
 * credentials behind that page current. loadAgenda parses the agenda and then fetches ticket info
 * for the current event. That callback starts stream-key validation, which repeats every five
 * minutes on a Handler until onCleared sets cleared and drops any pending post. setCookies reads
 * ticketInfo and the latest value in streamKeyLiveData, so cookies set before the first validation
 * returns carry an empty stream hash. getPageHtml separately picks the region-specific video and
 * chat embeds from the agenda and stacks them.
 */
package app.events.video

import android.os.Handler
import android.webkit.CookieManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.EnvironmentManager
import app.core.LocaleManager
import app.core.ThemeManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.BuildConfig
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.events.EventTicketInfo
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.events.EventValidateVideoStreamKey
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * ViewModel that builds the event video page and its stream cookies.
 */
class EventVideoViewModel(): ViewModel() {

    // ---------------------------------------------------------
    // PRIVATE
    // ---------------------------------------------------------

    private var agenda: TalteTix = TalteTix()
    private var ticketInfo: EventTicketInfo = EventTicketInfo()
    /**
     * This gets a value after every validation attempt, including a failed one, when it holds a
     * default-constructed object, so observers fire on each five-minute cycle.
     */
    val streamKeyLiveData: MutableLiveData<EventValidateVideoStreamKey> = MutableLiveData()
    private val handler: Handler by lazy { Handler() }
    /**
     * This is checked before rescheduling, so a validation callback that arrives after onCleared
     * does not restart the loop.
     */
    private var cleared: Boolean = false

    override fun onCleared() {
        cleared = true
        // A null token removes every queued callback, which cancels the pending five-minute
        // re-validation.
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * An unsuccessful result, null data or a parse error leaves ticketInfo as it was. Validation
     * still runs afterwards, with an empty key when none is known.
     */
    private fun fetchTicketInfo(eventId: String) {
        WebApiClient.instance.getEventTicketInfo(eventId) { result: WebAPIResponse ->
            if (result.success) {
                result.data?.let {
                    try {
                        ticketInfo = Gson().fromJson(it.toString(), EventTicketInfo::class.java)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            validateStreamKey(eventId, ticketInfo.videoStreamKey ?: "")
        }
    }

    private fun validateStreamKey(eventId: String, streamKey: String) {
        WebApiClient.instance.validateEventVideoStreamKey(eventId, streamKey) { result: WebAPIResponse ->
            var streamKeyResponse : EventValidateVideoStreamKey = EventValidateVideoStreamKey()

            // A failed call or unparsable data falls through to the empty default response rather
            // than skipping the LiveData update.
            if (result.success) {
                result.data?.let {
                    try {
                        streamKeyResponse = Gson().fromJson(it.toString(), EventValidateVideoStreamKey::class.java)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            streamKeyLiveData.value = streamKeyResponse

            // We validate the key every 5 minutes.
            handler.removeCallbacksAndMessages(null)

            // The removal above leaves at most one re-validation pending. It reuses the same
            // eventId and streamKey, so a new key only enters through another fetchTicketInfo.
            if (!cleared) handler.postDelayed({
                validateStreamKey(eventId, streamKey)
            }, TimeUnit.MINUTES.toMillis(5L))
        }
    }

    /**
     * The key comes from the last validation response, not from ticketInfo, so it is empty until
     * the first validation callback has run.
     */
    private fun getStreamKey(): String {
        return streamKeyLiveData.value?.videoStreamKey ?: ""
    }

    private fun getStreamAuthUrl(): String {
        return ticketInfo.videoStreamAuthUrl ?: ""
    }

    private fun getTicketIdString(): String {
        return ticketInfo.ticketId.toString()
    }

    /**
     * The China embed is chosen when LocaleManager reports a Chinese region, otherwise the default
     * one. A null choice becomes an empty string, with no fallback to the other variant.
     */
    private fun getVideoHtmlForRegion(): String {
        val isChineseRegion: Boolean = LocaleManager.isChineseRegion()
        return (if (isChineseRegion) agenda.videoChinaEmbedHtml else agenda.videoEmbedHtml) ?: ""
    }

    private fun getChatHtmlForRegion(): String {
        val isChineseRegion: Boolean = LocaleManager.isChineseRegion()
        return (if (isChineseRegion) agenda.chatChinaEmbedHtml else agenda.chatEmbedHtml) ?: ""
    }

    /**
     * Strips the first style attribute and the first height attribute, then inserts a 50% height
     * and absolute positioning. Video is pinned from top 0 and chat from top 50%, so together they
     * fill the top and bottom halves of the page. Empty input is returned unchanged.
     */
    private fun sizeEmbedHtml(embedHtml: String, isVideoHtml: Boolean): String {
        var newEmbedHtml: String = embedHtml

        if (newEmbedHtml.length == 0) {
            return newEmbedHtml
        }

        val avPosition: String = if (isVideoHtml) "0" else "50%"
        val style: String = "style=\"position:absolute; top:$avPosition; left: 0; right:0; bottom: 0;\""

        // We take away any style.
        try {
            var startPos: Int = newEmbedHtml.indexOf("style=")
            var endPos: Int = 0
            var ctr: Int = 0
            var quotes: Int = 0

            for (c in newEmbedHtml.toCharArray()) {
                // The loop keeps the position just past the second quote after startPos, so
                // the cut runs from the first "style=" to the end of that attribute. With no
                // "style=", startPos is -1 and the cut starts at index 0.
                if (ctr++ > startPos && c == '\"' && quotes < 2) {
                    quotes++
                    endPos = ctr
                }
            }

            if (endPos != 0) {
                // Example: for <iframe style="a" src="b">, startPos is 8 and the closing quote of
                // "a" sits at index 16, so endPos is 17 and the cut is style="a". replace then
                // removes every identical copy of that text.
                val deadStyle: String = newEmbedHtml.substring(startPos, endPos)
                newEmbedHtml = newEmbedHtml.replace(deadStyle, "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // We take away any height.
        try {
            // This scan runs on the string after style removal, so its positions refer to the
            // shortened text.
            var startPos: Int = newEmbedHtml.indexOf("height=")
            var endPos: Int = 0
            var ctr: Int = 0
            var quotes: Int = 0

            for (c in newEmbedHtml.toCharArray()) {
                if (ctr++ > startPos && c == '\"' && quotes < 2) {
                    quotes++
                    endPos = ctr
                }
            }

            if (endPos != 0) {
                val deadHeight: String = newEmbedHtml.substring(startPos, endPos)
                newEmbedHtml = newEmbedHtml.replace(deadHeight, "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // We then add a new style.
        try {
            val iFrame: StringBuilder = StringBuilder(newEmbedHtml)
            // Index 7 is the length of "<iframe", so for embed HTML that opens with that tag the
            // new attributes follow the tag name. A string shorter than 7 characters throws here,
            // and the catch returns it without the added style.
            iFrame.insert(7, " height=\"50%\" $style")
            newEmbedHtml = iFrame.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return newEmbedHtml
    }

    private fun wrapInHtmlPage(embedHtml: String, chatHtml: String): String {
        return "<html>" +
                "\n<head>" +
                "\n</head>" +
                "\n<body>" +
                "\n    $embedHtml" +
                "\n    $chatHtml" +
                "\n</body>" +
                "\n</html>"
    }

    fun isInVideoFilterGroup(): Boolean {
        return agenda.isInVideoFilterGroup
    }

    /**
     * The cookie host comes from the build environment and the application ID. Combinations not
     * listed, such as STAGE or QA for the second application ID, leave it empty.
     */
    private fun getCookieDomain(): String {
        val environment: EnvironmentManager.Environment = EnvironmentManager.environment
        var cookieDomain: String = ""

        when (environment) {
            EnvironmentManager.Environment.PROD -> {
                if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                    cookieDomain = "primaryevents.example"
                } else if (BuildConfig.APPLICATION_ID == "com.smartmobile.pawtree") {
                    cookieDomain = "secondaryevents.example"
                }
            }

            EnvironmentManager.Environment.STAGE -> {
                if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                    cookieDomain = "primaryshare-stage.example"
                }
            }

            EnvironmentManager.Environment.QA -> {
                if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                    cookieDomain = "primaryshare-qa.example"
                }
            }

            EnvironmentManager.Environment.DEV -> {
                if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                    cookieDomain = "primaryshare-dev.example"
                } else if (BuildConfig.APPLICATION_ID == "com.smartmobile.pawtree") {
                    cookieDomain = "secondaryshare-dev.example"
                }
            }

            else -> {
                // Nothing.
            }
        }

        // The main app in the Chinese region uses a different domain.
        if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile" && LocaleManager.isChineseRegion()) {
            // This overrides whatever the environment branch chose, in every environment.
            cookieDomain = "primary-cn.example"
        }

        return cookieDomain
    }

    private fun getEventId(): String {
        val currentEvent: EventUpcomingEvent? = ThemeManager.instance.getCurrentEvent()
        // When ThemeManager has no current event, ticket info is requested with an empty ID.
        return currentEvent?.clientEventID ?: ""
    }

    // ---------------------------------------------------------
    // PUBLIC
    // ---------------------------------------------------------

    fun loadAgenda(agendaStr: String) {
        // A parse failure keeps the previous agenda, which starts as a default TalteTix, and the
        // ticket fetch below still runs.
        try {
            agenda = Gson().fromJson(agendaStr, TalteTix::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // We go off and get the ticket info, and keep a track with it.
        fetchTicketInfo(getEventId())
    }

    /**
     * Writes four cookies for the host from getCookieDomain, each marked secure with SameSite
     * None. Values are read at call time, so calling again after a new validation refreshes them.
     */
    fun setCookies() {
        val streamHashCookie: String = "stream-hash=${getStreamKey()}; secure=true;samesite=None"
        // The auth URL is URL-encoded because it is placed inside a cookie value. The one-argument
        // encode uses the platform default charset.
        val streamUrlCookie: String = "stream-url=${URLEncoder.encode(getStreamAuthUrl())}; secure=true;samesite=None"
        val ticketIdCookie: String = "ticket-id=${getTicketIdString()}; secure=true;samesite=None"
        val agendaItemFilterGroupCookie: String = "is-in-agenda-item-filter-group=${isInVideoFilterGroup()}; secure=true;samesite=None"

        CookieManager.getInstance().acceptCookie()
        // Cookie acceptance is switched on before the writes below.
        CookieManager.getInstance().setAcceptCookie(true)

        val domain: String = getCookieDomain()

        CookieManager.getInstance().setCookie(domain, streamHashCookie)
        CookieManager.getInstance().setCookie(domain, streamUrlCookie)
        CookieManager.getInstance().setCookie(domain, ticketIdCookie)
        CookieManager.getInstance().setCookie(domain, agendaItemFilterGroupCookie)
    }

    /**
     * Creates the page for the WebView to load into
     */
    fun getPageHtml(): String {
        var videoHtml: String = getVideoHtmlForRegion()
        videoHtml = sizeEmbedHtml(videoHtml, true)

        var chatHtml: String = getChatHtmlForRegion()
        chatHtml = sizeEmbedHtml(chatHtml, false)

        // Without chat HTML, the unsized video HTML is returned on its own.
        if (chatHtml.length == 0) {
            return getVideoHtmlForRegion()
        }

        // Example: the video sized with top:0 and the chat with top:50% share one body, each
        // taking half of the viewport height.
        return wrapInHtmlPage(videoHtml, chatHtml)
    }

    fun getEventName(): String {
        return agenda.name ?: ""
    }

}
