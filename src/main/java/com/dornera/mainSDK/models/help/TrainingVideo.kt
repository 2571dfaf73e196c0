/*
 * Carries one training video's metadata as Gson reads it from JSON: identifiers, display text,
 * links to the video and its image, and category and campaign references. A video can list several
 * category keys while categoryFK holds a single numeric category.
 */
package com.dornera.mainSDK.models.help

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TrainingVideo {
    /**
     * Boxed Long, so a missing TrainingVideoPK stays null rather than 0, unlike the Int fields
     * below.
     */
    @SerializedName("TrainingVideoPK")
    @Expose
    var trainingVideoPK: Long? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("Link")
    @Expose
    var link: String? = null

    @SerializedName("ImageLink")
    @Expose
    var imageLink: String? = null

    @SerializedName("CategoryKeys")
    @Expose
    var categoyKeys = ArrayList<String>()

    @SerializedName("CategoryFK")
    @Expose
    var categoryFK: Int = 0

    @SerializedName("CampaignPK")
    @Expose
    var campaignPK: Int = 0

    @SerializedName("TrainingVideoKey")
    @Expose
    var trainingVideoKey: String? = null

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    @SerializedName("Message")
    @Expose
    var message: String? = null
}
