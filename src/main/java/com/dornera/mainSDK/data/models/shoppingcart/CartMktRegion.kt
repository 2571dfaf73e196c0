/*
 * Gson model of a marketing region with its name, image URL, order value and key. The numeric
 * fields default to 0 when their keys are absent.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CartMktRegion {
    @SerializedName("ImgUrl")
    @Expose
    var imageURL: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Order")
    @Expose
    var order = 0

    @SerializedName("MarketingRegionPK")
    @Expose
    var regionPK: Long = 0


}
