/*
 * Gson model for one line of a past order, nested inside ContactOrderHistory's Products list.
 */
package com.dornera.mainSDK.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OrderProduct : Serializable {

    @SerializedName("ProductName")
    @Expose
    private var productName: String? = null

    /**
     * Price and total stay server-formatted strings, while quantity is parsed as an Int.
     */
    @SerializedName("Price")
    @Expose
    private var price: String? = null

    @SerializedName("Quantity")
    @Expose
    private var quantity: Int = 0

    @SerializedName("Total")
    @Expose
    private var total: String? = null
}
