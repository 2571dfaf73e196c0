/*
 * Wraps the Videos array of a JSON response, and the list starts empty.
 */
package com.dornera.mainSDK.models.sharable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class VideoPlaylist {
	@Expose
	@SerializedName("Videos")
	var videos = ArrayList<Video>()
}
