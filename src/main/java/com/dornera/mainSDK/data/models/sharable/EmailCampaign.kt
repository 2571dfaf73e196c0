/*
 * Describes an email campaign that Gson reads from JSON, with its messages and category names. It
 * is Serializable, so Java serialization succeeds only if each EmailMessage in messages is
 * serializable too.
 */
package com.dornera.mainSDK.data.models.sharable

import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.messages.EmailMessage
import java.io.Serializable

/**
 * leadFK is the only read-only field. The campaign ID is a nullable Long, while the PK is held as
 * a String. Both lists start empty when the object is built in code.
 */
data class EmailCampaign (
    @SerializedName("LeadFK")
    val leadFK:Long = 0,

    @SerializedName(value = "EmailCampaignID")
    var emailCampaignID: Long? = null,

    @SerializedName("EmailCampaignPK")
    var emailCampaignPK: String?= null,

    @SerializedName("CultureName")
    var cultureName: String?= null,

    @SerializedName("Name")
    var name: String?= null,

    @SerializedName("Description")
    var description: String?= null,

    @SerializedName("Messages")
    var messages:ArrayList<EmailMessage> = ArrayList<EmailMessage>(),

    @SerializedName("DateStarted")
    var dateStarted: String?= null,

    @SerializedName("Categories")
    var categories: ArrayList<String> = ArrayList<String>() ,

    ): Serializable
