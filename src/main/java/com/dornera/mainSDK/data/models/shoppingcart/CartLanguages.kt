/*
 * Gson model of one language option; each field is filled from the JSON key in its SerializedName,
 * and missing keys keep the defaults shown.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CartLanguages {
    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    @SerializedName("Default")
    @Expose
    var defaultLang = false

    @SerializedName("ID")
    @Expose
    var id = 0

    @SerializedName("LangName")
    @Expose
    var langName: String? = null
}
