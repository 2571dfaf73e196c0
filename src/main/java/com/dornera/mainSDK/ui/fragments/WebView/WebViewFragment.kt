/*
 * Shows one of three kinds of content, picked from the fragment's arguments: a video in a
 * VideoView, an HTML string in the WebView, or a remote URL in the WebView. onCreate copies the
 * arguments into fields, and onViewCreated wires the WebView's clients and download listener
 * before choosing what to load. Menu items lead either to sharing (the URL as text, or a
 * screenshot of the page) or to a confirm dialog that fetches a contact and sends it an email
 * message. CustomViewChromeClient and onHideCustomView share customView and customViewCallback to
 * swap a fullscreen container in for the content container.
 */
package com.dornera.mainSDK.ui.fragments.WebView

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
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
import android.widget.VideoView
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.ids.ViewIds
import app.network.FileDownloadTask
import app.network.WebApiClient
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import app.ui.showFragmentErrorToast
import app.ui.showFragmentToast
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import ui.BaseActivity
import ui.BaseFragment

    // Usage: custom arguments:String
    // - name: title of the screen
    // - url: url of the content.
    // - html: html content without format
    // - enableZoom:Boolean

internal class WebViewFragment : BaseFragment() {
    /**
     * Added only around the raw "html" argument, never around "formattedHtml"; the viewport
     * width=device-width tag makes the page lay out at the screen's width.
     */
    private val headTag = "<head>\n" +
            "<meta name='viewport' content='width=device-width'>\n" +
            "<meta name='mobile-web-app-capable' content='yes'>\n" +
            "</head>\n"
    /**
     * Together with bodyEnd this wraps raw HTML in a padded div, so the page's content gets a 1em
     * margin.
     */
    private val bodyStart = "<body>\n<div style='padding:1em;'>"
    private val bodyEnd = "</div>\n</body>\n"

    /**
     * Plays in the VideoView when it ends in ".mp4", is loaded by the WebView only when no HTML is
     * given, and is shared as text when shareContent is the text MIME type.
     */
    private var url: String? = null
    private var name: String? = null
    private var htmlContent: String? = null
    private var zoomEnabled: Boolean = false
    private var sharingEnabled: Boolean = false
    private var shareContent: String? = null
    private var sendEnabled: Boolean = false
    /**
     * Stays 0 when the argument is absent, so sendEmailCampaign would then request lead "0".
     */
    var leadPK: Long = 0
    /**
     * When null, the send flow still fetches the contact but sends nothing.
     */
    var emailMessagePK: String? = null
    /**
     * Set in onShowCustomView and told the view is hidden in onHideCustomView.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback?  = null
    /**
     * Assigned in onViewCreated; touching it before then throws.
     */
    lateinit var mediaController: MediaController
    /**
     * Non-null only while a fullscreen custom view is shown; onHideCustomView uses this as its
     * guard.
     */
    var customView: View? = null
    private var transitionName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each key is optional; an absent key leaves the field at its default.
        val args = arguments
        args?.let {
            if (it.containsKey("name")) {
                name = it.getString("name")
            }

            if (it.containsKey("url")) {
                url = it.getString("url")
            }

            // "formattedHtml" wins over "html" when both are present. Raw "<p>Hi</p>" becomes
            // headTag + "<body>\n<div style='padding:1em;'><p>Hi</p></div>\n</body>\n".
            if (it.containsKey("formattedHtml"))
                htmlContent = it.getString("formattedHtml")
            else if (it.containsKey("html")) {
                htmlContent = it.getString("html")
                htmlContent = headTag + bodyStart + htmlContent + bodyEnd
            }

            if (it.containsKey("enableZoom"))
                zoomEnabled = it.getBoolean("enableZoom")

            if (it.containsKey("enableSharing"))
                sharingEnabled = it.getBoolean("enableSharing")

            if (it.containsKey("shareContent"))
                shareContent = it.getString("shareContent")

            if (it.containsKey("sendEnabled"))
                sendEnabled = it.getBoolean("sendEnabled")

            if (it.containsKey("leadPK"))
                leadPK = it.getLong("leadPK")

            if (it.containsKey("emailMessagePK"))
                emailMessagePK = it.getString("emailMessagePK")

            if (it.containsKey("transitionName"))
                transitionName = it.getString("transitionName")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Share takes precedence; the send item appears only if sharing is off and the
        // sendCorporateEmail feature is on too.
        if (sharingEnabled) {
            inflater.inflate(R.menu.share, menu)
        } else if (sendEnabled && ThemeManager2.getFeatures().sendCorporateEmail) {
            inflater.inflate(R.menu.send, menu)
        }
    }

