/*
 * Holds one training-video category record that Gson fills from JSON, and is Serializable so it
 * can be passed whole. isActive has no SerializedName, so Gson matches it by its field name.
 */
package com.dornera.mainSDK.data.models.help

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TrainingVideoCategory(
    @SerializedName("TrainingVideoCategoryPK")
    var categoryPK: Int = 0,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("TrainingVideoCategoryKey")
    var categoryKey: String? = null,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    var isActive : Boolean = true
): Serializable
