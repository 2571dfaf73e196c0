/*
 * Gson model of one lead order whose Products array nests LeadOrderProdcut entries.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

/**
 * Date and Total stay raw strings with no parsing here, and products starts as an empty list
 * rather than null.
 */
data class LeadOrder(
    @SerializedName("Date")
    var date: String? = null,

    @SerializedName("Order")
    var order: Long = 0,

    @SerializedName("OrderType")
    var type: String? = null,

    @SerializedName("Total")
    var total: String? = null,

    @SerializedName("Paid")
    var isPaid: Boolean = false,

    @SerializedName("Shipped")
    var isShipped: Boolean = false,

    @SerializedName("PaymentType")
    var paymentType: String? = null,

    @SerializedName("Products")
    var products: ArrayList<LeadOrderProdcut> = ArrayList()
)
