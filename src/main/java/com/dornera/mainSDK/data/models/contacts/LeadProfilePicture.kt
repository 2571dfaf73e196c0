/*
 * Gson model carrying a single profile picture URL.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeadProfilePicture {
    @Expose
    @SerializedName(value = "PictureURL")
    var pictureUrl: String? = null
}
