/*
 * Loads a resource URL in a WebView and, when a page starts a PDF download, downloads the file
 * itself and hands it to an external viewer. The starting URL comes from the "resourceURL" extra.
 * The download listener overwrites resourceUrl with the PDF URL, then checkPermissionAndDownload
 * either starts ResourceDownloader or requests storage permission. When permission arrives,
 * onRequestPermissionsResult resumes from the same field. DownloadTask writes the file in the
 * background, then opens it through a chooser and sets finishOnResume, so returning to this screen
 * navigates back.
 */
package com.dornera.mainSDK.ui.activities.Event.EventResourceWebView

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.core.ThemeManager
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import ui.BaseActivity

class EventResourceWebViewActivity : BaseActivity() {

    /**
     * This first holds the page URL and is replaced by the PDF URL on a download; the permission
     * callback depends on it still holding that URL.
     */
    private var resourceUrl: String? = null
    /**
     * This is set only after the viewer chooser is launched; onResume then leaves this screen.
     */
    private var finishOnResume = false
    /**
     * Results with any other request code are ignored in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_resource_web_view)

        val intent = getIntent()
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // Without this extra, resourceUrl stays null and no page is loaded.
            if (extras!!.containsKey("resourceURL")) {
                this.resourceUrl = extras.getString("resourceURL")
            }
        }
        // The !! means the layout must contain the wv view, or onCreate throws.
        WebViewConfigurator.configure(findViewCached<WebView>(ViewIds.wv)!!, true)

        findViewCached<WebView>(ViewIds.wv)?.setWebChromeClient(WebChromeClient())
        findViewCached<WebView>(ViewIds.wv)?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resetActionBarIfAble()
            }
        })
        findViewCached<WebView>(ViewIds.wv)?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (mimetype == "application/pdf") {
                clearActionBarSubtitle()
                resourceUrl = url
                checkPermissionAndDownload()
            }
        }

        setupToolbar()
        if (resourceUrl != null) {
            clearActionBarSubtitle()
            findViewCached<WebView>(ViewIds.wv)?.loadUrl(resourceUrl!!)
        }
    }
    fun checkPermissionAndDownload() {
        // Only the write permission is checked; when it is granted, the download starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                permissionRequestCode
            )
            // The download then continues from onRequestPermissionsResult, using whatever
            // resourceUrl holds at that time.
            return
        }
        ResourceDownloader().startDownload(resourceUrl);
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result decides, which is the write permission because it comes first
            // in the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ResourceDownloader().startDownload(resourceUrl)
            }
        }
    }
    inner class ResourceDownloader() {

        fun startDownload(url: String?) {
            // A null or empty URL is dropped silently, and the action bar is left as it is.
            if (url.isNullOrEmpty()) {
                return
            }
            clearActionBarSubtitle()
            // The output name is fixed, so each download replaces the previous file; onPostExecute
            // rebuilds the same path from this name.
            DownloadTask(this@EventResourceWebViewActivity).execute(url, "resource.pdf")
        }
        inner class DownloadTask(private val activity: EventResourceWebViewActivity?) :
            AsyncTask<String?, Int?, Void?>() {
            /**
             * Any URL or I/O error in doInBackground sets this flag, and onPostExecute then skips
             * opening the file.
             */
            private var failed = false
            override fun doInBackground(vararg arg0: String?): Void? {
                val downloadUrl = arg0[0]
                val outputFileName = arg0[1]

                // Below API 23 the file goes to the public Downloads folder, and from API 23 on to
                // "temp" under the app's filesDir. This must match the path rebuilt in
                // onPostExecute.
                val directoryPath: String =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    ).toString() else File(SMApplication.context?.filesDir, "temp").path

                val outputFile = File(directoryPath, outputFileName)
                outputFile.parentFile?.mkdirs()
                // Any old file is removed so the new download starts empty.
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                try {
                    // A failure here is only logged; FileOutputStream later creates or truncates
                    // the file, or throws an IOException that sets failed.
                    val newFile = outputFile.createNewFile()
                } catch (ioex: IOException) {
                    ioex.printStackTrace()
                }

                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null
                try {
                    val url = URL(downloadUrl)
                    val c = url.openConnection() as HttpURLConnection
                    c.connect()
                    inputStream = c.inputStream
                    fos = FileOutputStream(outputFile)

                    val buffer = ByteArray(1024)
                    var len = inputStream.read(buffer)
                    val fullSize = c.contentLength
                    var total: Long = 0

                    while (len != -1) {
                        total += len.toLong()
                        fos.write(buffer, 0, len)

                        // contentLength is -1 when the size is unknown, so progress is sent only
                        // when it is known. For example, with fullSize 2048, after 1024 bytes this
                        // sends 1024*100/2048 = 50. The Long total keeps the multiplication from
                        // overflowing.
                        if (fullSize > 0) {
                            publishProgress((total * 100 / fullSize).toInt())
                        }
                        len = inputStream.read(buffer)
                    }

                    // When an exception is thrown, these close calls are skipped.
                    c.disconnect()
                    fos.flush()
                    fos.close()
                    inputStream.close()
                } catch (mfex: MalformedURLException) {
                    mfex.printStackTrace()
                    failed = true
                } catch (ioex: IOException) {
                    ioex.printStackTrace()
                    failed = true
                }
                return null
            }

            @SuppressLint("StaticFieldLeak")
            override fun onPostExecute(v: Void?) {
                super.onPostExecute(v)
                activity?.resetActionBarIfAble()
                // After a failure, only the action bar is reset and no viewer is opened.
                if (failed) return

                var photoUri: Uri? = null
                // This path must equal the doInBackground directory plus "resource.pdf".
                val fileToAttach =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        ).toString() + "/resource.pdf"
                    ) else File(SMApplication.context?.filesDir, "temp/resource.pdf")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    photoUri = Uri.fromFile(fileToAttach)
                } else {
                    // From API 23 the file is shared through the app's file provider
                    photoUri =
                        Uri.parse("content://com.jeunesseglobal.JMobile.fileprovider/" + fileToAttach.name)
                }

                // The read-URI grant lets the chosen app open the content URI, and NEW_TASK starts
                // it in its own task.
                val newIntent = Intent(Intent.ACTION_VIEW, photoUri)
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooserIntent = Intent.createChooser(newIntent, activity?.getString(R.string.open_file))
                try {
                    activity?.startActivity(chooserIntent)
                    // The flag is set only when the chooser starts without an
                    // ActivityNotFoundException.
                    activity?.setFinishOnResume(true)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }

            override fun onProgressUpdate(vararg progress: Int?) {
                // Progress values only reach the superclass; nothing is shown.
                super.onProgressUpdate(*progress)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) navigateBack()
        return super.onOptionsItemSelected(item)
    }

    fun setupToolbar() {
        val tm = ThemeManager.instance
        tm.applyActionBarStyle(this)
        tm.styleStandardBackground(findViewCached<LinearLayout>(ViewIds.mainLayout))
    }

    override fun onResume() {
        super.onResume()
        // After the viewer has been opened, coming back here returns to the previous screen.
        if(this.finishOnResume) {
            navigateBack()
        }
    }

    // --- Caching Helper ---
    private val viewCache = mutableMapOf<Int, View>()
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        return (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as T?
    }
    /**
     * DownloadTask calls this after it launches the viewer chooser.
     */
    fun setFinishOnResume(b: Boolean) {
        this.finishOnResume = b
    }
}
