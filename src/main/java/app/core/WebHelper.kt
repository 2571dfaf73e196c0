/*
 * Builds the app's web URLs and holds a few shared caches. Host names come from the build's
 * application ID and the environment chosen in EnvironmentManager. URL templates from
 * ThemeManager2 or from callers carry double-bracket placeholders, which replaceUserPlaceholders
 * fills from the current user, LocaleManager and deviceId. The other builders substitute their own
 * placeholder first and then run the template through replaceUserPlaceholders. It also configures
 * WebViews, fetches and caches mobile menu actions, and empties the news and message caches.
 */
package app.core

import android.webkit.WebView
import app.network.WebApiClient
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.BuildConfig
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.apptheme.MobileMenuAction
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import com.dornera.mainSDK.data.models.news.News
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.VideoPlaylist
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList

object WebHelper {

    private const val LOGIN_ACTION_PATH = "/LoginAction.asp?id=%s"
    private const val API_BASE_URL = "https://admin2.brand.example/api/"
    private const val MOBILE_HANDLER_URL = "https://admin.brand.example/mobilehandler.ashx"
    private const val VIDEO_SOCIAL_URL_FORMAT = "http://office.brand.example/v2/Social/video/?s=%s&l=%s"
    private const val MESSAGE_VIEW_URL = "http://ls.mailer.example/ViewMessage.aspx?textonly=0&mid="
    private const val REPORT_VIEWER_URL_FORMAT = "http://office.brand.example/ReportViewer.aspx?uid=%s&mainpk=%s&reportid=%s&app=1"
    private const val LEADS_LOGIN_TOKEN_URL_FORMAT = "https://admin.brand.example/login/token/%s?ReturnUrl=/Leads"
    private const val FACEBOOK_PICTURE_URL_FORMAT = "https://graph.facebook.com/{0}/picture?width=200&height=200"
    private const val ACTION_PATH_VIEWER_URL = "file:///android_asset/ActionPathMobileRenderer/ActionPathViewer.html"

    private const val TEXT_MIME_TYPE = "text/plain"
    private const val IMAGE_MIME_TYPE = "image/*"

    //region Properties

    lateinit var application: SMApplication
    /**
     * Private; in the code here it is only ever emptied, by clearCaches.
     */
    private val newsList = ArrayList<News>()
    val messages = ArrayList<Message>()
    val mobileMenuActions = ArrayList<MobileMenuAction>()
    /**
     * clearCaches sets this back to 0 at the same time as it empties the news and message lists.
     */
    var pageOffset = 0
    /**
     * Its playlistPK fills [[playlistid]] in buildVideoPlaylistUrl, so it must be set before that
     * URL is built.
     */
    var videoPlaylist = VideoPlaylist()
    /**
     * Fills [[deviceid]] in every URL passed through replaceUserPlaceholders; while it is still
     * empty, the placeholder is removed rather than left in place.
     */
    var deviceId = ""

    // The function forms callers use (WebHelper.getApplication(), WebHelper.setDeviceId(id) ...).
    @JvmName("applicationOf") fun getApplication(): SMApplication = application
    @JvmName("applicationSet") fun setApplication(app: SMApplication) { application = app }
    @JvmName("deviceIdOf") fun getDeviceId(): String = deviceId
    @JvmName("deviceIdSet") fun setDeviceId(id: String) { deviceId = id }
    @JvmName("pageOffsetOf") fun getPageOffset(): Int = pageOffset
    @JvmName("videoPlaylistSet") fun setVideoPlaylist(playlist: VideoPlaylist) { videoPlaylist = playlist }
    @JvmName("domainOf") fun getDomain(): String = domain
    @JvmName("textMimeTypeOf") fun getTextMimeType(): String = textMimeType
    @JvmName("actionPathViewerUrlOf") fun getActionPathViewerUrl(): String = actionPathViewerUrl

    val actionPathViewerUrl: String
        get() = ACTION_PATH_VIEWER_URL

    val textMimeType: String
        get() = TEXT_MIME_TYPE

