/*
 * Serializable phone entry with a type label and a checked flag that toggle() flips.
 */
package com.dornera.mainSDK.data.models.contacts

import java.io.Serializable

data class PhoneNumber(
    var type: String? = null,
    var phone: String? = null,
    var checked: Boolean = false) : Serializable {

    fun toggle() {
        checked = !checked
    }
}
