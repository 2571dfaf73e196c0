/*
 * Holds a contact's name, phone and email as nullable Gson-mapped fields. It builds a display name
 * and initials from the two name parts on each read.
 */
package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class SampleContactInfo(
    @SerializedName("FirstName")
    var firstName: String? = null,

    @SerializedName("LastName")
    var lastName: String? = null,

    @SerializedName("Phone")
    var phone: String? = null,

    @SerializedName("Email")
    var email: String? = null
) {
    var displayName: String = ""
        get() {
            // The space is added only after a non-empty first name. So "Ann" with a null last name
            // gives "Ann", and a null first name with "Lee" gives "Lee".
            var displayName = firstName ?: ""
            if (displayName.isNotEmpty()) {
                displayName += " "
            }
            displayName += (lastName ?: "")
            return displayName
        }

    var initials: String = ""
        get() {
            var initials = ""
            // Each non-empty name adds its first character, upper-cased with the device's default
            // locale, so "ann" and "lee" give "AL".
            if (firstName != null && firstName!!.isNotEmpty()) {
                initials += firstName!!.substring(0, 1).uppercase(Locale.getDefault())
            }
            if (lastName != null && lastName!!.isNotEmpty()) {
                initials += lastName!!.substring(0, 1).uppercase(Locale.getDefault())
            }
            return initials
        }
}
