/*
 * Gson-mapped, serializable category record holding a sort position, display name, description and
 * the key that entries refer to.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OptimismCategory(
        @SerializedName("SortOrder")
        var sortOrder: Int = 0,

        @SerializedName("Description")
        var description: String? = null,

        @SerializedName("Name")
        var name: String? = null,

        @SerializedName("CategoryKey")
        var categoryKey: String? = null
) : Serializable
