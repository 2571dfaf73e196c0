/*
 * Serializable Gson model of one past order. It holds the date, number, order and payment types,
 * paid and shipped flags, the total as a string, and its lines as OrderProduct. All of its fields
 * are private.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class ContactOrderHistory : Serializable {
    /**
     * Gson parses this value using the date format that the Gson instance is configured with.
     */
    @SerializedName("Date")
    @Expose
    private var orderDate: Date? = null

    @SerializedName("Order")
    @Expose
    private var orderNumber = 0

    @SerializedName("OrderType")
    @Expose
    private var orderType: String? = null

    @SerializedName("Paid")
    @Expose
    private var paid = false

    @SerializedName("PaymentType")
    @Expose
    private var paymentType: String? = null

    @SerializedName("Shipped")
    @Expose
    private var shipped = false

    @SerializedName("Total")
    @Expose
    private var total: String? = null

    /**
     * Starts empty, so an order with no Products key has no lines.
     */
    @SerializedName("Products")
    @Expose
    private val products = ArrayList<OrderProduct>()


}
