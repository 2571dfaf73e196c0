/*
 * Serializable Gson model of a product. The JSON fills its text, price and image fields, while
 * quantity and addedToCart are mutable local state. Its image list holds Strings and its extension
 * list holds CartProductExtension, which is also Serializable.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CartProduct : Serializable {
    /**
     * Unlike the fields around it, this has no Gson annotations and starts false.
     */
    var addedToCart = false

    @SerializedName("CurrencySymbol")
    @Expose
    var currency: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("ID")
    @Expose
    var id = 0

    @SerializedName("IsComingSoon")
    @Expose
    var isComingSoon = false

    @SerializedName("Name")
    @Expose
    var name: String? = null

    /**
     * This holds the price as a Double, next to the String forms kept in salePrice and
     * stringPrice.
     */
    @SerializedName("NumPrice")
    @Expose
    var numPrice = 0.0

    /**
     * This count has no SerializedName and starts at 0.
     */
    var quantity = 0

    @SerializedName("FullImages")
    @Expose
    var fullImages = ArrayList<String>()

    @SerializedName("ProductExtensions")
    @Expose
    var extensions = ArrayList<CartProductExtension>()

    @SerializedName("SalePrice")
    @Expose
    var salePrice: String? = null

    @SerializedName("StringPrice")
    @Expose
    var stringPrice: String? = null

    @SerializedName("ThumbImage")
    @Expose
    var thumbImage: String? = null
}