    //region Fragment Methods

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        // Destroyed before super so the view tree can still be searched for the WebView.
        view?.findViewById<WebView>(ViewIds.webView)?.destroy()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp()
        } else if (item.itemId == R.id.share) {
            shareContent()
        } else if (item.itemId == R.id.send) {
            onSendClicked()
        }

        // Handled items are still passed on to super, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ThemeStyler.instance.tintMenuItems(menu)

    }

    // endregion

    //region Android Life

    override fun onStop() {
        // The WebView is destroyed in onDestroyView, not onStop, so it stays usable after
        // returning from the background.
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no "name" argument the title is set to an empty string.
        setFragmentTitle(name ?: "")

        if (transitionName != null) {
            view.findViewById<WebView>(ViewIds.webView).transitionName = transitionName
        }
        // Both clients are attached before configureWebView runs and before anything is loaded, so
        // the first page already goes through them.
        view.findViewById<WebView>(ViewIds.webView)?.webChromeClient = CustomViewChromeClient()

        view.findViewById<WebView>(ViewIds.webView)?.webViewClient =  UrlHandlingWebViewClient()


        WebHelper.configureWebView(view.findViewById<WebView>(ViewIds.webView), zoomEnabled)

        // enable download files
        view.findViewById<WebView>(ViewIds.webView)?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            this.onDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }

        // The controller needs the activity, so this runs here rather than in onCreate; the video
        // view starts hidden and is shown only if a video is played.
        mediaController = MediaController(activity)
        mediaController.setAnchorView(view.findViewById<VideoView>(ViewIds.videoView))
        view.findViewById<VideoView>(ViewIds.videoView)?.setMediaController(mediaController)
        view.findViewById<VideoView>(ViewIds.videoView)?.visibility = View.GONE
        if (url != null && url!!.endsWith(".mp4")) {
            resetFragmentActionBar()
            view.findViewById<VideoView>(ViewIds.videoView)?.setVideoPath(url!!)
            view.findViewById<VideoView>(ViewIds.videoView)?.visibility = View.VISIBLE
            view.findViewById<VideoView>(ViewIds.videoView)?.start()
        } else if (htmlContent != null && htmlContent!!.isNotEmpty()) {
            // The asset base URL makes relative links and images in the HTML resolve against the
            // app's assets folder.
            view.findViewById<WebView>(ViewIds.webView)?.loadDataWithBaseURL(
                "file:///android_asset/",
                htmlContent!!,
                "text/html; charset=utf-8",
                "UTF-8",
                null)

            // Read straight from the arguments and honoured only on the HTML path, after loading
            // has been requested.
            if (arguments?.getBoolean("disableUseWideViewPort") == true) {
                view.findViewById<WebView>(ViewIds.webView)?.settings?.useWideViewPort = false
            }

        } else if (url != null) {
            view.findViewById<WebView>(ViewIds.webView)?.loadUrl(url!!)
        }
    }

