/*
 * Holds one lead's contact details and action path items. Gson fills it through the SerializedName
 * mappings, or callers set every field at once through the full constructor.
 */
package com.dornera.mainSDK.models.actionpath

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PelraTecInfo {
    var fullName: String? = null
        get() {
            var ret = ""
            if (firstName != null) ret += "$firstName "
            if (lastName != null) ret += lastName
            return ret
        }

    @SerializedName("LeadPK")
    @Expose
    var leadPK: Long = 0

    @SerializedName("FirstName")
    @Expose
    var firstName: String? = null

    @SerializedName("LastName")
    @Expose
    var lastName: String? = null

    @SerializedName("Phone")
    @Expose
    var phone: String? = null

    @SerializedName("Email")
    @Expose
    var email: String? = null

    @SerializedName("ActionPathItems")
    @Expose
    var actionItems = ArrayList<PelraTecPathItem>()

    /**
     * The no-argument constructor keeps the field defaults: leadPK 0 and an empty actionItems
     * list.
     */
    constructor()

    constructor(
        leadPK: Long,
        firstName: String?,
        lastName: String?,
        phone: String?,
        email: String?,
        actionItems: ArrayList<PelraTecPathItem>
    ) {
        this.leadPK = leadPK
        this.firstName = firstName
        this.lastName = lastName
        this.phone = phone
        this.email = email
        this.actionItems = actionItems
    }
}
