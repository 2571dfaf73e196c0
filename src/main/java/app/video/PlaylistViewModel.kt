/*
 * Keeps a video playlist as an ordered list of keys and resolves those keys against the full video
 * list fetched from the server. The resolved list is published through videosLiveData.
 * loadPlaylist parses the stored JSON and then starts the fetch, and every fetch result, good or
 * bad, rebuilds the resolved list in key order. Adds, removals and reorders change both lists, and
 * adds and removals also send the playlist to the server.
 */
package app.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ThemeManager2
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.VideoPlaylist

class PlaylistViewModel : ViewModel() {

    private var playlist = VideoPlaylist()
    private val playlistVideos = arrayListOf<Video>()
    private var videos = arrayListOf<Video>()
    val videosLiveData = MutableLiveData<ArrayList<Video>>()

    fun getVideoCount(): Int {
        return playlist.videoKeys.size
    }

    fun getPlaylistName(): String {
        return playlist.name ?: ""
    }

    /**
     * position indexes the resolved list and must be below its current size.
     */
    fun buildVideoUrl(position: Int): String {
        val video = playlistVideos[position]
        return WebHelper.buildVideoUrl(
            WebHelper.buildCultureUrl(ThemeManager2.urls.standardVideo, "${video.cultureName}"),
            "${video.videoPK}"
        )
    }

    fun isPlaylistFull(): Boolean {
        // The playlist is capped at six keys, and addVideos stops adding at this cap.
        return playlist.videoKeys.size == 6
    }

    /**
     * A null json does nothing, not even a fetch; invalid JSON keeps the current playlist but
     * still fetches.
     */
    fun loadPlaylist(json: String?) {
        json?.let {
            try {
                playlist = Gson().fromJson(it, VideoPlaylist::class.java)
            } catch (e: Exception) {
                // Keep the previous playlist
            }
            loadPlaylistFromServer()
        }
    }

    fun reloadPlaylist() {
        loadPlaylistFromServer()
    }

    private fun loadPlaylistFromServer() {
        // A failed or unparsable response keeps the earlier videos, and the rebuild runs anyway.
        WebApiClient.getVideos() { response ->
            if (response.success) {
                response.data?.let {
                    try {
                        val videoType = object : TypeToken<ArrayList<Video>>() {}.type
                        videos = Gson().fromJson(it.toString(), videoType)
                    } catch (e: Exception) {
                        // Keep the previous videos
                    }
                }
            }
            rebuildPlaylistVideos()
        }
    }

    private fun rebuildPlaylistVideos() {
        playlistVideos.clear()

        // The output follows key order, not server order. Each matching server entry is added, so
        // duplicate keys on the server give duplicate rows. An unmatched key becomes an
        // unavailable placeholder that keeps its key.
        playlist.videoKeys.forEach { videoKey ->
            var found = false
            for (video in videos) {
                if (video.videoKey == videoKey) {
                    playlistVideos.add(video)
                    found = true
                }
            }
            if (!found) {
                val unknownVideo = Video()
                unknownVideo.isAvailable = false
                unknownVideo.name = "Not available"
                unknownVideo.description =
                    "This video is not available in the current language. It will not show when sharing."
                unknownVideo.videoKey = videoKey
                playlistVideos.add(unknownVideo)
            }
        }
        playlistVideos.forEach { video ->
            println("debug video: ${video.videoKey}")
        }
        videosLiveData.value = playlistVideos
    }

    fun savePlaylist() {
        WebApiClient.addUpdateUserVideoPlaylist(playlist) { response ->
            // Nothing to do
        }
    }

    /**
     * position indexes the key list. The rebuild uses the last fetched videos, and then the
     * shorter playlist is saved.
     */
    fun removeVideoAt(position: Int) {
        playlist.videoKeys.removeAt(position)
        rebuildPlaylistVideos()
        savePlaylist()
    }

    /**
     * Sets both lists to the given order without publishing or saving; persisting it needs a
     * separate savePlaylist call.
     */
    fun setPlaylistVideos(currentVideos: ArrayList<Video>) {
        playlistVideos.clear()
        playlistVideos.addAll(currentVideos)
        playlist.videoKeys.clear()
        currentVideos.forEach { video ->
            playlist.videoKeys.add(video.videoKey ?: "")
        }
    }

    fun addVideos(dataArray: ArrayList<Video>) {
        val addVideos = arrayListOf<Video>()
        // Skips keys already present and anything past the cap. Example: with 5 keys and 3 new
        // videos, only the first is added. The lists are published and saved once, and only if
        // something was added.
        dataArray.forEach { vid ->
            var addVideo = true
            playlist.videoKeys.forEach { vidkey ->
                if (vid.videoKey.equals(vidkey)) {
                    addVideo = false
                }
            }

            if (addVideo && !isPlaylistFull()) {
                addVideos.add(vid)
                playlist.videoKeys.add(vid.videoKey ?: "")
            }
        }
        if (addVideos.isNotEmpty()) {
            playlistVideos.addAll(addVideos)
            savePlaylist()
            videosLiveData.value = playlistVideos
        }
    }
}
