/*
 * Holds one news category as read from JSON keys such as NewsCategoryPK; the all-default
 * constructor lets Gson build it, and Serializable lets it be passed whole.
 */
package com.dornera.mainSDK.data.models.news

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsCategory(
    @SerializedName("NewsCategoryPK")
    var categoryPK: Int = 0,

    @SerializedName("NewsCategoryKey")
    var categoryKey: String? = null,

    @SerializedName("CultureName")
    var cultureName: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0
) : Serializable
