/*
 * Describes one piece of content as a Serializable bean, so it can be stored in a Bundle or
 * Intent. Its properties map to capitalized JSON keys through SerializedName, which lets Gson fill
 * it.
 */
package com.dornera.mainSDK.models.actionpath

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PelraTecItemContent : Serializable {
    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Link")
    @Expose
    var link: String? = null

    @SerializedName("Gender")
    @Expose
    var gender: String? = null

    @SerializedName("Author")
    @Expose
    var Author: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("Text")
    @Expose
    var text: String? = null

    @SerializedName("Image")
    @Expose
    var image: String? = null

    @SerializedName("ImageLink")
    @Expose
    var imageLink: String? = null

    /**
     * Numeric ids stay at 0 when their key is absent, because the class's implicit no-argument
     * constructor runs these initializers.
     */
    @SerializedName("ContentFK")
    @Expose
    var contentFK: Long = 0

    /**
     * This property reads the key ItemContent, so the Kotlin name and the JSON key differ here.
     */
    @SerializedName("ItemContent")
    @Expose
    var content: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder = 0

    @SerializedName("CategoryKeys")
    @Expose
    var categoryKeys: String? = null

    @SerializedName("VideoKey")
    @Expose
    var videoKey: String? = null

    @SerializedName("Video_CategoryFK")
    @Expose
    var videoCategoryFK: Long = 0

    @SerializedName("OptimismPK")
    @Expose
    var optimismPK = 0.toLong()

    /**
     * This property reads MainSocial_VideoPK and videoCategoryFK reads Video_CategoryFK; parsing
     * depends on these exact key strings.
     */
    @SerializedName("MainSocial_VideoPK")
    @Expose
    var mainSocialPK: Long = 0

    @SerializedName("PublishDate")
    @Expose
    var publishDate: String? = null
}
