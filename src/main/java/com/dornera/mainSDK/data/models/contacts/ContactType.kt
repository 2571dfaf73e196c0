/*
 * Holds one contact type read from JSON by Gson, and it is Serializable so Java serialization can
 * write it out.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ContactType(
    @SerializedName("TextKey") var key: String? = null,
    @SerializedName("CultureName") var cultureName: String? = null,
    @SerializedName("ContactTypeID") var id: Int = 0,
    @SerializedName("ShowID") var showId: Boolean = false,
    @SerializedName("ShowOrders") var showOrders: Boolean = false,
    @SerializedName("CanDelete") var canDelete: Boolean = false,
    @SerializedName("IsDefault") var isDefault: Boolean = false
) : Serializable {
    /**
     * Because isActive is declared outside the constructor, it is left out of the generated
     * equals, hashCode, copy and toString.
     */
    var isActive = true
}
