/*
 * Gson model for one country entry. It holds the country's name, image URLs in three sizes, a
 * two-letter-style code, a zone number, its languages as CartLanguages objects and a nested
 * CartMktRegion, all read from the JSON keys named in the annotations.
 */
package com.dornera.mainSDK.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CartMarketingRegions {

    @SerializedName("CountryName")
    @Expose
    var countryName: String? = null;

    @SerializedName("ImageUrl")
    @Expose
    var imageURL: String? = null;

    @SerializedName("ImageUrlLg")
    @Expose
    var imgUrlLg: String? = null;

    @SerializedName("ImageUrlSm")
    @Expose
    var imgUrlSM: String? = null;

    @SerializedName("Code2")
    @Expose
    var code2: String? = null;

    /**
     * Zone is read as a Long and stays 0 when the JSON omits it.
     */
    @SerializedName("Zone")
    @Expose
    var zone: Long = 0;

    @SerializedName("IsJfrontAvailable")
    @Expose
    var jFrontAvailable: Boolean = false;

    /**
     * Starts as an empty list, so an entry without a Languages key still gives an empty list here.
     */
    @SerializedName("Languages")
    @Expose
    var languages: ArrayList<CartLanguages> = arrayListOf();

    @SerializedName("MarketingRegion")
    @Expose
    var mktRegion: CartMktRegion? = null;

}
