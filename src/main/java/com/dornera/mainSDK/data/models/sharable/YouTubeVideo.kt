/*
 * Carries one YouTube video entry decoded by Gson, with page name and page title fields alongside
 * the video's own name, description and link.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Unlike Video, the JSON keys here are VideoName and VideoDescription, which map to name and
 * description.
 */
data class YouTubeVideo(
        @SerializedName("VideoPK") var videoPK: Long = 0,
        @SerializedName("PageName") var pageName: String? = null,
        @SerializedName("PageTitle") var pageTitle: String? = null,
        @SerializedName("VideoName") var name: String? = null,
        @SerializedName("VideoDescription") var description: String? = null,
        @SerializedName("VideoLink") var link: String? = null

        ) : Serializable
