/*
 * Runs as an AsyncTask. doInBackground takes the URL, an optional user agent and a content
 * disposition, writes the download to a file and returns that file, or null. onPostExecute, back
 * on the main thread, offers the file to viewer apps through a content URI.
 */
package app.network

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.webkit.URLUtil
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a file the web view offered (url, user agent, content disposition) into the app's
 * "temp" files folder, then lets the user open it with a viewer through the app's file provider.
 */
class FileDownloadTask(private val activity: BaseActivity) : AsyncTask<String?, Int?, File?>() {

    override fun doInBackground(vararg args: String?): File? {
        val downloadUrl = args.getOrNull(0) ?: return null
        val userAgent = args.getOrNull(1)
        // The name comes from the disposition or the URL. When neither gives an extension, the PDF
        // type supplies one.
        val fileName = URLUtil.guessFileName(downloadUrl, args.getOrNull(2), "application/pdf")
        val directory = File(activity.filesDir, "temp")
        directory.mkdirs()
        val outputFile = File(directory, fileName)
        // An older file with the same name is removed before writing.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        return try {
            val connection = URL(downloadUrl).openConnection() as HttpURLConnection
            userAgent?.let { connection.setRequestProperty("User-Agent", it) }
            // use closes both streams even when the copy throws.
            connection.inputStream.use { input ->
                FileOutputStream(outputFile).use { output -> input.copyTo(output) }
            }
            connection.disconnect()
            outputFile
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(file: File?) {
        super.onPostExecute(file)
        // A failed or skipped download opens nothing.
        if (file == null) {
            return
        }
        val uri = Uri.parse("content://com.jeunesseglobal.JMobile.fileprovider/" + file.name)
        val viewIntent = Intent(Intent.ACTION_VIEW, uri)
        // This lets the chosen viewer read the file through the provider.
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(Intent.createChooser(viewIntent, activity.getString(R.string.open_file)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
