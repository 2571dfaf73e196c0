/*
 * Holds a YouTube video being entered and helps process it. extractVideoId pulls an ID out of a
 * pasted link, and toConstantName makes an uppercase, underscore-separated name. validateVideo
 * sends the current video to the server and reports whether it was accepted.
 */
package youtube

import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import java.net.MalformedURLException
import java.util.StringTokenizer

class YouTubeViewModel : ViewModel() {


    var videoId: String? = null
    var title: String? = null

    var video: YouTubeVideo = YouTubeVideo()
    val embedPrefix = "https://youtube.com/embed/"


    /**
     * Sends whatever video currently holds, so it must be filled in first; reports true only for a
     * successful response that also carries data.
     */
    fun validateVideo(response: (isValid: Boolean) -> Unit) {
        WebApiClient
                .addUpdateYouTubeVideo(video) { webResponse2 ->
                    if (webResponse2.success && webResponse2.data != null) {
                        response(true)
                    } else {
                        response(false)
                    }
                }
    }

    fun toConstantName(pageName: String): String {
        var text = pageName.toUpperCase()
        val regex = "[^a-zA-Z0-9]+".toRegex()
        // Each run of non-alphanumeric characters becomes one underscore, so "My page-1!" becomes
        // "MY_PAGE_1_".
        text = regex.replace(text,"_")

        return text
    }


    @Throws(MalformedURLException::class)
    fun extractVideoId(url: String): String {
        var link = url
        if (link.toLowerCase().contains("v=")) {
            var endIndex = link.indexOf("v=")
            link = link.substring(endIndex + 2, link.length)
            // Remove anything after ampersand
            if (link.contains("&")) {
                link = link.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }
        } else {
            // URL in the format youtu.be/<video_id> or youtube.com/embed/<video_id>
            if (link.toLowerCase().contains("youtu.be/") || link.toLowerCase().contains("youtube.com/embed")) {
                val tokenizer = StringTokenizer(link, "/")
                while (tokenizer.hasMoreTokens()) {
                    link = tokenizer.nextToken()
                }
            }
            // Remove anything after question mark
            val tokenizer = StringTokenizer(link, "?")
            if (tokenizer.hasMoreTokens()) {
                link = tokenizer.nextToken()
            }
        }

        return link
    }
}
