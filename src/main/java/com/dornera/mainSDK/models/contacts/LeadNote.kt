package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeadNote {

    /**
     * The default constructor used when creating a new lead note
     */
    constructor(note: String?) {
        // Only the note text is set here; the keys and date stay 0 or null until filled from JSON.
        this.note = note
    }

    /**
     * Returns the PK for this note
     */
    @SerializedName("MainLead_NotesPK")
    @Expose
    var notePK: Long = 0

    /**
     * Returns a string value for the date the contact note was created
     */
    @SerializedName("DateEntered")
    @Expose
    var dateCreated: String? = null

    /**
     * Returns the FK for the lead note
     */
    @SerializedName("MainLeadFK")
    @Expose
    var mainLeadFK: Long = 0

    /**
     * Returns the dealer FK that entered the note. Not guaranteed to be the same dealer as the lead note
     * as the lead could have been transferred.
     */
    @SerializedName("EnterMainFK")
    @Expose
    var enterMainFK: Long = 0

    /**
     * Returns the note data
     */
    @SerializedName("Note")
    @Expose
    var note: String? = null
}
