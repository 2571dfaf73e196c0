/*
 * Serializable Gson model of one line of an order. Price and total are strings, and quantity is an
 * Int that defaults to 0.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OrderProduct : Serializable {
    @SerializedName("Price")
    @Expose
    private var price: String? = null

    @SerializedName("ProductName")
    @Expose
    private var productName: String? = null

    @SerializedName("Quantity")
    @Expose
    private var quantity = 0

    @SerializedName("Total")
    @Expose
    private var total: String? = null

}
