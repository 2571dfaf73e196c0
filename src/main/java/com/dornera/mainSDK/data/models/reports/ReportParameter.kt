/*
 * Describes one report input from JSON, holding its type, default, picker options in values and a
 * readable label built on demand in displayName.
 */
package com.dornera.mainSDK.data.models.reports

import com.google.gson.annotations.SerializedName

data class ReportParameter(@SerializedName("parameterName")
                      var name: String? = null,
                        @SerializedName("parameterType")
                      var type: Int = 0,
                        @SerializedName("defaultValue")
                      var defaultValue: String? = null,
                           var selectedValue : String? = null,
                      var field: Any? = null,
                        @SerializedName("pickerValues")
                      var values : ArrayList<ReportParameterValue>? = null) {

    // Splits the camel-case parameter name into space-separated words
    var displayName: String? = null
    get() {
        // Inside this getter, field is displayName's own backing field, not the constructor
        // property named field; it is rebuilt from name on every read, and a null name returns the
        // last stored value.
        name?.let { v->
            field = ""
            v.toCharArray().forEachIndexed { i, c->
                if (i>0 && c.isUpperCase()){
                    // For example, "startDate" becomes "start Date"; i>0 keeps a leading capital
                    // from getting a space.
                    field += " $c"
                } else {
                    field += c.toString()
                }
            }
        }
        return field
    }
}