    /**
     * Picks a bare host name from the environment and the application ID. Combinations not listed,
     * including CHINA and any other application ID, give an empty string. For the primary
     * application ID, a Chinese region from LocaleManager overrides every environment, because
     * that check runs after the when.
     */
    val domain: String
        get() {
            val env = EnvironmentManager.environment
            var domain = ""

            when (env) {
                EnvironmentManager.Environment.PROD -> {
                    if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                        domain = "brand.example"
                    } else if (BuildConfig.APPLICATION_ID == "com.smartmobile.pawtree") {
                        domain = "pets.vendor.example"
                    }
                }
                EnvironmentManager.Environment.STAGE -> {
                    if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                        domain = "brandstage.example"
                    }
                }
                EnvironmentManager.Environment.QA -> {
                    if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                        domain = "brandqa.example"
                    }
                }
                EnvironmentManager.Environment.DEV -> {
                    if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                        domain = "branddev.example"
                    } else if (BuildConfig.APPLICATION_ID == "com.smartmobile.pawtree") {
                        domain = "pets.vendordev.example"
                    }
                }
                else -> {}
            }

            if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile" && LocaleManager.isChineseRegion()) {
                domain = "brandcn.example"
            }

            return domain
        }

    /**
     * Returns the REST base URL that setEnvironment copies into WebApiClient.baseUrl. Each
     * application ID has its own hosts. The primary one distinguishes four environments and uses
     * the constant for PROD; the other two only tell DEV apart from the rest. An unknown
     * application ID gives an empty string.
     */
    val apiBaseUrl: String
        get() {
            // The system property localserver.url (the local stand-in server) overrides the hosts below.
            System.getProperty("localserver.url")?.let { return it }
            var url: String

            if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                if (EnvironmentManager.environment == EnvironmentManager.Environment.DEV) {
                    url = urlDecode("https://admin2.branddev.example/api/")
                } else if (EnvironmentManager.environment == EnvironmentManager.Environment.STAGE) {
                    url = urlDecode("https://admin2.brandstage.example/api/")
                } else if (EnvironmentManager.environment == EnvironmentManager.Environment.QA) {
                    url = urlDecode("https://admin2.brandqa.example/api/")
                } else if (EnvironmentManager.environment == EnvironmentManager.Environment.CHINA) {
                    url = urlDecode("https://admin2.brand-cn.example/api/")
                } else {
                    url = urlDecode(API_BASE_URL)
                }
            } else if (BuildConfig.APPLICATION_ID == "com.dornera.smartmobile") {
                if (EnvironmentManager.environment == EnvironmentManager.Environment.DEV) {
                    url = urlDecode("https://admin.vendordev.example/api/")
                } else {
                    url = urlDecode("https://admin.vendor.example/api/")
                }
            } else if (BuildConfig.APPLICATION_ID == "com.smartmobile.pawtree") {
                if (EnvironmentManager.environment == EnvironmentManager.Environment.DEV) {
                    url = urlDecode("https://pets.vendordev.example/api/")
                } else {
                    url = urlDecode("https://pets.vendor.example/api/")
                }
            } else {
                url = ""
            }

            return url
        }

    /**
     * URLDecoder turns percent escapes into characters and plus signs into spaces; the literals
     * passed here contain neither, so they come back unchanged. If the charset were rejected, the
     * result would be an empty string.
     */
    private fun urlDecode(url: String): String {
        var decodedUrl = ""

        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return decodedUrl
    }

    //endregion

    //region Cache Management

    /**
     * Clears all cached data including news, messages, and page offset
     */
    fun clearCaches() {
        // Only news, messages and the offset are reset; mobileMenuActions, videoPlaylist and
        // deviceId keep their values.
        this.newsList.clear()
        this.messages.clear()
        this.pageOffset = 0
    }

    //endregion

    //region WebView Configuration

    /**
     * Configures a WebView with standard settings
     *
     * @param webView The WebView instance to configure
     * @param allowZoom Whether to enable zoom controls
     */
    fun configureWebView(webView: WebView, allowZoom: Boolean) {
        // Zoom is always supported so pages can scale, but pinch zoom comes on only when allowZoom
        // is set, and the on-screen zoom buttons stay hidden either way. Wide viewport with
        // overview mode fits wide pages to the screen.
        webView.settings.apply {
            javaScriptCanOpenWindowsAutomatically = false
            loadsImagesAutomatically = true
            domStorageEnabled = true
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            displayZoomControls = false

            if (allowZoom) {
                builtInZoomControls = true
                // With zoom on, scroll bars are drawn over the content at the view's edge and fade
                // out when idle.
                webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
                webView.isScrollbarFadingEnabled = true
            }
        }
    }

    //endregion

    //region String Utilities

    /**
     * Encodes square brackets in a string for URL safety
     *
     * @param input The string to encode, null-safe
     * @return The encoded string with brackets replaced, empty string if input is null
     */
    fun encodeBrackets(input: String?): String {
        // Example: "a[1]" becomes "a%5B1%5D"; null gives an empty string rather than null.
        return input?.replace("[", "%5B")?.replace("]", "%5D") ?: ""
    }

    //endregion

    //region API Management

    /**
     * Compares two MobileMenuAction objects by their sort order
     */
    private fun compareBySortOrder(action1: MobileMenuAction, action2: MobileMenuAction): Int {
        // Negative when action1 sorts first; sortOrder 3 against 5 gives -2, so the action with 3
        // comes first.
        return action1.sortOrder - action2.sortOrder
    }

    /**
     * Fetches mobile menu actions from the API and caches them locally
     *
     * @param response Callback invoked when the operation completes
     */
    fun fetchMobileMenuActions(response: (Boolean) -> Unit) {
        // The callback receives true in every case, so it marks completion rather than success.
        // The cache and ContactApi are replaced only when the response succeeds and parses to a
        // non-empty list; otherwise the previous actions stay.
        WebApiClient.getMobileMenuActions { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MobileMenuAction objects instead of plain maps.
                val typeToken = object : com.google.gson.reflect.TypeToken<ArrayList<MobileMenuAction>>() {}.type
                val menuActions: ArrayList<MobileMenuAction>? = gson.fromJson(webResponse.data.toString(), typeToken)

                if (menuActions != null && menuActions.isNotEmpty()) {
                    // Actions come out in ascending sortOrder; sortWith is stable, so entries with
                    // equal sortOrder keep the server's order.
                    if (menuActions.size > 1) {
                        menuActions.sortWith { action1, action2 ->
                            compareBySortOrder(action1, action2)
                        }
                    }
                    // Clearing and then adding keeps the same list instance, so code holding a
                    // reference to mobileMenuActions sees the new contents.
                    mobileMenuActions.clear()
                    mobileMenuActions.addAll(menuActions)
                    ContactApi.setMobileMenuActions(mobileMenuActions)
                }
            }
            response(true)
        }
    }

    //endregion

    //region Sample Page Management

    /**
     * Builds a URL for a sample page based on the sample page configuration
     *
     * @param samplePage The sample page containing the necessary parameters
     * @return The constructed URL with sample page ID, or null if invalid
     */
    fun buildSamplePageUrl(samplePage: SamplePage): String? {
        // Company-fulfilled samples use the corporate template; all others use the personal one.
        val baseUrl = if (samplePage.isCompanyFulfilledSamples) {
            ThemeManager2.urls.corporateSamplePage
        } else {
            ThemeManager2.urls.personalSamplePage
        }

        // User placeholders are filled first, then [[samplepageid]] with the page's key, so key 15
        // gives "15". Null comes back only if the chosen template is null.
        return replaceUserPlaceholders(baseUrl)?.replace("[[samplepageid]]", samplePage.samplePagePK.toString())
    }

    //endregion

    //region URL Complex Management

    /**
     * Replaces all user-related placeholders in a URL with actual user data
     *
     * @param url The URL containing placeholders like [[userid]], [[username]], etc.
     * @return The URL with placeholders replaced by actual user data
     */
    fun replaceUserPlaceholders(url: String?): String? {
        // Null and empty input come back unchanged.
        if (url.isNullOrEmpty() || application == null) {
            return url
        }

        var result = url
        val currentUser = UserSessionManager.getCurrentUser()

        // With no current user, every user placeholder is left as it is; each optional field
        // likewise leaves its placeholder when that field is null. Matching ignores case, so
        // [[UserID]] and [[userid]] both become mainPK, for example 42.
        if (currentUser != null) {
            result = result
                ?.replace("[[userid]]", currentUser.mainPK.toString(), true)
                ?.replace("[[mainpk]]", currentUser.mainPK.toString(), true)

            // siteUrl fills both [[username]] and [[siteurl]].
            currentUser.siteUrl?.let { siteUrl ->
                result = result
                    ?.replace("[[username]]", siteUrl, true)
                    ?.replace("[[siteurl]]", siteUrl, true)
            }

            currentUser.password?.let { password ->
                result = result?.replace("[[password]]", password, true)
            }
            currentUser.token?.let { token ->
                result = result?.replace("[[token]]", token, true)
            }
            currentUser.clientToken?.let { clientToken ->
                result = result?.replace("[[clienttoken]]", clientToken, true)
            }
            currentUser.samples?.let { samples ->
                result = result?.replace("[[freesample]]", samples, true)
            }
            currentUser.signup?.let { signup ->
                result = result?.replace("[[signup]]", signup, true)
            }
            currentUser.website?.let { website ->
                result = result?.replace("[[website]]", website, true)
            }
            // [[jwttoken]] also takes clientToken, the same value that fills [[clienttoken]].
            currentUser.clientToken?.let { jwtToken ->
                result = result?.replace("[[jwttoken]]", jwtToken, true)
            }
        }

        // Language, culture and device id are filled whether or not a user is signed in;
        // [[culturename]] stays when LocaleManager has no culture name.
        result = result?.replace("[[language]]", LocaleManager.langPk.toString(), true)
        LocaleManager.cultureName2?.let { cultureName ->
            result = result?.replace("[[culturename]]", cultureName, true)
        }

        return result?.replace("[[deviceid]]", deviceId, true)
    }

    //endregion

    //region Video Playlist Management

    /**
     * Builds a URL for the video playlist with user and culture information
     *
     * @return The constructed video playlist URL
     */
    fun buildVideoPlaylistUrl(): String {
        // [[siteurl]] and [[culturename]] are replaced first, with empty-string fallbacks, so
        // unlike in replaceUserPlaceholders they never survive into the result.
        val currentUser = UserSessionManager.getCurrentUser()
        val siteUrl = currentUser?.siteUrl ?: ""
        val cultureName = LocaleManager.cultureName2 ?: ""

        var url = ThemeManager2.urls.videoPlaylist
        url = url.replace("[[siteurl]]", siteUrl, true)
        url = url.replace("[[culturename]]", cultureName, true)

        // The remaining user placeholders come next, then [[playlistid]] from videoPlaylist;
        // playlistPK 8 gives "8".
        val processedUrl = replaceUserPlaceholders(url) ?: url
        return processedUrl.replace("[[playlistid]]", videoPlaylist.playlistPK.toString(), true)
    }

    //endregion

    //region Contact Management

    /**
     * Builds a URL for contact-specific operations by replacing placeholders
     *
     * @param contact The contact object containing contact-specific data
     * @param baseUrl The base URL containing placeholders like [[contactkey]], [[culturename]]
     * @return The constructed URL with contact-specific data
     */
    fun buildContactUrl(contact: Contact?, baseUrl: String?): String {
        if (baseUrl == null) {
            return ""
        }

        // The contact's culture is substituted before replaceUserPlaceholders runs, so it wins
        // over the app culture; with no contact or no culture, "en-US" is used.
        val cultureName = contact?.cultureName ?: "en-US"
        val url = baseUrl.replace("[[culturename]]", cultureName, true)
        val processedUrl = replaceUserPlaceholders(url) ?: baseUrl

        // Unlike the other placeholders, [[contactkey]] is matched case-sensitively, and it stays
        // in place when the contact or its key is null.
        val contactKey = contact?.contactKey
        return if (contactKey != null) {
            processedUrl.replace("[[contactkey]]", contactKey)
        } else {
            processedUrl
        }
    }

    /**
     * Replaces the lead ID placeholder in a URL
     *
     * @param url The URL containing the lead placeholder
     * @param leadId The lead ID to insert
     * @return The URL with the lead ID inserted
     */
    fun replaceLeadPlaceholder(url: String?, leadId: Long): String {
        // Matching ignores case; leadId 7 turns "?id=[[lead]]" into "?id=7", and a null url gives
        // an empty string.
        return url?.replace("[[lead]]", leadId.toString(), true) ?: ""
    }

    //endregion

    //region Culture Management

    /**
     * Builds a URL with culture-specific content by replacing culture placeholders
     *
     * @param url The URL containing the [[culturename]] placeholder
     * @param cultureName The culture name to insert (e.g., "en-US", "fr-FR")
     * @return The URL with culture information inserted
     */
    fun buildCultureUrl(url: String?, cultureName: String?): String {
        // If either argument is missing, the result is an empty string rather than a partly built
        // URL.
        if (cultureName == null || url == null) {
            return ""
        }

        // The caller's culture goes in first, so LocaleManager's culture name never replaces it.
        val urlWithCulture = url.replace("[[culturename]]", cultureName, true)
        return replaceUserPlaceholders(urlWithCulture) ?: ""
    }

    //endregion

    //region Video Management

    /**
     * Builds a URL for video playback by replacing video ID placeholders
     *
     * @param baseUrl The base URL containing the [[vid]] placeholder
     * @param videoId The video ID to insert
     * @return The URL with the video ID inserted
     */
    fun buildVideoUrl(baseUrl: String?, videoId: String?): String {
        // A null or empty base gives an empty string.
        if (baseUrl == null || baseUrl.isEmpty()) {
            return ""
        }

        // Without a video id, the base comes back exactly as given, with no user placeholders
        // filled.
        if (videoId == null || videoId.isEmpty()) {
            return baseUrl
        }

        // The base is known to be non-empty here, so replaceUserPlaceholders returns a string and
        // the non-null assertion holds. [[vid]] is replaced after the user data, ignoring case.
        val urlWithUserData = replaceUserPlaceholders(baseUrl)!!
        return urlWithUserData.replace("[[vid]]", videoId, true)
    }

    //endregion
}
