/*
 * Gson model for one past order of a contact, with its date, total, number, paid and shipped
 * flags, order and payment types, and the ordered lines as OrderProduct objects. All fields are
 * private, so Gson reads and writes them by reflection.
 */
package com.dornera.mainSDK.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class ContactOrderHistory : Serializable{

    /**
     * Gson turns the Date value into a java.util.Date using the date format it was configured
     * with.
     */
    @SerializedName("Date")
    @Expose
    private var orderDate : Date? = null

    @SerializedName("Total")
    @Expose
    private var total : String? = null

    @SerializedName("Order")
    @Expose
    private var orderNumber : Int = 0

    @SerializedName("Paid")
    @Expose
    private var paid : Boolean = false

    @SerializedName("Shipped")
    @Expose
    private var shipped : Boolean = false

    @SerializedName("OrderType")
    @Expose
    private var orderType : String? = null

    @SerializedName("PaymentType")
    @Expose
    private var paymentType : String? = null

    /**
     * This is a val, so only Gson's reflective deserialization replaces this list.
     */
    @SerializedName("Products")
    @Expose
    private val products : ArrayList<OrderProduct> = arrayListOf()

}
