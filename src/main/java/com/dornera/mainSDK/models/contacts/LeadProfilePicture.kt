package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * pictureUrl is null when the response has no PictureURL key.
 */
class LeadProfilePicture {

    /**
     * Returns the file URL to the profile pic
     */
    @SerializedName("PictureURL")
    @Expose
    var pictureUrl: String? = null
}
