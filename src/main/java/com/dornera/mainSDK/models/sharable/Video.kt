/*
 * Holds one video entry parsed from JSON, with its key, thumbnail URL, category keys, texts,
 * culture, primary key and sort order. It is Serializable for Java serialization.
 */
package com.dornera.mainSDK.models.sharable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class Video : Serializable {
	@Expose
	@SerializedName("VideoKey")
	var videoKey: String? = null
	@Expose
	@SerializedName("ThumbnailImageURL")
	var thumbImageUrl: String? = null
	/**
	 * Read from VideoCategoryFK despite the property name, and 0 when absent.
	 */
	@Expose
	@SerializedName("VideoCategoryFK")
	var categoryPK: Long = 0
	@Expose
	@SerializedName("CategoryKeys")
	var categpryKeys = ArrayList<String>()
	@Expose
	@SerializedName("Name")
	var name: String? = null
	@Expose
	@SerializedName("Description")
	var description: String? = null
	@Expose
	@SerializedName("CultureName")
	var cultureName: String? = null
	@Expose
	@SerializedName("VideoPK")
	var videoPK: Long = 0
	@Expose
	@SerializedName("SortOrder")
	var sortOrder: Int = 0
}
