/*
 * Holds one video campaign category from JSON with its texts, sort order, culture, key and two
 * numeric keys.
 */
package com.dornera.mainSDK.models.sharable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCampaignCategory : Serializable {
	@Expose
	@SerializedName("Name")
	var name: String? = null
	@Expose
	@SerializedName("Description")
	var description: String? = null
	@Expose
	@SerializedName("SortOrder")
	var sortOrder: Int = 0
	/**
	 * CategoryPK and VideoCategoryPK are separate JSON keys, and both stay 0 when missing.
	 */
	@Expose
	@SerializedName("CategoryPK")
	var categoryPK: Int = 0
	@Expose
	@SerializedName("VideoCategoryPK")
	var videoCategoryPK: Int = 0
	@Expose
	@SerializedName("CultureName")
	var cultureName: String? = null
	@Expose
	@SerializedName("CategoryKey")
	var categoryKey: String? = null
}
