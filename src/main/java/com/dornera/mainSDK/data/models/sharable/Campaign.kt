/*
 * Holds one video entry that Gson reads from JSON, with each field mapped to its JSON key by
 * SerializedName.
 */
package com.dornera.mainSDK.data.models.sharable

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built with no arguments; id and videoCategory
 * start at -1 and sortOrder at 0. The image field is transient, so serialization skips it.
 */
data class Campaign (
    @SerializedName("MainSocial_VideoPK")
    var id: Int = -1,

    @SerializedName("Video_CategoryFK")
    var videoCategory: Int = -1,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("Link")
    var link: String? = null,

    @SerializedName("Image")
    var imageLink: String? = null,

    @SerializedName("VideoKey")
    var videoKey: String? = null,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0,

    @Transient
    var image: Bitmap? = null
)
