/*
 * Adapts a lead's notes to a ListView, binding the text, a formatted date and a delete link into
 * reused rows, each styled through ThemeStyler.
 */
package app.pellevel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.LeadNote

/**
 * Backs the list of a lead's notes: each row shows the note, the date it was entered and a delete
 * link, which hands the row position to the removal listener.
 */
class NoteAdapter(
    private val notes: ArrayList<LeadNote>,
    private val listener: NoteRemovalListener
) : BaseAdapter() {

    /** Contents are replaced in place. */
    fun setNotes(newNotes: ArrayList<LeadNote>) {
        notes.clear()
        notes.addAll(newNotes)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = notes.size

    override fun getItem(position: Int): LeadNote = notes[position]

    /**
     * The note's key serves as the stable row id.
     */
    override fun getItemId(position: Int): Long = notes[position].notePK

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused, so every field is set again.
        val view = convertView
            ?: LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_lead_note, parent, false)
        val note = getItem(position)

        val noteText = view.findViewById<TextView>(R.id.tv_note)
        noteText.text = note.note ?: ""
        ThemeStyler.applyStandardTextColor(noteText)

        val dateText = view.findViewById<TextView>(R.id.tv_date)
        // A date that formatIsoDateTimeLocal returns null for shows as empty text.
        dateText.text = DateUtils.formatIsoDateTimeLocal(note.dateCreated) ?: ""
        ThemeStyler.applyStandardTextLight(dateText)

        val deleteText = view.findViewById<TextView>(R.id.tv_delete)
        ThemeStyler.applyLinkColor(deleteText)
        // The listener is set on every bind, so a recycled row reports the position it now shows.
        deleteText.setOnClickListener { listener.onNoteRemoved(position) }
        return view
    }
}
