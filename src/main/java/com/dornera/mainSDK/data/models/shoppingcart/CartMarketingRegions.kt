/*
 * Gson model of one country entry, filled from JSON. It nests a list of CartLanguages and one
 * CartMktRegion, which Gson builds from the matching JSON array and object.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CartMarketingRegions {
    @SerializedName("Code2")
    @Expose
    var code2: String? = null

    @SerializedName("CountryName")
    @Expose
    var countryName: String? = null

    @SerializedName("ImageUrl")
    @Expose
    var imageURL: String? = null

    @SerializedName("ImageUrlLg")
    @Expose
    var imgUrlLg: String? = null

    @SerializedName("ImageUrlSm")
    @Expose
    var imgUrlSM: String? = null

    @SerializedName("IsJfrontAvailable")
    @Expose
    var jFrontAvailable = false

    /**
     * Starts as an empty list, so it holds no languages when the Languages key is absent.
     */
    @SerializedName("Languages")
    @Expose
    var languages = ArrayList<CartLanguages>()

    /**
     * Stays null when the JSON has no MarketingRegion object.
     */
    @SerializedName("MarketingRegion")
    @Expose
    var mktRegion: CartMktRegion? = null

    @SerializedName("Zone")
    @Expose
    var zone: Long = 0


}
