/*
 * Holds one shareable campaign entry deserialized from JSON, with an optional in-memory Bitmap
 * kept alongside the image link.
 */
package com.dornera.mainSDK.models.sharable

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Campaign {
	@Expose
	@SerializedName("Name")
	var name: String? = null
	@Expose
	@SerializedName("Description")
	var description: String? = null
	/**
	 * Stays -1 when the JSON has no MainSocial_VideoPK, and videoCategory behaves the same way.
	 */
	@Expose
	@SerializedName("MainSocial_VideoPK")
	var id = -1
	@Expose
	@SerializedName("VideoKey")
	var videoKey: String? = null
	@Expose
	@SerializedName("Video_CategoryFK")
	var videoCategory = -1
	@Expose
	@SerializedName("Link")
	var link: String? = null
	@Expose
	@SerializedName("Image")
	var imageLink: String? = null
	var image: Bitmap? = null
	@Expose
	@SerializedName("SortOrder")
	var sortOrder: Int = 0
}
