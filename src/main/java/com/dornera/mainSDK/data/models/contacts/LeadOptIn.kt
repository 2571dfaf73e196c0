/*
 * Gson model pairing an email subject with the HTML body from the OptOutEmailHtml key.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class LeadOptIn(
    @SerializedName("Subject")
    var subject: String? = null,

    @SerializedName("OptOutEmailHtml")
    var html: String? = null
)
