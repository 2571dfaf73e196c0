/*
 * Holds one optimism entry parsed from JSON and exposes two derived values. getText returns the
 * stored text after AppConfig.AppUtils.formatText and never returns null. getImageLinkThumbnail
 * builds a thumbnail file name from imageLink on every call instead of reading a stored value.
 */
package com.dornera.mainSDK.models.sharable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.util.ImageNames
import java.io.Serializable
import java.util.ArrayList

class Optimism : Serializable {
	@Expose
	@SerializedName("OptimismKey")
	var optimismKey: String? = null
	@Expose
	@SerializedName("PublishDate")
	var publishDate: String? = null
	/**
	 * Here it is a single string, unlike the list of keys in News and Video.
	 */
	@Expose
	@SerializedName("CategoryKeys")
	var categoryKeys: String? = null
	@Expose
	@SerializedName("Author")
	var author: String? = null
	@Expose
	@SerializedName("Optimism_Category")
	var optimism_Category: String? = null
	@Expose
	@SerializedName("Gender")
	var gender: Int = 0
	@Expose
	@SerializedName("OptimismPK")
	var optimismPK: Int = 0
	@Expose
	@SerializedName("CultureName")
	var cultureName: String? = null
	@Expose
	@SerializedName("ImageLink")
	var imageLink: String? = null
	/**
	 * Private and read only through getText, so callers get the formatted form.
	 */
	@Expose
	@SerializedName("Text")
	private var text: String? = null
	@Expose
	@SerializedName("CategoryFK")
	var categoryFK: Int = 0
	@Expose
	@SerializedName("Categories")
	var categories = ArrayList<String>()

	private var imageLinkThumbnail: String? = null

	fun setText(text: String?) {
		this.text = text
	}

	fun getText(): String {
		// A null result from formatText becomes an empty string.
		return AppConfig.AppUtils.formatText(text) ?: ""
	}

	fun setImageLinkThumbnail(imageLinkThumbnail: String?) {
		this.imageLinkThumbnail = imageLinkThumbnail
	}

	// Derived from imageLink: "<name>_thumb.<extension>", or null without an image link
	fun getImageLinkThumbnail(): String? {
		// A null link and an empty link both yield null, so no "_thumb." name is built from
		// nothing.
		if (imageLink != null && imageLink!!.isNotEmpty()) {
			val fileName = imageLink
			return ImageNames.getFileNameWithoutExtension(fileName!!) + "_thumb." + ImageNames.getFileExtension(fileName)
		}
		return null
	}
}
