/*
 * Lists, adds, edits and deletes the notes of one lead passed as a JSON "lead" argument. The notes
 * list is shared with a NoteListAdapter built at construction, which also receives this fragment
 * as its NoteActionListener for delete requests. getPelleVel loads the notes from ApiClient into
 * that list on view creation, on swipe refresh and after each successful save. The add menu item
 * and row taps both open one text dialog, which creates a note when given null and edits the
 * tapped note otherwise. Each server call is skipped when the lead or its leadPK is missing.
 */
package com.dornera.mainSDK.fragments

import android.content.Context
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.NoteListAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.LeadNote
import com.dornera.mainSDK.network.ApiClient

class PelleVelFragment : SMFragment(), NoteActionListener {

    var lead: Contact? = null
    var notes: ArrayList<LeadNote> = ArrayList()
    /**
     * The adapter holds the same list object as notes, so notes is only changed in place with
     * clear and addAll; reassigning it would leave the adapter showing the old list.
     */
    var adapter = NoteListAdapter(notes, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // Decoding happens in onCreate, so the lead is set before onViewCreated starts the first
        // load.
        args?.let {
            if (args.containsKey("lead")) {
                lead = Gson().fromJson(args.getString("lead"), Contact::class.java)
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.pellevel_title), true, true)

        // All four refresh colours are the same colour resource.
        this.view!!.findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe).setColorScheme(
                R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        this.view!!.findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe).setOnRefreshListener { getPelleVel() }

        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).adapter = adapter
        // position indexes notes directly, which matches the rows because the adapter shares the
        // list.
        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).setOnItemClickListener { _, _, position, _ ->
            notePressed(notes[position])
        }

        getPelleVel()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater?.inflate(R.menu.add_icon, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        ViewStyler.styleMenu(activity, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The add icon opens an empty dialog for a new note; handling then still reaches the home
        // check and the superclass.
        if (item?.itemId == R.id.add_icon)
            addNotePressed()

        if (item?.itemId == android.R.id.home) {
            activity?.let { (it as MainActivity).popBack() }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Deletes the given note of the lead; the response is ignored.
     */
    override fun deleteNote(note: LeadNote) {
        // Without a lead key, nothing is sent.
        val leadPK = lead?.leadPK ?: return

        ApiClient.deleteLeadNote(leadPK.toString(), note.notePK.toString(), { _ -> })
    }

    fun addNotePressed() {
        showDialog(null)
    }

    fun notePressed(note: LeadNote) {
        showDialog(note)
    }

    fun getPelleVel() {
        val leadPK = lead?.leadPK ?: return

        // The progress dialog is shown before the request and is removed first in the callback,
        // whatever the result.
        activity?.let { (it as SMActivity).showMainProgressDialog() }

        ApiClient.loadNotes(leadPK.toString(), {
            activity?.let { (it as SMActivity).removeMainProgressDialog() }
            view?.findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)?.isRefreshing = false
            // The list is cleared before success is checked, so a failed load leaves the list
            // empty.
            notes.clear()
            if (it.success) {
                it.data?.let {
                    // data is turned back into its JSON text and decoded as a list of LeadNote; a
                    // null result adds nothing.
                    val newNotes: List<LeadNote>? = Gson().fromJson(it.toString(), object : TypeToken<ArrayList<LeadNote>>() {}.type)
                    newNotes?.let { notes.addAll(it) }
                }
            }
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Sends the lead key with the note's notePK and text; on success the whole list is reloaded
     * from the server, otherwise a toast shows the server's userMessage or a generic error.
     */
    fun addUpdateLeadNote(note: LeadNote) {
        val leadPK = lead?.leadPK ?: return

        ApiClient.addOrUpdateNote(leadPK.toString(), note.notePK,
                note.note, {
            if (it.success)
                getPelleVel()
            else
                Toast.makeText(activity, it.userMessage ?: getString(R.string.general_error),
                        Toast.LENGTH_SHORT).show()
        })
    }

    fun showDialog(c: LeadNote?) {
        val context: Context = activity!!
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leadnotedetail_title))

        // Set up the input
        val input = EditText(activity)

        input.setSingleLine(false)
        input.lines = 6
        input.gravity = Gravity.TOP or Gravity.LEFT
        input.isHorizontalScrollBarEnabled = false
        input.setPadding(24, 24, 24, 24)
        builder.setView(input)

        // For an edit the dialog starts with the current text; for a new note it starts empty.
        c?.note?.let { input.setText(c.note) }

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            if (input.text.toString() != null && input.text.toString().isNotEmpty()) {
                if (c == null) {
                    addUpdateLeadNote(LeadNote(input.text.toString()))
                } else {
                    c.note = input.text.toString()
                    addUpdateLeadNote(c)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Hides the keyboard before dismissing, since the dialog asks for it to stay visible.
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, _ ->
            val imm = (activity as SMActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(input.windowToken, 0)

            dialog.dismiss()
        }

        val dialog = builder.create()
        // Opens the soft keyboard together with the dialog.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }
}
