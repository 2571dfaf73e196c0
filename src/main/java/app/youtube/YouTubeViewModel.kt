/*
 * Loads the video list from the web API into LiveData at construction and on refresh, and lets
 * callers read or delete a video by position. Every response path publishes a list, empty on
 * failure or unparsable data, so observers receive a value after each load. Deletion updates the
 * local list without waiting for the server.
 */
package app.youtube

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo

import app.network.WebApiClient

class YouTubeViewModel : ViewModel() {

    // Stores list of YouTube videos
    private val videos = MutableLiveData<MutableList<YouTubeVideo>>()

    init {
        loadVideos()
    }

    // Fetch videos from API
    private fun loadVideos() {
        // Call API to fetch YouTube videos
        WebApiClient.getYouTubeVideos { response ->
            if (response.success) {
                // Success without data counts as an empty list.
                if (response.data == null) videos.setValue(ArrayList())
                if (response.data != null) {
                    try {
                        val gson = Gson()
                        val typeToken = object : TypeToken<MutableList<YouTubeVideo>>() {}
                        val videosList: MutableList<YouTubeVideo> = gson.fromJson(response.data.toString(), typeToken.getType())

                        videos.setValue(videosList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Fall back to an empty list
                        videos.setValue(ArrayList())
                    }
                }
            } else {
                videos.setValue(ArrayList())
            }
        }
    }

    // Delete a video by position
    fun deleteVideo(position: Int) {
        val currentList = videos.getValue()
        if (currentList != null) {
            try {
                // A bad position throws here, so no server call is made and the list stays as it
                // was.
                val video = currentList.get(position)
                // The server call's result is not used; the row is removed locally right after the
                // request is sent.
                WebApiClient.deleteYouTubeVideo(video.videoPK) { }
                currentList.removeAt(position)
                // Setting the same list instance again notifies observers of the removal.
                videos.setValue(currentList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getVideo(position: Int, response: ((YouTubeVideo) -> Unit)) {
        videos.getValue()?.let {
            try {
                // An out-of-range position is caught and the callback is skipped.
                response.invoke(it[position])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Exposes videos as LiveData
    fun getVideos(): LiveData<MutableList<YouTubeVideo>> {
        return videos
    }

    // Refresh the video list
    fun refresh() {
        loadVideos()
    }
}
