/*
 * Gson model of a product category with id, name, description and two image strings. The id
 * defaults to 0 and the strings to null when their keys are absent.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CartProductCategory {
    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("FullImage")
    @Expose
    var fullImage: String? = null

    @SerializedName("ID")
    @Expose
    var id = 0

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("ThumbImage")
    @Expose
    var thumbImage: String? = null

}
