/*
 * Shows the device's contacts, which come from ContactsViewModel, lets the user check some of
 * them, saves the checked ones, and then shows one status row for each contact. One screen holds
 * two lists. The pick list uses the check adapter and is fed by the view model's contacts
 * LiveData. The results list uses the status adapter and is filled only after saving. The flags
 * saving and imported drive the flow: the first Done imports, and once imported, both Done and Up
 * return the added leads instead. Contacts load only after READ_CONTACTS is granted, either right
 * away or in the permission callback.
 */
package com.dornera.mainSDK.ui.activities.LocalContacts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.contacts3.ContactCheckAdapter
import app.contacts3.ContactStatusAdapter
import app.contacts3.ContactsViewModel
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import ui.BaseActivity

/**
 * Imports contacts from the device as leads: the user searches and checks contacts, Done saves
 * each checked one as a lead and lists the outcome per contact; Done again returns RESULT_OK with
 * the added leads as JSON under "leads" (and as a list of Contact under "SelectedContacts").
 */
class LocalContactsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener or observer is registered, so the callbacks below
     * can use it.
     */
    private lateinit var contactsViewModel: ContactsViewModel
    private val checkAdapter = ContactCheckAdapter(ArrayList())
    private val statusAdapter = ContactStatusAdapter(ArrayList())
    /**
     * Set once results are shown. From then on, Done and Up return the result instead of importing
     * or leaving without one.
     */
    private var imported = false
    /**
     * True from the start of a save until its results arrive. It stops repeated Done taps from
     * starting a second save.
     */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_contacts)
        supportActionBar?.title = getString(R.string.general_contacts)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        contactsViewModel = ViewModelProviders.of(this).get(ContactsViewModel::class.java)

        val listView = findViewById<ListView>(R.id.listContacts)
        listView.adapter = checkAdapter
        // The row position goes to the view model unchanged. The rows come from the list the view
        // model publishes, so positions match that list.
        listView.setOnItemClickListener { _, _, position, _ -> contactsViewModel.toggleSelection(position) }
        findViewById<ListView>(R.id.listResults).adapter = statusAdapter

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit. The current text is passed on, or null when the Editable
                // is null.
                contactsViewModel.filterContacts(s?.toString())
            }
        })

        val selectAll = findViewById<Button>(R.id.btn_select_all)
        ThemeStyler.applyLinkButtonTheme(selectAll)
        selectAll.setOnClickListener { contactsViewModel.selectAll() }

        // A null list from the LiveData shows as an empty list. The adapter always gets its own
        // copy.
        contactsViewModel.getContacts().observe(this) { contacts ->
            checkAdapter.setContacts(ArrayList(contacts ?: ArrayList()))
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already held, contacts load at once and no request dialog is
            // shown.
            contactsViewModel.loadContacts()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CONTACTS) {
            // An empty grant array means the request was interrupted. It counts as a denial, and
            // the screen closes.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsViewModel.loadContacts()
            } else {
                goBack()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Before import, Up leaves without a result. After import, it returns the same result
            // as Done.
            android.R.id.home -> if (imported) returnAddedLeads() else goBack()
            R.id.done -> if (imported) returnAddedLeads() else importSelected()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun importSelected() {
        // Does nothing while a save is running or when getPendingCount is below 1.
        if (saving || contactsViewModel.getPendingCount() < 1) return
        saving = true
        clearSubtitle()
        // The callback may run off the main thread, so the results are posted to the UI thread
        // before any view is touched.
        contactsViewModel.saveSelectedContacts { results ->
            runOnUiThread { showResults(results) }
        }
    }

    private fun showResults(results: List<Contact>) {
        // Clearing saving and setting imported here switches the Done and Up buttons to returning
        // the result.
        saving = false
        imported = true
        statusAdapter.setContacts(ArrayList(results))
        // Hides the picker and shows the results list in its place.
        findViewById<View>(R.id.layoutPick).visibility = View.GONE
        findViewById<ListView>(R.id.listResults).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_summary).apply {
            visibility = View.VISIBLE
            // The summary string gets the success count and then the failure count from the view
            // model.
            text = getString(
                R.string.localcontacts_summary,
                contactsViewModel.getSuccessCount(),
                contactsViewModel.getFailureCount()
            )
        }
    }

    private fun returnAddedLeads() {
        val result = Intent()
        result.putExtra("leads", contactsViewModel.getAddedContactsJson())
        val added = ArrayList<Contact>()
        // Only rows whose leadPK is not 0 go into SelectedContacts. The "leads" JSON above comes
        // from the view model, not from these rows.
        for (i in 0 until statusAdapter.count) {
            val contact = statusAdapter.getItem(i)
            if (contact.leadPK != 0L) added.add(contact)
        }
        result.putExtra("SelectedContacts", added)
        setResult(Activity.RESULT_OK, result)
        goBack()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to pick out this screen's contacts request.
         */
        private const val REQUEST_CONTACTS = 71
    }
}
