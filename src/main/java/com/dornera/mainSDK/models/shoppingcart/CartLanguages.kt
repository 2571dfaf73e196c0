/*
 * Gson model for one language entry. Each property is filled from the JSON key in its
 * @SerializedName and keeps its initial value when that key is absent.
 */
package com.dornera.mainSDK.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CartLanguages {

    @SerializedName("ID")
    @Expose
    var id: Int = 0;

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null;

    @SerializedName("LangName")
    @Expose
    var langName: String? = null;

    @SerializedName("Default")
    @Expose
    var defaultLang: Boolean = false;
}
