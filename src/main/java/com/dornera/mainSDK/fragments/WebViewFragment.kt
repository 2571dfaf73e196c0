/*
 * Shows one piece of content: a page loaded from a URL, an HTML string, or an .mp4 file played in
 * a VideoView. It also offers share or email-send menu actions. onCreate copies Bundle arguments
 * into fields. onViewCreated then attaches the WebView clients, a download listener and the media
 * controller, and picks one content source in this order: an .mp4 URL, non-empty HTML, then any
 * URL. The inner WebViewClient hands tel, mailto and sms links to other apps, and the chrome
 * client swaps full-screen custom views into a separate frame. Sending chains a confirm dialog, a
 * lead lookup and an email request, showing and removing the host's progress dialog around each
 * network call.
 */
package com.dornera.mainSDK.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.helpers.AppConfig
import com.dornera.mainSDK.helpers.AppUtils
import com.dornera.mainSDK.helpers.SessionManager
import com.dornera.mainSDK.helpers.ViewStyler
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.network.PdfDownloadTask
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.network.WebAPIResponse

class WebViewFragment : SMFragment() {

    /**
     * Holds the view passed to onShowCustomView while it is on screen and is null otherwise.
     * onHideCustomView treats null as "nothing shown".
     */
    var mCustomView: View? = null
    /**
     * Kept so onHideCustomView can tell the WebView that its custom view has been taken down.
     */
    var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    var name: String? = null
    var url: String? = null
    var html: String? = null
    var helperText: String? = null


    /**
     * Together with BODY_FIRST and BODY_SECOND, this wraps a raw "html" argument into a full
     * document with a device-width viewport and a 1em padded body. The wrapper is not applied to
     * "formattedHtml".
     */
    private var HEAD = "<head>\n" +
            "<meta name='viewport' content='width=device-width'>\n" +
            "<meta name='mobile-web-app-capable' content='yes'>\n" +
            "</head>\n"
    private var BODY_FIRST = "<body>\n<div style='padding:1em;'>"
    private var BODY_SECOND = "</div>\n</body>\n"

    /**
     * Filled from arguments. enableZoom is passed to AppUtils.setupWebView, and the two other
     * flags decide which menu onCreateOptionsMenu inflates.
     */
    var enableZoom: Boolean = false
    var enableSharing: Boolean = false
    var sendEnabled: Boolean = false

    /**
     * Stays 0 when the "leadPK" argument is missing; in that case the lead lookup and the send
     * request use the string "0".
     */
    var leadPK: Long = 0
    var emailMessagePK: String? = null


    /**
     * Used as the share intent's MIME type and compared with AppUtils.textMimeType() to choose
     * between sharing text and sharing an image.
     */
    var shareContent: String? = null
    var transitionName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each field keeps its default (null, false or 0) unless its key is present, so any subset
        // of arguments is accepted.
        if (arguments != null) {

            if (arguments!!.containsKey("name")) {
                name = arguments!!.getString("name")
            }


            if (arguments!!.containsKey("url")) {
                url = arguments!!.getString("url")

            }

            // "formattedHtml" is used as given and wins over "html". For example, "html" =
            // "<p>Hi</p>" becomes HEAD + "<body>\n<div
            // style='padding:1em;'><p>Hi</p></div>\n</body>\n".
            if (arguments!!.containsKey("formattedHtml")) {
                html = arguments!!.getString("formattedHtml")
            } else if (arguments!!.containsKey("html")) {
                html = arguments!!.getString("html")
                html = HEAD + BODY_FIRST + html + BODY_SECOND
            }

            if (arguments!!.containsKey("enableZoom")) {
                enableZoom = arguments!!.getBoolean("enableZoom")
            }

            if (arguments!!.containsKey("enableSharing")) {
                enableSharing = arguments!!.getBoolean("enableSharing")
            }

            if (arguments!!.containsKey("shareContent")) {
                shareContent = arguments!!.getString("shareContent")
            }

            if (arguments!!.containsKey("sendEnabled")) {
                sendEnabled = arguments!!.getBoolean("sendEnabled")
            }

            if (arguments!!.containsKey("leadPK")) {
                leadPK = arguments!!.getLong("leadPK")
            }

            if (arguments!!.containsKey("emailMessagePK")) {
                emailMessagePK = arguments!!.getString("emailMessagePK")
            }

            if (arguments!!.containsKey("transitionName")) {
                transitionName = arguments!!.getString("transitionName")
            }
        }

    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout must contain the wv, vw, fl_target_view and fl_main_content ids that the rest
        // of the fragment looks up.
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar title is the "name" argument, which is null when that key was absent.
        setActionBar(name, true, true)

