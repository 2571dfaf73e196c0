/*
 * Lists a lead's notes and lets the user add, edit and remove them. onViewCreated binds a ListView
 * to a NoteAdapter, loads the lead named by the optional "lead" string argument and observes the
 * notes. Each non-null emission is copied into a new ArrayList before updateNotes stops the
 * spinner and hands the copy to the adapter. The add icon and a list tap open the same text
 * dialog, where index -1 means a new note and a list position means an existing one. Removals come
 * back from the adapter through onNoteRemoved.
 */
package com.dornera.mainSDK.ui.fragments.PelleVel

import android.content.Context
import android.os.Bundle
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
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.LeadNote
import app.core.ThemeStyler
import app.ui.navigateUp
import app.ui.showFragmentErrorToast
import app.ids.ViewIds
import app.pellevel.PelleVelViewModel
import app.pellevel.NoteAdapter
import app.pellevel.NoteRemovalListener
import ui.BaseActivity
import ui.BaseFragment

class PelleVelFragment : BaseFragment(), NoteRemovalListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the add icon, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.add_icon, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_notes, container, false)
    }

    private lateinit var pelleVelViewModel: PelleVelViewModel
    /**
     * Built at construction with an empty list and this fragment as its removal listener; its
     * contents arrive later through setNotes.
     */
    private var adapter = NoteAdapter(ArrayList(), this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pelleVelViewModel = ViewModelProviders.of(this).get(PelleVelViewModel::class.java)
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background
        )
        // The gesture shows the spinner itself, and updateNotes clears it on the next emission.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener { pelleVelViewModel.reloadNotes() }
        view.findViewById<ListView>(ViewIds.listView)?.adapter = adapter
        // The clicked position is used directly as the note index, so list order and view-model
        // indexes must match.
        view.findViewById<ListView>(ViewIds.listView)?.setOnItemClickListener { _, _, i, _ -> showEditNoteDialog(i) }
        arguments?.let {
            if (it.containsKey("lead")) {
                // Bundle.getString yields null if the value is not a String, and loadLead then
                // receives null.
                pelleVelViewModel.loadLead(it.getString("lead"))
            }
        }
        pelleVelViewModel.getNotes().observe(this, Observer<List<LeadNote>> { notes ->
            notes?.let {
                // The copy is needed because updateNotes takes an ArrayList, while the LiveData
                // supplies a List.
                val updatedList = ArrayList<LeadNote>()
                updatedList.addAll(it)
                updateNotes(updatedList)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // There is no early return, so the home check and super still run for every item.
            R.id.add_icon -> showAddNoteDialog();
        }
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Re-themes the menu each time it is prepared, after super has run.
        ThemeStyler.instance.applyMenuTheme(activity, menu)
    }

    private fun updateNotes(updatedList: ArrayList<LeadNote>) {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
        adapter.setNotes(updatedList)
    }

    private fun showEditNoteDialog(index: Int) {
        showNoteDialog(index)
    }

    private fun showAddNoteDialog() {
        // Index -1 is passed on to both getNoteText and saveNote to mark a new note.
        showNoteDialog(-1)
    }

    private fun showMessage(message: String) {
        showFragmentErrorToast(this, message)
    }

    private fun showNoteDialog(index: Int) {
        activity?.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.leadnotedetail_title))
            val input = EditText(activity)
            input.setSingleLine(false)
            input.setLines(6)
            input.setGravity(Gravity.TOP or Gravity.LEFT)
            input.setHorizontalScrollBarEnabled(false)
            val padding = 24;
            input.setPadding(padding, padding, padding, padding)
            builder.setView(input)
            // The box is prefilled with whatever the view model returns for this index.
            input.setText(pelleVelViewModel.getNoteText(index))
            builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                if (input.text.toString().isNotEmpty()) {
                    pelleVelViewModel.saveNote(index, input.text?.toString(), {
                        showMessage(it)
                    })
                }
            }
            builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, _ ->
                val imm = (activity as BaseActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(input.windowToken, 0)
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.window?.apply {
                // Opens the soft keyboard together with the dialog.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
            dialog.show()
        }
    }

    override fun onNoteRemoved(index: Int) {
        // The adapter's index is forwarded unchanged to the view model.
        pelleVelViewModel.deleteNote(index)
    }
}
