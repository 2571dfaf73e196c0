/*
 * Holds one content entry mapped from JSON by Gson, with each property bound to its key through
 * @SerializedName, and can be stored or sent with Java serialization.
 */
package com.dornera.mainSDK.data.models.actionpath

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a missing JSON key leaves 0 or null. publishDate and
 * categoryKeys stay as raw strings and are not parsed here.
 */
data class PelraTecItemContent(
    @SerializedName("ContentFK")
    var contentFK: Long = 0,
    @SerializedName("ItemContent")
    var content: String? = null,
    @SerializedName("MainSocial_VideoPK")
    var mainSocialPK: Long = 0,
    @SerializedName("VideoKey")
    var videoKey: String? = null,
    @SerializedName("Video_CategoryFK")
    var videoCategoryFK: Long = 0,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("Image")
    var image: String? = null,
    @SerializedName("Link")
    var link: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("OptimismPK")
    var optimismPK: Long = 0,
    @SerializedName("Text")
    var text: String? = null,
    @SerializedName("Author")
    var Author: String? = null,
    @SerializedName("ImageLink")
    var imageLink: String? = null,
    @SerializedName("Gender")
    var gender: String? = null,
    @SerializedName("PublishDate")
    var publishDate: String? = null,
    @SerializedName("CategoryKeys")
    var categoryKeys: String? = null
) : Serializable
