/*
 * On save it reads and trims the four fields into a Contact, checks them locally, and sends the
 * contact through WebApiClient.addUpdateUserLead. A saving flag blocks a second send while one is
 * in flight. On success it reports a stat and returns the contact parsed from the server's data,
 * or the local one when parsing gives nothing. On failure it shows the server's message or a
 * general error and leaves the form open.
 */
package com.dornera.mainSDK.ui.activities.AddUpdateLead

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import app.core.StatReporter
import app.core.ThemeStyler
import app.network.WebApiClient
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import ui.BaseActivity

/**
 * Form for a new lead: first and last name, phone and email. Save sends the lead to the server
 * and returns RESULT_OK with the saved lead as JSON under "lead".
 */
class AddUpdateLeadActivity : BaseActivity() {

    /**
     * True from the send until the callback runs; pressing Save meanwhile does nothing.
     */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_update_lead)
        supportActionBar?.title = getString(R.string.myleads_addnewlead)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up leaves without setting a result.
            android.R.id.home -> goBack()
            R.id.save -> saveLead()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty in the checks below.
     */
    private fun fieldText(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun saveLead() {
        if (saving) return
        val contact = Contact(
            firstName = fieldText(R.id.et_firstname),
            lastName = fieldText(R.id.et_lastname),
            phone1 = fieldText(R.id.et_phone),
            email = fieldText(R.id.et_email)
        )
        // The same rules as the lead edit form: a first name, and a phone number or an email.
        if (contact.firstName.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.editprofile_firstnamevalidation), Toast.LENGTH_SHORT).show()
            return
        }
        // For example, an empty phone with email "a@b" passes, while both empty stops here.
        if (contact.phone1.isNullOrEmpty() && contact.email.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.addlead_contactvalidation), Toast.LENGTH_SHORT).show()
            return
        }

        saving = true
        clearSubtitle()
        WebApiClient.addUpdateUserLead(contact) { response ->
            saving = false
            if (response.success) {
                StatReporter.reportStatWithContent("Leads_Added", 1, null, null)
                // The contact as sent is the fallback when the server returns no data.
                var saved = contact
                try {
                    response.data?.let { data ->
                        Gson().fromJson(data.toString(), Contact::class.java)?.let { saved = it }
                    }
                } catch (ex: Exception) {
                    // A parse error is only logged; the local contact is returned and the save
                    // still counts as a success.
                    ex.printStackTrace()
                }
                val result = Intent()
                result.putExtra("lead", Gson().toJson(saved))
                setResult(Activity.RESULT_OK, result)
                goBack()
            } else {
                Toast.makeText(this, response.userMessage ?: getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
