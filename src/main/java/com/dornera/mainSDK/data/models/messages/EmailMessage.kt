/*
 * Holds one email template as Gson parses it: subject, HTML body, theme and campaign references,
 * send interval in hours, sort position and a completion flag. As a java.io.Serializable object it
 * can be put whole into a Bundle or Intent extra. Categories appear both as a list, which defaults
 * to empty, and as a separate keys string, which defaults to null.
 */
package com.dornera.mainSDK.data.models.messages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmailMessage (

    @SerializedName("EmailMessagePK")
    var emailMessagePK: String? = null,

    @SerializedName("CultureName")
    var cultureName: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("Subject")
    var subject: String? = null,

    @SerializedName("HTML")
    var htmlBody: String? = null,

    @SerializedName("ThemeFK")
    var themeFK: Int = 0,

    @SerializedName("ThemeKey")
    var themeKey: String ? = null,

    @SerializedName("EmailCampaignFK")
    var emailCampaignFK: String ? = null,

    @SerializedName("IntervalHours")
    var intervalHours: Int = 0,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0,

    @SerializedName("Completed")
    var completed: Boolean = false,

    @SerializedName("Categories")
    var categories: ArrayList<String>? = ArrayList(),

    @SerializedName("CategoryKeys")
    var categoryKeys: String? = null

) : Serializable
