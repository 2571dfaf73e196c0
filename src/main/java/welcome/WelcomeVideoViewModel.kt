/*
 * Holds welcome videos and a current index; dispatchCurrent passes the video at videoIndex to a
 * callback, with a flag that says whether it is the last.
 */
package welcome

import androidx.lifecycle.ViewModel
import com.dornera.mainSDK.data.models.user.WelcomeVideo

class WelcomeVideoViewModel: ViewModel() {

    val videos: ArrayList<WelcomeVideo> = arrayListOf()

    fun setVideos(list: ArrayList<WelcomeVideo>?) {
        if (list != null) {
            videos.clear()
            videos.addAll(list)
        }
    }

    var videoIndex: Int

    init {
        videos.clear()
        videoIndex = 0
    }

    fun dispatchCurrent(response: (video: WelcomeVideo?, isLast: Boolean) -> Unit) {
        // An index past the end, including any index on an empty list where size - 1 is -1, skips
        // the callback.
        if (videoIndex <= videos.size - 1) {
            try {
                val currentVideo = videos[videoIndex]
                response(currentVideo, videoIndex == videos.size - 1)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
