package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

@Suppress("KDocUnresolvedReference")
class ContactsGroup(name: String) : Serializable {

    //region KEYS
    /**
     * The SerializedName annotations contain
     * the JSON keys due to Proguard
     * If new attributes are added, be sure to add the key annotations
     */
    @SerializedName("GroupPK")
    @Expose
    var groupPK: Long = 0

    /**
     * Initialised from the constructor argument, but Gson may overwrite it with the JSON value or
     * null.
     */
    @SerializedName("Name")
    @Expose
    var name: String? = name

    @SerializedName("Description")
    @Expose
    var description: String? = null

    /**
     * The JSON key is "Leads" though the property is named contacts; keep the annotation when
     * renaming.
     */
    @SerializedName("Leads")
    @Expose
    var contacts: ArrayList<Contact> = ArrayList()
    //endregion KEYS

    var selected = false
}
