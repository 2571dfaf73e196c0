/*
 * Serializable Gson model of a title and value pair listed in CartProduct.extensions.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CartProductExtension : Serializable {
    @SerializedName("Title")
    @Expose
    var title: String? = null

    @SerializedName("Value")
    @Expose
    var value: String? = null
}
