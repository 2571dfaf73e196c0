/*
 * Loads the user's video playlists from the web API, keeps the latest list and publishes it
 * through LiveData. Every change (create, rename, delete) goes to the server and then reloads the
 * whole list, so the UI only sees server state after each round trip. Position-based methods index
 * the last loaded list, so a position must come from that same list. Opening a playlist fetches
 * all videos, filters them by the playlist's keys and reports the matches.
 */
package app.playlists

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.VideoPlaylist

class PlaylistViewModel : ViewModel() {
    private var playlists: ArrayList<VideoPlaylist> = ArrayList()
    val playlistsLiveData = MutableLiveData<ArrayList<VideoPlaylist>>()

    fun refresh() {
        loadPlaylists()
    }

    /**
     * On any failure (unsuccessful response, null data or a parse error) the emptied list is
     * published, so observers see no playlists rather than stale ones.
     */
    private fun loadPlaylists() {
        WebApiClient.getUserVideoPlaylists { response: WebAPIResponse ->
            playlists.clear()
            if (response.success) {
                val jsonData = response.data
                if (jsonData != null) {
                    try {
                        val gson = Gson()
                        val json = jsonData.toString()
                        val listType = object : TypeToken<ArrayList<VideoPlaylist>>() {
                        }.type
                        // Replaces the list object instead of filling it, so each successful load
                        // publishes a new instance.
                        playlists = gson.fromJson<ArrayList<VideoPlaylist>>(
                            json,
                            listType
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            playlistsLiveData.value = playlists
        }
    }

    /**
     * The result of the save call is not checked; the reload runs either way and publishes
     * whatever the server returns.
     */
    private fun savePlaylist(playlist: VideoPlaylist) {
        WebApiClient.addUpdateUserVideoPlaylist(playlist) {
            loadPlaylists()
        }
    }

    /**
     * Keeps the order of the playlist's keys, not the order of the videos. Example: keys [b, a]
     * and videos [a, b, c] give [b, a]. Keys with no match are dropped, and duplicate keys or
     * videos give duplicate entries. The callback runs synchronously.
     */
    private fun collectPlaylistVideos(
        playlist: VideoPlaylist, videos: ArrayList<Video>,
        callback: (ArrayList<Video>) -> Unit
    ) {
        val playlistVideos = ArrayList<Video>()
        playlist.videoKeys.map {
            videos.map {video ->
                if (video.videoKey == it) {
                    playlistVideos.add(video)
                }
            }
        }
        callback(playlistVideos)
    }

    private fun loadVideos(callback: (ArrayList<Video>) -> Unit) {
        // Parse errors are swallowed, so the callback always gets a list, empty on any failure.
        WebApiClient.getVideos { response: WebAPIResponse ->
            var videos = ArrayList<Video>()
            if (response.success) {
                val jsonData = response.data
                if (jsonData != null) {
                    try {
                        val gson = Gson()
                        val json = jsonData.toString()
                        val listType = object : TypeToken<ArrayList<Video>>() {
                        }.type
                        videos = gson.fromJson<ArrayList<Video>>(json, listType)
                    }
                    catch (e: Exception){

                    }
                }
            }
            callback(videos)
        }
    }

    /**
     * The delete call takes a list, so the single playlist is wrapped in one. An out-of-range
     * position throws before any request is made.
     */
    fun deletePlaylist(position: Int) {
        val playlist = ArrayList<VideoPlaylist>()
        playlist.add(playlists[position])
        WebApiClient.deleteUserVideoPlaylists(playlist) {
            loadPlaylists()
        }
    }

    fun renamePlaylist(position: Int, name: String) {
        val playlist = playlists[position]
        // The cached object is changed before the save, so the local list shows the new name even
        // if the save fails, until the next reload.
        playlist.name = name
        savePlaylist(playlist)
    }

    fun createPlaylist(name: String) {
        val playlist = VideoPlaylist()
        playlist.name = name
        savePlaylist(playlist)
    }

    fun getPlaylist(position: Int): VideoPlaylist {
        return playlists[position]
    }

    fun serializePlaylist(position: Int, response:(String) -> Unit) {
        // The lookup sits outside the try, so a bad position throws to the caller; if
        // serialization fails, the callback is never invoked.
        val playList = playlists[position]
        try {
            val gson = Gson()
            val json = gson.toJson(playList)
            response(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadPlaylistVideos(position: Int, response: (ArrayList<Video>, Boolean) -> Unit) {
        val playlist = playlists[position]
        // A playlist with no keys skips the network and reports an empty list with the flag true.
        // Otherwise the flag is true when none of the keys matched a fetched video.
        if (playlist.videoKeys.size > 0) {
            loadVideos { videos ->
                collectPlaylistVideos(playlist, videos) {
                    // Runs only on the fetch path, even when no videos matched.
                    WebHelper.setVideoPlaylist(playlist)
                    response(it, it.isEmpty())
                }
            }
        } else {
            response(ArrayList(), true)
        }
    }

}
