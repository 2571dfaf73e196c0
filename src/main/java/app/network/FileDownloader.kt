/*
 * Starts one AsyncTask for each file. doInBackground streams the link to the local path in 8 KB
 * reads and publishes percentages, which onProgressUpdate writes to the file's row on the main
 * thread. onPostExecute then resets the row's views.
 */
package app.network

import android.os.AsyncTask
import android.view.View
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a Smart Cloud file from its link to its local path, showing the percentage on the
 * file's row while it runs; the row's action button comes back when it ends. A failed download
 * leaves no partial file behind.
 */
class FileDownloader {

    fun download(file: SmartCloudFile) {
        DownloadTask(file).execute()
    }

    private class DownloadTask(private val file: SmartCloudFile) : AsyncTask<Void?, Int?, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            // Without a link or a local path, the task ends at once with false.
            val link = file.link ?: return false
            val localPath = file.localPath ?: return false
            val target = File(localPath)
            target.parentFile?.mkdirs()
            return try {
                val connection = URL(link).openConnection() as HttpURLConnection
                // contentLength is -1 when the server does not send it, and then no percentage is
                // published.
                val total = connection.contentLength
                connection.inputStream.use { input ->
                    FileOutputStream(target).use { output ->
                        val buffer = ByteArray(8192)
                        // done is a Long, so done * 100 cannot overflow for files over about 21
                        // MB.
                        var done = 0L
                        // Starting at -1 makes the first percentage, even 0, get published.
                        var lastPercent = -1
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            done += count
                            if (total > 0) {
                                val percent = (done * 100 / total).toInt()
                                // Only changes are published, so about 101 updates at most reach
                                // the main thread. After 1,000,000 of 2,000,000 bytes it posts 50
                                // once, not on every read.
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    publishProgress(percent)
                                }
                            }
                        }
                    }
                }
                connection.disconnect()
                true
            } catch (e: IOException) {
                e.printStackTrace()
                target.delete()
                false
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // Several values may arrive at once, and only the newest is shown.
            values.lastOrNull()?.let { file.setTextProgress(it.toString()) }
        }

        override fun onPostExecute(result: Boolean) {
            // This runs after success and failure alike, and the same views change either way.
            file.pbVisibility(View.GONE)
            file.lblVisibility(View.GONE)
            file.btnVisiblity(View.VISIBLE)
        }
    }
}
