/*
 * Holds one email message category, which Gson maps from capitalized JSON keys and which supports
 * Java serialization.
 */
package com.dornera.mainSDK.data.models.messages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists and absent keys stay null or
 * zero.
 */
data class EmailMessageCategory(
    @SerializedName("CategoryKey")
    var categoryKey: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("CategoryPK")
    var categoryPK: Int = 0,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    @SerializedName("Description")
    var description: String? = null
) : Serializable {
}
