/*
 * Holds one sample page read from JSON by Gson, each annotated property filled from the key named
 * in its @SerializedName.
 */
package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isCompanyFulfilledSamples has no annotation, so Gson matches it by its own property name.
 */
data class SamplePage(

    @SerializedName("SamplePagePK")
    var samplePagePK: Int = 0,

    @SerializedName("SamplePageKey")
    var samplePageKey: String? = null,

    @SerializedName("CultureName")
    var cultureName: String? = null,

    @SerializedName("ImageURL")
    var imageUrl: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0,

    var isCompanyFulfilledSamples: Boolean = false

) : Serializable
