/*
 * Holds a sample price read from JSON by Gson and builds its display text on demand from the
 * prefix and the price.
 */
package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName

data class SamplePrice(

    @SerializedName("Prefix")
    var prefix: String? = null,

    @SerializedName("Price")
    var price: Double = 0.0,

    @SerializedName("Suffix")
    var suffix: String? = null,

    @SerializedName("ShouldShowDecimal")
    var shouldShowDecimal: Boolean = false

) {

    //display price formatted
    var formattedPrice: String = ""
        get() {
            var formattedPrice = ""
            // A null or empty prefix adds nothing; otherwise the prefix and one space come first.
            if ((prefix ?: "").isNotEmpty()) {
                formattedPrice += "${prefix} "
            }
            // The Double is appended in its string form, so prefix "$" and price 5.0 give "$ 5.0";
            // suffix and shouldShowDecimal take no part.
            formattedPrice += price
            return formattedPrice
        }
        set(value) {
            field = value
        }
}
