/*
 * Holds a postal address read from JSON through Gson's SerializedName keys, with every field
 * nullable. Its two computed getters treat null as empty, rebuild their text from the fields on
 * each read and never return null.
 */
package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName

data class SampleAddress(
    @SerializedName("Address1")
    var address1: String? = null,

    @SerializedName("Address2")
    var address2: String? = null,

    @SerializedName("Address3")
    var address3: String? = null,

    @SerializedName("City")
    var city: String? = null,

    @SerializedName("Region")
    var region: String? = null,

    @SerializedName("PostalCode")
    var postalCode: String? = null,

    @SerializedName("CountryCode")
    var countryCode: String? = null
) {
    // First non-empty address line
    var address: String = ""
        get() {
            // A line that is present but empty falls through to the next line, the same as null.
            // If all three lines are null or empty, the result is an empty string.
            var address = address1 ?: ""
            if (address.isEmpty()) {
                address = address2 ?: ""
            }
            if (address.isEmpty()) {
                address = address3 ?: ""
            }
            return address
        }

    /**
     * Example: city Austin, region TX and postal code 78701 give "Austin, TX 78701". With no
     * region, the result is "Austin, 78701".
     */
    var formattedCityRegionZip: String = ""
        get() {
            val city = this.city ?: ""
            var region = this.region ?: ""
            val postalCode = this.postalCode ?: ""

            if (region.isNotEmpty()) {
                region += " "
            }

            var output = city
            // Only add the comma if both city and either region or zip are non-empty
            if (output.isNotEmpty() && (region.isNotEmpty() || postalCode.isNotEmpty())) {
                output += ", "
            }
            output += region
            output += postalCode

            return output
        }
}
