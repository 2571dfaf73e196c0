/*
 * Gson model of one product line inside LeadOrder.products.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

/**
 * Price and Total are kept as text, while Quantity is an Int that defaults to zero when absent.
 */
data class LeadOrderProdcut(
    @SerializedName("ProductImage")
    var image: String? = null,

    @SerializedName("ProductName")
    var name: String? = null,

    @SerializedName("Quantity")
    var quantity: Int = 0,

    @SerializedName("Price")
    var price: String? = null,

    @SerializedName("Total")
    var total: String? = null
)
