/*
 * Describes one video category decoded by Gson from JSON. Each property defaults to 0 or null when
 * its key is missing.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Its PK fields are Int, whereas Video reads its VideoCategoryFK category key as Long.
 */
data class VideoCampaignCategory(
        @SerializedName("Name") var name : String? = null,
        @SerializedName("CategoryPK") var categoryPK : Int = 0,
        @SerializedName("SortOrder") var sortOrder : Int = 0,
        @SerializedName("VideoCategoryPK") var videoCategoryPK : Int = 0,
        @SerializedName("CategoryKey") var categoryKey : String? = null,
        @SerializedName("CultureName") var cultureName : String? = null,
        @SerializedName("Description") var description : String? = null
) : Serializable
