/*
 * Holds one video record decoded from JSON by Gson. Each field is bound to its JSON key by
 * @SerializedName, and every constructor field has a default, so a missing key leaves 0, null or
 * an empty list.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Video(
        @SerializedName("VideoPK") var videoPK : Long = 0,
        @SerializedName("VideoKey") var videoKey : String? = null,
        @SerializedName("CultureName") var cultureName : String? = null,
        @SerializedName("VideoCategoryFK") var categoryPK : Long = 0,
        @SerializedName("Name") var name : String? = null,
        @SerializedName("Description") var description : String? = null,
        @SerializedName("ThumbnailImageURL") var thumbImageUrl : String? = null,
        @SerializedName("VideoSourceURL") var videoSourceUrl : String? = null,
        @SerializedName("SortOrder") var sortOrder : Int = 0,
        @SerializedName("CategoryKeys") var categoryKeys : ArrayList<String> = ArrayList(),
        @SerializedName("ExpireDate") var expireDate : String? = null
) : Serializable{
    /**
     * Declared in the class body, not the constructor, so the data class's equals, hashCode, copy
     * and toString ignore it. It starts false on each new instance.
     */
    var isSelected = false
    /**
     * Starts true and, like isSelected, plays no part in equals or copy.
     */
    var isAvailable = true
}
