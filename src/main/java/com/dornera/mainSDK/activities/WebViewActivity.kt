/*
 * Displays a web page, an HTML fragment or an MP4 video, and can let the user share it or confirm
 * sending it. onCreate reads every option from the intent extras into fields once. onResume then
 * sets up the WebView wv and the VideoView vw again and reloads the content each time the activity
 * resumes. The progress dialog is cleared either by onPageFinished or by the video branch.
 * WebClient keeps http/https navigation inside the WebView and hands tel, mailto and sms links to
 * other apps, while CustomViewChromeClient swaps fl_main_content for fl_target_view while the page
 * shows a custom view. The share menu sends the URL as text or a screenshot from prepareData, and
 * the send menu returns shareItem to the caller as RESULT_OK.
 */
package com.dornera.mainSDK.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.MediaController
import android.widget.Toast

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.network.PdfDownloadTask

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : SMActivity() {

    var name: String? = null
    var url: String? = null
    var html : String? = null
    var helperText: String? = null
    var isAnimationBack = false
    var enableZoom = false
    var enableSharing = false
    var shareContent: String? = null
    var mCustomView: View? = null
    var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    var sendEnabled = false
    // Defaults to 0 when the "leadPK" extra is absent, so sendEmailMessageForLead would then
    // request lead "0".
    var leadPK: Long = 0
    // Identifies the message sent by sendEmailMessageForLead; when it is null, the lead is still
    // fetched but nothing is sent.
    var emailMessagePK: String? = null
    // Handed back unchanged to the calling activity by yesPressed.
    var shareItem: ShareItem? = null
    // Created anew in every onResume and anchored to vw there.
    lateinit var mediaController: MediaController

    // HEAD, BODY_FIRST and BODY_SECOND wrap a raw HTML fragment into a page; for example
    // "<p>Hi</p>" becomes the head with the viewport meta tags, then a body with a padded div
    // containing "<p>Hi</p>", then the closing tags.
    private var HEAD = "<head>\n" +
            "<meta name='viewport' content='width=device-width'>\n" +
            "<meta name='mobile-web-app-capable' content='yes'>\n" +
            "</head>\n"
    private var BODY_FIRST = "<body>\n" + "<div style='padding:1em;'>"
    private var BODY_SECOND = "</div>\n" + "</body>\n"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // Each extra is optional; a missing key leaves the field at its declared default.
        if(intent.extras.containsKey("name")) {
            name = intent.extras.getString("name")
        }
        if(intent.extras.containsKey("url")) {
            url = intent.extras.getString("url")
        }
        if(intent.extras.containsKey("html")) {
            html = intent.extras.getString("html")
            // The wrapping happens once here, so each onResume reloads the same already-wrapped
            // string.
            html = HEAD + BODY_FIRST + html + BODY_SECOND
        }
        if(intent.extras.containsKey("isAnimationBack")) {
            isAnimationBack = intent.extras.getBoolean("isAnimationBack")
        }
        if(intent.extras.containsKey("enableZoom")) {
            enableZoom = intent.extras.getBoolean("enableZoom")
        }
        if (intent.extras.containsKey("enableSharing")) {
            enableSharing = intent.extras.getBoolean("enableSharing")
        }
        if (intent.extras.containsKey("shareContent")) {
            shareContent = intent.extras.getString("shareContent")
        }
        if (intent.extras.containsKey("sendEnabled")) {
            sendEnabled = intent.extras.getBoolean("sendEnabled")
        }
        if (intent.extras.containsKey("leadPK")) {
            leadPK = intent.extras.getLong("leadPK")
        }
        if (intent.extras.containsKey("emailMessagePK")) {
            emailMessagePK = intent.extras.getString("emailMessagePK")
        }
        if (intent.extras.containsKey("ShareItem")) {
            // The extra is expected to hold a ShareItem; any other serializable type makes this
            // cast throw.
            shareItem = intent.extras.getSerializable("ShareItem") as ShareItem
        }

        // An absent "name" extra gives an empty toolbar title.
        setActivityActionBar(findViewById<Toolbar>(AppResources.ViewIds.toolbar), name ?: "", true)
    }

    override fun onResume() {
        super.onResume()
        // The dialog stays up until onPageFinished fires, or until the mp4 branch below removes it
        // directly.
        showMainProgressDialog()
        mediaController = MediaController(this)

        //Setup webview
        wv.webChromeClient = CustomViewChromeClient()
        // The clients are installed before any load call, so the first page already goes through
        // WebClient's URL filtering.
        wv.webViewClient = WebClient()
        AppConfig.AppUtils.setupWebView(wv, enableZoom)

        // PDFs go to PdfDownloadTask with the url, user agent and content disposition, and any
        // mimetype containing "video" (such as "video/mp4") plays inline in vw. All other
        // downloads are ignored.
        wv.setDownloadListener(DownloadListener() { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (mimetype == "application/pdf") {
                PdfDownloadTask(this).execute(url, userAgent, contentDisposition)
            } else if (mimetype.contains("video")) {
                vw.setVideoURI(Uri.parse(url))
                vw.visibility = View.VISIBLE
                vw.start()
            }
        });

        mediaController.setAnchorView(vw)
        vw.setMediaController(mediaController)
        // The video view stays hidden unless a video branch shows it.
        vw.visibility = View.GONE

        //Load html or webpage
        when {
            // The branches are tried in order: a url ending in ".mp4" wins over html, and html
            // wins over a plain url. A url ending in ".mp4" plays in vw, and the WebView loads
            // nothing, so onPageFinished never fires and the dialog is removed here.
            url != null && url?.endsWith(".mp4") == true -> {
                removeMainProgressDialog()
                vw.setVideoPath(url)
                vw.visibility = View.VISIBLE
                vw.start()
            }
            html?.isNotEmpty() == true -> {
                // getBoolean returns false for a missing "disableUseWideViewPort" key, so the wide
                // viewport setting from setupWebView is kept unless the caller asks otherwise.
                wv.loadData(html, "text/html; charset=utf-8", "UTF-8")
                if (intent.extras.getBoolean("disableUseWideViewPort")) {
                    wv.settings.useWideViewPort = false
                }
            }
            else -> url?.let { wv.loadUrl(url) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // When both flags are set, only the share menu is inflated.
        if (enableSharing) {
            menuInflater.inflate(R.menu.share, menu)
        } else if (sendEnabled) {
            menuInflater.inflate(R.menu.send, menu);
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        ViewStyler.styleMenu(this, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Share bar button
        if (item?.itemId == R.id.share) {
            sharePressed()
        }

        // Send button for Corporate content
        if (item?.itemId == R.id.send) {
            sendPressed()
        }

        if (item?.itemId == android.R.id.home) {
            if (isAnimationBack) {
                goBackAnimation()
            }
            else {
                goBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // The WebView is kept across stops, while onResume configures it again and reloads
        // the content.
        super.onStop()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the superclass tears down the activity.
        wv.destroy()
        super.onDestroy()
    }

    fun sharePressed() {

        val intent = Intent(Intent.ACTION_SEND)
        if (shareContent != null) {
            // When shareContent is null, the intent carries no MIME type.
            intent.type = shareContent
        }

        // A text content type with a known url shares the url itself. Otherwise a logged-in user
        // with a username shares a message built from that username together with a screenshot of
        // the page. With no user or no username, the chooser opens with no extras at all.
        if (shareContent == AppConfig.AppUtils.getTextContentType() && url != null) {
            intent.putExtra(Intent.EXTRA_TEXT, url)
        } else {
            val user = SessionManager.getUser()
            if (user != null) {
                user.username?.let {
                    val shareMessage = it + " would like you to see this!"
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)

                    // take a screenshot and share it
                    val bitmap = prepareData()
                    // When no image provider is available, the uri is null and EXTRA_STREAM is put
                    // as null.
                    val uri = AppConfig.AppUtils.getInstance().getImageProvider()?.getUriForBitmap(bitmap)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                }
            }
        }

        startActivity(Intent.createChooser(intent, getString(R.string.general_share)))
    }

    fun sendPressed() {

        // Confirming leads to yesPressed, which returns to the caller; declining only closes the
        // dialog.
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.general_send))
            .setMessage(getString(R.string.send_corporate_email_message))
            .setPositiveButton(getString(R.string.general_yes)) { dialog, id ->
                yesPressed()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.general_no), DismissClickListener)
            .show()

    }

    private fun yesPressed() {
        // allow user to continue to share flow
        val intent = Intent()

        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItem)
        intent.putExtras(bundle)

        // The result is set before goBack or goBackAnimation, so it is already in place when the
        // screen is left.
        setResult(Activity.RESULT_OK, intent)
        if (isAnimationBack) {
            goBackAnimation()
        }
        else {
            goBack()
        }
    }

    // A stateless singleton, so every dialog can share it.
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, p1: Int) {
            // Do nothing
        }
    }

    // When userLeadPK is null, nothing happens and no dialog is shown. Otherwise the lead is
    // fetched and the dialog is removed on any response. On success, response.data is turned into
    // a JSON string and parsed by Gson into a Contact. The callback runs only for a non-null
    // parse; failed responses and parse exceptions end silently without calling it.
    private fun getUserLead(userLeadPK: String?, callback: (Contact) -> Unit) {
        userLeadPK?.let { pk ->
            showMainProgressDialog()
            ApiClient.EventApi.getLead(pk, false, fun(response: WebAPIResponse) {
                removeMainProgressDialog()
                if (response.success) {
                    response.data?.let { dynamic ->
                        try {
                            val jsonStr = dynamic.toString()
                            Gson().fromJson(jsonStr, Contact::class.java)?.let(callback) ?: run { }
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        }
    }

    fun sendEmailMessageForLead() {
        // The flow is sendEmailCampaignAlert, then this method, then getUserLead, then
        // sendEmailMessage with the lead's typeFK. A toast shows the server's message or a generic
        // one, and the screen is left whether or not the send succeeded.
        getUserLead(leadPK.toString()) { userLead: Contact ->
            emailMessagePK?.let { emailMessagePK ->
                showMainProgressDialog()
                ApiClient.EventApi.sendEmailMessage(leadPK.toString(), userLead.typeFK.toString(), emailMessagePK, null, fun (response: WebAPIResponse) {
                    removeMainProgressDialog()
                    if (response.success) {
                        Toast.makeText(this, response.userMessage ?: getString(R.string.general_success), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, response.userMessage ?: getString(R.string.general_error), Toast.LENGTH_LONG).show()
                    }

                    if (isAnimationBack) {
                        goBackAnimation()
                    } else {
                        goBack()
                    }
                })
            }
        }
    }

    /**
     * This is required to take a screenshot of the webview and share it with other apps
     */
    fun prepareData(): Bitmap {
        // Measuring with UNSPECIFIED lets the WebView report the size it wants, and laying it out
        // at that size makes wv.draw paint the whole measured area into a bitmap of the same
        // dimensions.
        wv.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))
        wv.layout(0, 0, wv.measuredWidth, wv.measuredHeight)
        wv.isDrawingCacheEnabled = true
        wv.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(wv.measuredWidth,
            wv.measuredHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val iHeight = bitmap.height
        canvas.drawBitmap(bitmap, 0f, iHeight.toFloat(), paint)
        wv.draw(canvas)
        return bitmap
    }

    fun sendEmailCampaignAlert() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        // Only OK starts the send; CancelClickListener performs no action of its own.
        builder.setTitle(getString(R.string.rentatra_emailcampaign))
            .setMessage(getString(R.string.rentatra_singleemailconfirm))
            .setPositiveButton(getString(R.string.general_ok)) { dialog, id ->
                sendEmailMessageForLead()
            }
            .setNegativeButton(getString(R.string.general_cancel), CancelClickListener)
        builder.show()
    }

    // A link that no installed app handles is dropped instead of crashing.
    private fun startExternal(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Returns the part of an "sms:" url that follows "//", or that follows ":" when there is no "//".
     */
    fun getPhoneNumberFromSMSurl(url: String): String {
        val phoneNumber = url.substringAfter("//", url.substringAfter(":"))
        return phoneNumber
    }

    /**
     * Inner class to handle the webview client
     */
    private inner class WebClient : WebViewClient() {
        /**
         * Returning false lets the WebView load http and https itself, and returning true marks
         * the URL as consumed. Any other scheme, such as "file:" or "intent:", is swallowed
         * without opening anything.
         */
        override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {

            return when {
                url.startsWith("http:") || url.startsWith("https:") -> {
                    // Allow WebView to catch it.
                    false
                } url.startsWith("tel:") -> {
                    startExternal(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                    true
                } url.startsWith("mailto:") -> {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(url)
                    startExternal(intent)
                    true
                } url.startsWith("sms:") -> {
                    // For example, "sms:123" becomes "smsto:123" for ACTION_SENDTO.
                    val formattedUrl = "smsto:" + getPhoneNumberFromSMSurl(url)
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(formattedUrl))
                    startExternal(intent)
                    true
                } else -> {
                    // Intercepted. Stop.
                    true
                }
            }

        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // This runs for every finished page, including pages reached by navigation inside the
            // WebView.
            removeMainProgressDialog()
        }
    }

    /**
     * Inner class to handle webchrome client
     */
    private inner class CustomViewChromeClient: WebChromeClient() {
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            // The callback is kept so onHideCustomView can tell the WebView when the custom view
            // is gone.
            mCustomViewCallback = callback

            // Add the custom view to the Target View (the only one that will be shown when a custom view is ready).
            fl_target_view.addView(view)
            mCustomView = view

            //Hide the Main View & Make the Target View (with the video now) visible.
            fl_main_content.visibility = View.GONE
            fl_target_view.visibility = View.VISIBLE
            // Raising the target view makes it draw above its siblings while the custom view is
            // shown.
            fl_target_view.bringToFront()
        }

        override fun onHideCustomView() {
            // This guard makes a second hide call do nothing, so onCustomViewHidden is not sent
            // twice for one view.
            if (mCustomView == null) // Nothing to hide
                return
            mCustomView?.visibility = View.GONE

            // Remove the custom "target" view.
            fl_target_view.removeView(mCustomView)
            mCustomView = null
            fl_target_view.visibility = View.GONE
            // The WebView is told only after the view has been removed and the target container
            // hidden.
            mCustomViewCallback?.onCustomViewHidden()

            fl_main_content.visibility = View.VISIBLE
        }
    }
}
