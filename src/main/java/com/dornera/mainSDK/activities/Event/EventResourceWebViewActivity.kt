/*
 * Shows an event resource page in a WebView and, when the page starts a PDF download, fetches that
 * file itself and hands it to an outside viewer. The page URL comes from the "resourceURL" extra,
 * and a progress dialog stays up until the page finishes loading. A PDF download overwrites
 * resourceURL with the download URL. attemptToDownloadPDF then either asks for storage permission,
 * which continues in onRequestPermissionsResult, or starts PdfDownloader at once. PdfDownloader
 * writes the file on a background thread, opens a chooser, and sets openedPDF so that onResume
 * closes this screen when the user comes back.
 */
package com.dornera.mainSDK.activities.Event

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.MenuItem
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMApplication
import com.dornera.mainSDK.data.MyFileProvider
import com.dornera.mainSDK.helpers.EventHelper
import com.dornera.mainSDK.utils.WebViewConfigurator
import kotlinx.android.synthetic.main.activity_event_resource_web_view.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class EventResourceWebViewActivity : SMActivity() {

    /**
     * Request code that onRequestPermissionsResult matches to send the storage permission answer
     * back into the download.
     */
    val STORAGE_PERMISSION_REQUEST = 2

    /**
     * Holds the page URL at first, then the PDF URL. Keeping it in a field lets the permission
     * callback find the URL after the system permission dialog returns.
     */
    var resourceURL: String? = null
    /**
     * Set only once the chooser has started. The next onResume then calls goBack, so returning
     * from the viewer leaves this screen.
     */
    var openedPDF = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_resource_web_view)

        setActivityActionBar(toolbar, "", true)

        intent?.let {
            // Without this extra, resourceURL stays null and the WebView loads nothing.
            if (it.extras != null && it.extras!!.containsKey("resourceURL")) {
                resourceURL = it.extras!!.getString("resourceURL")
            }
        }

        // setup webview
        WebViewConfigurator.configure(wv, true)
        wv?.webChromeClient = WebChromeClient()
        // Removes the dialog that is shown just before loadUrl at the end of onCreate.
        wv?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                removeMainProgressDialog()
            }
        }
        wv?.setDownloadListener(object : DownloadListener {
            // Only downloads with the application/pdf mime type are acted on; this listener
            // ignores every other download.
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                // if it's a pdf, we're gonna dl it manually, like savages
                if (mimetype == "application/pdf") {
                    // This dialog stays up while permission is requested. It is removed on denial,
                    // or in onPostExecute after the download.
                    showMainProgressDialog()
                    resourceURL = url
                    attemptToDownloadPDF()
                }
            }
        })

        customizeUI()

        // if our URL isn't null, GOOOOOOOOOO
        resourceURL?.let {
            showMainProgressDialog()
            wv?.loadUrl(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs on first start, but openedPDF is still false then, so nothing
        // happens.
        if (openedPDF) {
            goBack()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.`home` -> goBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            STORAGE_PERMISSION_REQUEST -> {
                // The download starts only when the first requested permission, write storage, is
                // granted; a denial or an empty result closes the progress dialog from
                // onDownloadStart.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // start the download
                    PdfDownloader().startDownload(resourceURL)
                } else {
                    removeMainProgressDialog()
                }
            }
        }
    }

    /**
     * Downloads a pdf file from the server, given the URL
     */
    private inner class PdfDownloader {

        /**
         * A null or empty URL starts no task.
         */
        fun startDownload(url: String?) {
            url?.let {
                if (it.isNotEmpty()) {
                    showMainProgressDialog()

                    // execute passes (url, file name), and doInBackground reads them back as
                    // params[0] and params[1].
                    object : AsyncTask<String, Int, Void?>() {
                        // Set on the background thread and read in onPostExecute, which AsyncTask
                        // runs on the main thread after doInBackground returns.
                        var failed = false

                        override fun doInBackground(vararg params: String): Void? {
                            try {
                                val fileUrl = params[0]
                                val fileName = params[1]

                                var directory: String
                                // Below API 23 the file goes to the public Downloads folder; from
                                // 23 on it goes to a "temp" folder in app-private storage.
                                // onPostExecute rebuilds this same path by hand.
                                if (android.os.Build.VERSION.SDK_INT < 23) {
                                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                                }
                                else {
                                    directory = File(SMApplication.context?.filesDir, "temp").path
                                }
                                File(directory).mkdirs()
                                val file = File(directory, fileName)

                                // if the file exists, we'll want to delete it
                                if (file.exists()) {
                                    file.delete()
                                }

                                try {
                                    // A failure here is only logged. FileOutputStream below then
                                    // creates the file or throws IOException, and that marks the
                                    // task failed.
                                    file.createNewFile()
                                }
                                catch (e: IOException) {
                                    e.printStackTrace()
                                }

                                val url = URL(fileUrl)
                                val urlConnection = url.openConnection() as HttpURLConnection

                                urlConnection.connect()

                                val inputStream = urlConnection.inputStream
                                val fileOutputStream = FileOutputStream(file)

                                val buffer = ByteArray(1024)
                                var total: Long = 0
                                // The first read happens before the loop. Each pass writes the
                                // chunk and then reads the next one, and -1 ends the loop.
                                var count = inputStream?.read(buffer) ?: 0
                                // contentLength is -1 when the server sends no length. The size >
                                // 0 check then skips progress and avoids dividing by zero. For
                                // example, 512,000 of 1,024,000 bytes publishes 50.
                                val size = urlConnection.contentLength

                                if (inputStream != null) {
                                    while (count != -1) {
                                        total += count.toLong()

                                        fileOutputStream.write(buffer, 0, count)

                                        // Publish the progress....
                                        if (size > 0) publishProgress((total * 100 / size).toInt())

                                        count = inputStream.read(buffer)
                                    }
                                }

                                urlConnection.disconnect()
                                fileOutputStream.flush()
                                fileOutputStream.close()
                                inputStream.close()

                            } catch (e: MalformedURLException) {
                                e.printStackTrace()
                                // A malformed URL or any I/O error sets failed, so onPostExecute
                                // opens no viewer.
                                failed = true
                            } catch (e: IOException) {
                                e.printStackTrace()
                                failed = true
                            }

                            return null
                        }


                        override fun onPreExecute() {
                            super.onPreExecute()
                        }

                        override fun onProgressUpdate(vararg values: Int?) {
                            super.onProgressUpdate(*values)
                        }

                        override fun onPostExecute(result: Void?) {
                            super.onPostExecute(result)
                            // The dialog is removed whether or not the download failed.
                            removeMainProgressDialog()
                            if (failed) return

                            var uri: Uri
                            val file: File
                            // This path must match the directory chosen in doInBackground and the
                            // "resource.pdf" name passed to execute. If one changes without the
                            // other, the viewer is handed a file that does not exist.
                            if (Build.VERSION.SDK_INT < 23) {
                                file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/resource.pdf")
                                uri = Uri.fromFile(file)
                            }
                            else {
                                file = File(SMApplication.context?.filesDir, "temp/resource.pdf")
                                // From API 23 the private file is exposed as a content URI from
                                // the file provider. FLAG_GRANT_READ_URI_PERMISSION below lets the
                                // chosen app read it.
                                uri = MyFileProvider.getUriForFile("com.jeunesseglobal.JMobile.fileprovider", file)
                            }

                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val chooser = Intent.createChooser(intent, getString(R.string.open_file))
                            try {
                                startActivity(chooser)
                                openedPDF = true
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }.execute(it, "resource.pdf")
                }
            }
        }
    }

    fun customizeUI() {
        EventHelper.setupToolbar(toolbar, this)
        EventHelper.setupBackground(ll_background)
    }

    // region utils

    /**
     * If the user has the right storage permissions, this will start the pdf download
     */
    fun attemptToDownloadPDF() {
        // Only the write permission is checked. When it is already granted, the download starts
        // without any permission dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)

        }
        else {
            PdfDownloader().startDownload(resourceURL)
        }
    }

    // endregion
}
