/*
 * Holds one lead and that lead's notes, and exposes the notes as LiveData for a screen to observe.
 * `loadLead` parses the lead from JSON and starts the first fetch. Every remote call depends on
 * `leadPK`, so `loadLead` has to run before the others. Saving sends an add or update and then
 * refetches the whole list. Deleting sends a remote delete and removes the note locally at once.
 * Parse errors, index errors and failed fetches are all swallowed, so nothing changes.
 */
package app.pellevel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadNote

import app.network.WebApiClient

class PelleVelViewModel : ViewModel() {

    private var lead: Contact = Contact()
    private var notesLiveData: MutableLiveData<List<LeadNote>> = MutableLiveData()

    private fun deleteNoteRemote(note : LeadNote) {
        WebApiClient.instance.deleteLeadNote(
            lead.leadPK.toString(),
            note.notePK.toString()
        ) { }
    }

    /**
     * A failed response, missing data or JSON that does not parse leaves the current list
     * untouched.
     */
    private fun fetchNotes() {
        WebApiClient.instance.getPelleVel(lead.leadPK.toString()) { response ->
            if (response.success) {
                response.data?.let { data ->
                    try {
                        val tempNotes: ArrayList<LeadNote>? = Gson().fromJson(
                            data.toString(),
                            object : TypeToken<ArrayList<LeadNote>>() {}.type
                        )
                        tempNotes?.let {
                            notesLiveData.value = it
                        }
                    } catch (_: Exception){ }
                }
            }
        }
    }

    /**
     * A position of -1 creates a new note; any other position edits that existing note. Nothing
     * happens until notes have been loaded at least once, because an empty LiveData value skips
     * the whole block.
     */
    fun saveNote(position: Int, text: String?, errorMessage: (String) -> Unit) {
        notesLiveData.value?.let {
            try {
                val note: LeadNote = if (position != -1) { it[position] } else { LeadNote() }
                note.note = text

                WebApiClient.instance.addUpdateLeadNote(
                    lead.leadPK.toString(),
                    note.notePK,
                    note.note
                ) { response ->
                    if (response.success) {
                        // On success the list is refetched from the server instead of being
                        // patched locally.
                        fetchNotes()
                    } else {
                        // Passes an empty string when the response has no user message.
                        errorMessage(response.userMessage ?: "")
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * The remote delete is sent without waiting for its result, and the empty callback ignores it.
     * The local row is removed immediately either way.
     */
    fun deleteNote(position: Int) {
        notesLiveData.value?.let {
            try {
                val note: LeadNote = it[position]
                deleteNoteRemote(note)
                (it as MutableList<LeadNote>).removeAt(position)
                // Sets the same list instance again, which notifies observers of the removal.
                notesLiveData.value = it
            } catch (_: Exception){ }
        }
    }

    /**
     * Returns an empty string for -1, for an index out of range, or for a note with no text.
     */
    fun getNoteText(position: Int): String {
        if (position == -1) return ""
        var noteText = ""
        try {
            notesLiveData.value?.let {
                it[position].note?.let { text ->
                    noteText = text
                }
            }
        } catch (_: Exception) { }
        return noteText
    }

    fun getNotes() : LiveData<List<LeadNote>> = notesLiveData
    fun reloadNotes() = fetchNotes()

    /**
     * A null or unparseable JSON string keeps the previous lead and does not fetch.
     */
    fun loadLead(leadJson: String?) {
        if (leadJson != null) {
            try {
                lead = Gson().fromJson(leadJson, Contact::class.java)
                fetchNotes()
            } catch (_: Exception) { }
        }
    }

}
