/*
 * Gson model of one note attached to a lead, keyed by its own ID and foreign keys.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson finds a no-arg constructor and missing keys keep these
 * values.
 */
data class LeadNote(
    @SerializedName("MainLead_NotesPK")
    var notePK: Long = 0,

    @SerializedName("MainLeadFK")
    var mainLeadFK: Long = 0,

    @SerializedName("EnterMainFK")
    var enterMainFK: Long = 0,

    @SerializedName("Note")
    var note: String? = null,

    @SerializedName("DateEntered")
    var dateCreated: String? = null)
