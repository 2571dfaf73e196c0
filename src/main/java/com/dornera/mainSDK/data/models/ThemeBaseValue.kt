/*
 * Pairs a Gson-mapped key with a string value that reads as empty, never null, when the JSON omits
 * it.
 */
package com.dornera.mainSDK.data.models

import com.google.gson.annotations.SerializedName

data class ThemeBaseValue(
    @SerializedName("Key") var key: String? = null,
    @SerializedName("Value") private var _value: String? = null
) {
    var value: String = ""
        get() {
            return _value ?: ""
        }
}
