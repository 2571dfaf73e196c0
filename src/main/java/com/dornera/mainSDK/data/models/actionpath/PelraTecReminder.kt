/*
 * Gson model for a reminder tied to a lead Contact and keyed by a string reminderPK. lead defaults
 * to a new Contact rather than null, and the JSON key AlertFK fills alertPK.
 */
package com.dornera.mainSDK.data.models.actionpath

import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.contacts.Contact

data class PelraTecReminder (
    @SerializedName("ReminderPK")
    val reminderPK: String? = null,
    @SerializedName("AlertFK")
    var alertPK: Long =0L,
    @SerializedName("Lead")
    val lead: Contact = Contact(),
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("DateToSend")
    val dateToSend: String? = null,


    )
