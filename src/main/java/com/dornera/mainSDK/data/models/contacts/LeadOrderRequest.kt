/*
 * Gson-mapped triple naming an order by its string OrderID together with the contact's numeric ID
 * and type ID.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class LeadOrderRequest(
    @SerializedName("ContactID")
    var contactId: Int = 0,

    @SerializedName("ContactTypeID")
    var contactTypeId: Int = 0,

    @SerializedName("OrderID")
    var orderId: String? = null
)
