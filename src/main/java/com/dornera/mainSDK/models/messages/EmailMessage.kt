/*
 * Holds one email message in the form Gson reads and writes. Each field carries @Expose and an
 * @SerializedName that maps it to a capitalized JSON key. The class is Serializable, so a whole
 * message can go through Java serialization.
 */
package com.dornera.mainSDK.models.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EmailMessage: Serializable {

    @SerializedName("EmailMessagePK")
    @Expose
    var emailMessagePK: String? = null
    @SerializedName("EmailCampaignFK")
    @Expose
    var emailCampaignFK: String? = null
    @SerializedName("Name")
    @Expose
    var name: String? = null
    @SerializedName("Description")
    @Expose
    var description: String? = null
    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0
    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null
    @SerializedName("Subject")
    @Expose
    var subject: String? = null
    /**
     * The JSON key is "HTML", not the property name, so renaming this property leaves the JSON
     * unchanged.
     */
    @SerializedName("HTML")
    @Expose
    var htmlBody: String? = null
    @SerializedName("ThemeFK")
    @Expose
    var themeFK: Int = 0
    @SerializedName("ThemeKey")
    @Expose
    var themeKey: String? = null
    @SerializedName("IntervalHours")
    @Expose
    var intervalHours: Int = 0
    @SerializedName("CategoryKeys")
    @Expose
    var categoryKeys: String? = null
    /**
     * Starts as an empty list, but the type stays nullable, so readers should still check for
     * null.
     */
    @SerializedName("Categories")
    @Expose
    var categories: ArrayList<String>? = arrayListOf()

    @SerializedName("Completed")
    @Expose
    var completed: Boolean = false
}
