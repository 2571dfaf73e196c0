/*
 * Gson model for one language record: each field is read from the JSON key in its SerializedName,
 * and Expose keeps it when Gson is limited to exposed fields.
 */
package com.dornera.mainSDK.models.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Language {

    @SerializedName("LanguagePK")
    @Expose
    var langPK: Int = 0

    @SerializedName("LangName")
    @Expose
    var name: String? = null

    @SerializedName("BaseLangName")
    @Expose
    var baseName: String? = null

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    @SerializedName("BaseCulture")
    @Expose
    var baseCultureName: String? = null

}