//endregion

    //region Private Methods
    private fun onDownload(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String, contentLength: Long) {
        // Only PDFs are downloaded, through FileDownloadTask; a MIME type containing "video" plays
        // in place; any other type is ignored. The cast throws if the host activity is not a
        // BaseActivity.
        if (mimetype == "application/pdf") {
            activity?.let {
                FileDownloadTask(it as BaseActivity).execute(url, userAgent, contentDisposition)
            }
        } else if (mimetype.contains("video")) {
            view?.findViewById<VideoView>(ViewIds.videoView)?.setVideoURI(Uri.parse(url))
            view?.findViewById<VideoView>(ViewIds.videoView)?.visibility = View.VISIBLE
            view?.findViewById<VideoView>(ViewIds.videoView)?.start()
        }
    }

    //endregion

    //region Email Campaign Methods
    private fun onConfirmEmail(di: DialogInterface, i: Int) {
        sendEmailCampaign()
    }

    private fun onCancelEmail(di: DialogInterface, i: Int) {
        // do nothing
    }

    /**
     * The callback runs only for a non-null leadPK and a successful response whose data parses as
     * a Contact. The data is turned back into a string and parsed by Gson; a parse exception is
     * swallowed, so on failure nothing is reported.
     */
    private fun fetchContact(leadPK: String?, callback: (contact: Contact) -> Unit) {
        if (leadPK != null) {
            clearFragmentSubtitle()
             WebApiClient.instance.getUserLead(leadPK, false) { response ->
                 resetFragmentActionBar()
                 if (response.success) {
                     val gson = Gson()
                    try {
                        response.data?.let {
                            gson.fromJson(it.toString(), Contact::class.java)?.let { contact ->
                                callback(contact)
                            }
                        }
                    } catch (ex : Exception) { }
                 }
             }

        }
    }

    /**
     * Nothing is sent until the user confirms: OK leads to sendEmailCampaign, and Cancel just
     * closes the dialog.
     */
    fun showEmailConfirmDialog() {
        val builder = AlertDialog.Builder(activity, com.jeunesseglobal.JMobile.R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.rentatra_emailcampaign))
        builder.setMessage(getString(R.string.rentatra_singleemailconfirm))
        builder.setPositiveButton(getString(R.string.general_ok)) {di, i -> this.onConfirmEmail(di, i) }
        builder.setNegativeButton(getString(R.string.general_cancel)) { di, i -> this.onCancelEmail(di, i) }
        builder.show()
    }

    /**
     * leadPK is a Long converted to a string, so fetchContact's null check never stops this call;
     * the contact's typeFK goes with the request, and the result is handled by
     * EmailSendResultCallback.
     */
    fun sendEmailCampaign() {
        fetchContact(this.leadPK.toString()) { contact ->
            emailMessagePK?.let {
                clearFragmentSubtitle()
                WebApiClient.instance.sendEmailMessageToContact(
                    this.leadPK.toString(), contact.typeFK.toString(),
                    it, null, EmailSendResultCallback())
            }
        }
    }

    fun onSendClicked() {
        showEmailConfirmDialog()
    }

    //endregion
    //region Child Classes
    private inner class UrlHandlingWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning false lets the WebView load http and https pages itself; every other
            // scheme returns true below, so it is never loaded in the page.
            if(url.startsWith("http:") || url.startsWith("https:") ) {
                    return false
            }

            // Otherwise allow the OS to handle it
            if (url.startsWith("tel:")) {
                // tel, mailto and sms links go to outside apps; any other non-web scheme is
                // dropped.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                startExternal(intent)
            } else if (url.startsWith("mailto:")) {
                var intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(url)
                startExternal(intent)
            } else if (url.startsWith("sms:")) {
                var intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("smsto:${stripScheme(url)}")
                startExternal(intent)
            }

            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            resetFragmentActionBar()
        }
    }

    private inner class CustomViewChromeClient : WebChromeClient() {

        /**
         * Stores the callback, moves the supplied view into the fullscreen container and hides the
         * normal content until onHideCustomView reverses it.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            customViewCallback = callback
            view?.let {
                requireView().findViewById<FrameLayout>(ViewIds.fullscreenContainer)?.addView(view)
                customView = view
                requireView().findViewById<FrameLayout>(ViewIds.contentContainer)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.fullscreenContainer)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.fullscreenContainer)!!.bringToFront()
            }
        }

        /**
         * Returns early when nothing is shown; otherwise it removes the view, then notifies the
         * callback, then restores the content container.
         */
        override fun onHideCustomView() {
            if (customView == null)
                return

            customView?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(ViewIds.fullscreenContainer)!!.removeView(customView)
            customView = null

            requireView().findViewById<FrameLayout>(ViewIds.fullscreenContainer)!!.visibility = View.GONE
            customViewCallback?.onCustomViewHidden()
            requireView().findViewById<FrameLayout>(ViewIds.contentContainer)!!.visibility = View.VISIBLE
        }
    }

    // A link that no installed app handles is dropped instead of crashing.
    private fun startExternal(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun stripScheme(url: String): String {
        // Text after the first "//" when there is one, otherwise text after the first colon; with
        // neither, substringAfter returns the whole string.
        val start = url.indexOf("//")
        return if (start >= 0) url.substring(start + 2, url.length) else url.substringAfter(":")
    }

    fun captureWebView(): Bitmap {
        // Measuring with UNSPECIFIED specs gives the WebView its full content size rather than the
        // screen size, so the bitmap covers the whole page; for 1080 by 5000 pixels ARGB_8888
        // takes 1080 × 5000 × 4 = 21.6 MB. The !! calls throw if the fragment has no view.
        view?.findViewById<WebView>(ViewIds.webView)?.measure(
            View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED))
        view?.findViewById<WebView>(ViewIds.webView)?.layout(0, 0,view?.findViewById<WebView>(ViewIds.webView)?.measuredWidth!!,
            view?.findViewById<WebView>(ViewIds.webView)?.measuredHeight!!
        )
        view?.findViewById<WebView>(ViewIds.webView)?.isDrawingCacheEnabled = true
        view?.findViewById<WebView>(ViewIds.webView)?.buildDrawingCache()
        val bm = Bitmap.createBitmap(view?.findViewById<WebView>(ViewIds.webView)?.measuredWidth!!,
            view?.findViewById<WebView>(ViewIds.webView)?.measuredHeight!!,
            Bitmap.Config.ARGB_8888
        )
        val bigcanvas = Canvas(bm)
        val paint = Paint()
        val iHeight = bm.height
        bigcanvas.drawBitmap(bm, 0F, iHeight.toFloat(), paint)
        view?.findViewById<WebView>(ViewIds.webView)?.draw(bigcanvas)

        return bm
    }

    fun shareContent() {
        // The intent's type is whatever the "shareContent" argument holds, and it stays unset when
        // that argument is absent.
        var sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND

        if (shareContent != null) {
            sendIntent.type = shareContent
        }

        // The URL goes as plain text only when the type is the text MIME type and a url exists;
        // otherwise the page is captured, saved to a URI and sent as a stream with a message,
        // which becomes " would like you to see this!" when no user is signed in.
        if (shareContent == WebHelper.getTextMimeType() && url != null) {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url!!)
        } else {
            val currentUser = UserSessionManager.instance.getCurrentUser()
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, (currentUser?.username ?: "") + " would like you to see this!")
            val bitmap = captureWebView()
            var temp = WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(bitmap)
            sendIntent.putExtra(Intent.EXTRA_STREAM, temp)
        }

        startActivity(Intent.createChooser(sendIntent, getString(R.string.general_share)))
    }

    private inner class EmailSendResultCallback : Function1<WebAPIResponse, Unit> {
        /**
         * Shows the server's userMessage, or a default on success, and leaves the screen whether
         * the send succeeded or failed.
         */
        override fun invoke(response: WebAPIResponse) {
            resetFragmentActionBar()
            if (response.success) {
                showFragmentToast(response.userMessage ?: getString(R.string.general_success))
            } else {
                showFragmentErrorToast(response.userMessage)
            }

            navigateUp()
        }
    }

    //endregion

    companion object
}
