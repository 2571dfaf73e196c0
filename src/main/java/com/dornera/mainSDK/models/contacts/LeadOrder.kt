package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * This class represents an order made by the lead/contact. An order is made up
 * of a list of products.
 */
class LeadOrder {

    @SerializedName("Order")
    @Expose
    var order: Long = 0

    @SerializedName("Date")
    @Expose
    var date: String? = null

    /**
     * Kept as the string sent by the API, so totals are not parsed or summed here.
     */
    @SerializedName("Total")
    @Expose
    var total: String? = null

    @SerializedName("PaymentType")
    @Expose
    var paymentType: String? = null

    @SerializedName("OrderType")
    @Expose
    var type: String? = null

    @SerializedName("Shipped")
    @Expose
    var isShipped: Boolean = false

    @SerializedName("Paid")
    @Expose
    var isPaid: Boolean = false

    @SerializedName("Products")
    @Expose
    var products: ArrayList<LeadOrderProdcut> = ArrayList()
}
