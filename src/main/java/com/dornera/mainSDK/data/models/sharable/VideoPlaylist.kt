/*
 * Names a playlist and carries both its video keys and its full Video objects as separate lists,
 * each empty by default.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of the videos list works because Video is Serializable too.
 */
data class VideoPlaylist(
        @SerializedName("PlaylistPK") var playlistPK : Int = 0,
        @SerializedName("Name") var name : String? = null,
        @SerializedName("VideoKeys") var videoKeys : ArrayList<String> = ArrayList(),
        @SerializedName("Videos") var videos : ArrayList<Video> = ArrayList()
) : Serializable