        // View.transitionName only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (transitionName != null) {
                val wv = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
                wv.transitionName = transitionName
            }

        }
        // Without this chrome client, onShowCustomView is never routed here, so full-screen
        // content such as HTML5 video has nowhere to go.
        val wvForChrome = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        if (wvForChrome != null) {
            wvForChrome.webChromeClient = FragmentChromeClient()
        }

        val wvForCl = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        if (wvForCl != null) {
            wvForCl.webViewClient = FragmentWebViewClient()
        }

        // Runs after both clients are set and before any content is loaded, passing the zoom flag
        // from the arguments.
        AppUtils.setupWebView(requireView().findViewById(AppResources.ViewIds.wv), enableZoom)

        val wvForDwl = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        if (wvForDwl != null) {
            // Downloads of "application/pdf" go to PdfDownloadTask. Any MIME type containing
            // "video", such as "video/mp4", plays in the VideoView. Every other type is ignored.
            wvForDwl.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                if (mimetype == "application/pdf") {
                    if (activity != null) {
                        // The host activity must be an SMActivity; the cast throws for any other
                        // host.
                        PdfDownloadTask((activity as SMActivity)).execute(url, userAgent, contentDisposition)
                    }
                } else if (mimetype.contains("video")) {
                    val vwFv = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
                    if (vwFv != null) {
                        vwFv.setVideoURI(Uri.parse(url))
                    }
                    val vwSt = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
                    if (vwSt != null) {
                        vwSt.visibility = View.VISIBLE
                        vwSt.start()
                    }
                }


            }
        }

        // The VideoView is hidden by default. It becomes visible on the .mp4 path below or when a
        // video download plays.
        mediaController = MediaController(activity)
        // Assigns the lateinit mediaController, so it is only usable once onViewCreated has run.
        mediaController.setAnchorView(requireView().findViewById<VideoView>(AppResources.ViewIds.vw))
        val vwSmc = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
        if (vwSmc != null) {
            vwSmc.setMediaController(mediaController)
        }
        val vwNvs = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
        if (vwNvs != null) {
            // The VideoView starts hidden on every view creation, before a content source is
            // chosen.
            vwNvs.visibility = View.GONE
        }

        if (url != null) {
            // A URL ending in ".mp4" skips the WebView entirely. No page loads, so onPageFinished
            // will not remove the progress dialog; it is removed here instead. The early return
            // means any HTML argument is ignored on this path.
            if (url != null && url!!.endsWith(".mp4")) {
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }
                val vwSvp = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
                if (vwSvp != null) {
                    vwSvp.setVideoPath(url)
                }
                val vwVis = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
                if (vwVis != null) {
                    vwVis.visibility = View.VISIBLE
                }
                val vwStart = requireView().findViewById<VideoView>(AppResources.ViewIds.vw)
                if (vwStart != null) {
                    vwStart.start()
                }
                return
            }
        }
        if (html != null && !html!!.isEmpty()) {
            val wvFdp = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
            if (wvFdp != null) {
                wvFdp.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8",
                        "UTF-8", null)
            }

            // getBoolean returns false for a missing key, so without "disableUseWideViewPort" the
            // wide-viewport setting stays as setupWebView left it.
            if (arguments != null && (arguments!!.getBoolean("disableUseWideViewPort"))) {
                val wvSws = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
                if (wvSws != null) {
                    val wvSttn = wvSws.settings
                    if (wvSttn != null) {
                        wvSttn.useWideViewPort = false
                    }

                }
            }
            return
        }
        // This is the last fallback. If neither HTML nor a URL was supplied, the WebView stays
        // blank.
        if (url != null) {
            val wvSurl = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
            if (wvSurl != null) {
                wvSurl.loadUrl(url)
            }
        }


    }

    /**
     * Sharing takes priority over sending. The send menu also requires AppConfig's
     * sendCorporateEmail to be true.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)


        if (enableSharing) {
            inflater?.inflate(R.menu.share, menu)

        } else if (sendEnabled) {
            if (AppConfig.getInstance().sendCorporateEmail) {
                inflater?.inflate(R.menu.send, menu)
            }
        }

    }

    override
    fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Styling is applied each time the menu is prepared, including after invalidation.
        ViewStyler.styleMenu(menu)
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // The home button requires the host to be a MainActivity, because of the cast.
        if (item != null && item.itemId == android.R.id.home) {
            if (activity != null) {
                (activity as MainActivity).supportFragmentManager.c()
            }

        } else if (item != null && item.itemId == R.id.share) {
            sharePressed()

        } else if (item != null && item.itemId == R.id.send) {
            sendPressed()

        }

        // The superclass result is returned whichever branch ran, including after share or send
        // has already been handled.
        return super.onOptionsItemSelected(item)
    }

    override
    fun onStop() {
        // Pauses the WebView on every stop. onStart resumes it, and it is destroyed with the view.
        val wvSd = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        wvSd.onPause()
        super.onStop()

    }

    override
    fun onStart() {
        super.onStart()
        // Safe calls make this a no-op when the fragment has no view.
        view?.findViewById<WebView>(AppResources.ViewIds.wv)?.onResume()
    }

    override
    fun onDestroyView() {
        // The WebView is destroyed before super, while the view hierarchy still holds it.
        view?.findViewById<WebView>(AppResources.ViewIds.wv)?.destroy()
        super.onDestroyView()
    }

    /**
     * If shareContent equals the text MIME type and a URL exists, the URL is shared as text.
     * Otherwise a greeting plus a snapshot of the WebView is shared as a stream. A null
     * shareContent leaves the intent type unset and always takes the image path.
     */
    fun sharePressed() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        if (shareContent != null) {
            shareIntent.type = shareContent!!
        }

        if (shareContent == AppUtils.textMimeType() && url != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url)

        } else {
            val currentUser = SessionManager.currentUser()
            // A missing user or username gives "", so the text becomes " would like you to see
            // this!".
            val userEmail = if (currentUser == null) "" else currentUser.username ?: ""

            shareIntent.putExtra(Intent.EXTRA_TEXT, userEmail + " would like you to see this!")

            val bm = prepareData()
            val bitmapScaler = AppUtils.services().bitmapScaler()
            // A null bitmapScaler yields a null uri, which is still put into EXTRA_STREAM.
            val uri = bitmapScaler?.getImageUri(bm)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.general_share)))

    }

    fun sendPressed() {
        sendEmailCampaignAlert()
    }


    /**
     * Does nothing for a null leadId. Otherwise it shows the progress dialog and requests the
     * lead. The callback fires only when the response succeeds, has data, and Gson parses that
     * data into a non-null Contact. Parse exceptions are caught silently, so a failure shows
     * nothing beyond removing the dialog.
     */
    private fun getUserLead(leadId: String?, callback: (Contact) -> Unit): Unit {
        if (leadId != null) {
            if (activity != null) {
                ((activity) as SMActivity).showMainProgressDialog()
            }

            fun handleResponse(response: WebAPIResponse) {
                if (activity != null) {
                    ((activity) as SMActivity).removeMainProgressDialog()
                }

                if (response.success) {
                    if (response.data != null) {
                        try {
                            val user = Gson().fromJson(response.data.toString(), Contact::class.java)
                            if (user != null) {
                                callback(user)
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
            }

            // handleResponse is passed as a function reference, so it runs whenever ApiClient
            // invokes it, possibly after the fragment has detached; the activity null checks cover
            // that case.
            ApiClient.getLead(leadId!!, false, ::handleResponse)
        }
    }

    /**
     * Looks up the lead for leadPK, then, if emailMessagePK is set, sends that message with the
     * lead's typeFK. The result is shown as a toast using the server's userMessage, or a generic
     * success or error string. c() is then called on the fragment manager on both success and
     * failure.
     */
    fun sendEmailMessageForLead() {
        fun handleLead(lead: Contact){
            if (emailMessagePK != null) {
                if (activity != null) {
                    ((activity) as SMActivity).showMainProgressDialog()
                }

                fun handleSendResult(response:WebAPIResponse){
                    if (activity != null) {
                        ((activity) as SMActivity).removeMainProgressDialog()
                    }

                    var message: String?
                    if (response.success) {
                        message = response.userMessage

                        if (message == null) message = getString(R.string.general_success)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()


                    } else {
                        message = response.userMessage
                        if (message == null) message = getString(R.string.general_error)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    }
                    if (activity != null) {


                        (activity as MainActivity).supportFragmentManager.c()

                    }
                }


                ApiClient.sendEmailMessage(leadPK.toString(), lead.typeFK.toString(), emailMessagePK!!, null, ::handleSendResult)
            }
        }

        // leadPK.toString() is never null, so a lookup always starts, even for the default 0.
        getUserLead(leadPK.toString(),::handleLead)

    }

    //share stuff
    fun prepareData(): Bitmap {

        // UNSPECIFIED measure specs let the WebView report its full content size, not its
        // on-screen size. It is then laid out at that size and drawn into an ARGB_8888 bitmap of
        // the same dimensions, at 4 bytes per pixel. For example, 1080 × 5000 pixels needs
        // 21,600,000 bytes.
        val wvMs = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        (wvMs).measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))

        val wvLt = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        wvLt.layout(0, 0, wvLt.measuredWidth, wvLt.measuredHeight)
        val wvDcis = requireView().findViewById<WebView>(AppResources.ViewIds.wv)
        wvDcis.isDrawingCacheEnabled = true
        requireView().findViewById<WebView>(AppResources.ViewIds.wv).buildDrawingCache()
        val bm = Bitmap.createBitmap(requireView().findViewById<WebView>(AppResources.ViewIds.wv).measuredWidth, requireView().findViewById<WebView>(AppResources.ViewIds.wv).measuredHeight, Bitmap.Config.ARGB_8888)

        val bigcanvas = Canvas(bm)
        val paint = Paint()
        val iHeight = bm.height
        bigcanvas.drawBitmap(bm, 0f, iHeight.toFloat(), paint)
        // Renders the WebView's content onto the canvas backed by bm, which is the bitmap
        // returned.
        requireView().findViewById<WebView>(AppResources.ViewIds.wv).draw(bigcanvas)
        return bm

    }

    /**
     * Only OK proceeds to sendEmailMessageForLead. Cancel uses the no-op listener, so the dialog
     * just dismisses.
     */
    fun sendEmailCampaignAlert() {
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)

        builder.setTitle(getString(R.string.rentatra_emailcampaign))
        builder.setMessage(getString(R.string.rentatra_singleemailconfirm))

        builder.setPositiveButton(getString(R.string.general_ok)) { di, _i ->
            sendEmailMessageForLead()
        }

        builder.setNegativeButton(getString(R.string.general_cancel), NoOpDialogClickListener)

        builder.show()
    }


    lateinit var mediaController: MediaController



    /**
     * Decides which links stay in the WebView, and removes the progress dialog once a page
     * finishes loading.
     */
    private inner class FragmentWebViewClient : WebViewClient() {

        override
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var handled = false
            // Returning false lets the WebView load http and https links itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false
            } else if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                startExternal(intent)
                handled = true
            } else if (url.startsWith("mailto:")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(url)
                startExternal(intent)

                handled = true
            } else if (url.startsWith("sms:")) {

                // The sms link is rebuilt as an smsto URI so ACTION_SENDTO opens a messaging app
                // addressed to that number.
                val smsUri = Uri.parse("smsto:" + getPhoneNumberFromSMSurl(url))
                val intent = Intent(Intent.ACTION_SENDTO, smsUri)
                startExternal(intent)

                handled = true
            } else {
                // any other scheme is swallowed instead of being loaded
                handled = true
            }
            // true tells the WebView not to load the link itself.
            return handled
        }


        override
        fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (activity != null) {
                (activity as SMActivity).removeMainProgressDialog()
            }

        }


    }

    private inner class FragmentChromeClient : WebChromeClient() {

        override
        /**
         * Puts the full-screen view into fl_target_view, hides fl_main_content, and brings the
         * target frame to the front.
         */
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            mCustomViewCallback = callback
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_target_view).addView(view)
            mCustomView = view
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_main_content).visibility = View.GONE
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_target_view).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_target_view).bringToFront()
        }

        override
        fun onHideCustomView() {
            // Returns early when nothing is shown, so a repeated hide call or a hide without a
            // show does nothing.
            if (mCustomView == null)
                return
            if (mCustomView != null) {
                mCustomView!!.visibility = View.GONE
            }
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_target_view).removeView(mCustomView)
            mCustomView = null
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_target_view).visibility = View.GONE
            if (mCustomViewCallback != null) {
                // The WebView is told the custom view is gone only after it has been removed from
                // the frame.
                mCustomViewCallback!!.onCustomViewHidden()
            }
            requireView().findViewById<FrameLayout>(AppResources.ViewIds.fl_main_content).visibility = View.VISIBLE
        }
    }

    /**
     * Swallows ActivityNotFoundException, so a link no installed app can handle simply does
     * nothing.
     */
    private fun startExternal(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Takes the text after "//" when present, otherwise the text after the scheme's ":", so
     * "sms:123" gives "123".
     */
    fun getPhoneNumberFromSMSurl(url: String): String {
        val start = if (url.contains("//")) url.indexOf("//") + 2 else url.indexOf(":") + 1
        val phoneNumber = url.substring(start, url.length)
        return phoneNumber
    }


}
