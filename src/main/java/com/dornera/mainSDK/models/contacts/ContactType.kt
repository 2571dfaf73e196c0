package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * This class represents a contact type and keeps track of details such
 * as status.
 */
class ContactType : Serializable {

    /**
     * Returns a boolean value for whether a contact's status
     * is active or not.
     */
    var isActive = true

    /**
     * Returns a boolean value for whether this type is deemed the default type
     */
    @SerializedName("IsDefault")
    @Expose
    var isDefault = false

    /**
     * Returns a boolean value for whether a contact's ID is shown
     */
    @SerializedName("ShowID")
    @Expose
    var showId = false

    /**
     * Returns a boolean value for whether a contact's orders are shown
     */
    @SerializedName("ShowOrders")
    @Expose
    var showOrders = false

    /**
     * Returns a boolean value for whether the contact type can be deleted
     */
    @SerializedName("CanDelete")
    @Expose
    var canDelete = false

    /**
     * Returns the culture name
     */
    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    /**
     * Returns a text key used for culture specific data
     */
    @SerializedName("TextKey")
    @Expose
    var key: String? = null

    /**
     * Returns the id of the contact type
     */
    @SerializedName("ContactTypeID")
    @Expose
    var id: Int = 0
}
