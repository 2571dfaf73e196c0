/*
 * Shows one contact as a lead. onCreate reads the Contact from the launching intent's "Contact"
 * extra, binds the layout's views, fills in the name and a two-line address, wires the three
 * buttons and then applies theme colors. Only the Send message button acts: it passes the
 * contact's first phone to ShareIntents.sendSms, while Create and Add existing have empty
 * handlers. A result with request code 55 is read in onActivityResult, and the Up button leaves
 * through goBack. Every view field must be bound in onCreate before applyStyles or any handler
 * touches it.
 */
package com.dornera.mainSDK.ui.activities.ViewLead

import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import app.core.ThemeStyler
import app.format.ShareIntents
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import ui.BaseActivity

/**
 * Lead-info screen: shows the name and address of the contact passed in the
 * "Contact" extra, with Create, Add existing and Send message buttons.
 */
class ViewLeadActivity : BaseActivity() {

    // -- Views (populated in onCreate) --
    private lateinit var nameView: TextView
    private lateinit var emailsContainer: LinearLayout
    private lateinit var phonesContainer: LinearLayout
    private lateinit var addressLine1View: TextView
    private lateinit var addressLine2View: TextView
    private lateinit var addressRow: TableRow
    /**
     * These are nullable rather than lateinit, but onCreate dereferences both with !!, so the
     * layout must always contain them.
     */
    private var emailsSeparator: View? = null
    private var addressSeparator: View? = null
    private lateinit var createButton: Button
    private lateinit var addExistingButton: Button
    private lateinit var sendMessageButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_lead)

        setActionBarTitle(this, getString(R.string.general_info))

        // ---- Intent: contact extra ----
        val contact = intent.extras?.getSerializable("Contact") as Contact

        // ---- Bind views ----
        nameView = findViewById(R.id.txtName)
        emailsContainer = findViewById(R.id.llEmails)
        phonesContainer = findViewById(R.id.llPhones)
        addressLine1View = findViewById(R.id.txtAddress1)
        addressLine2View = findViewById(R.id.txtAddress2)
        addressSeparator = findViewById(R.id.separatorAddress)
        emailsSeparator = findViewById(R.id.separatorEmails)
        addressRow = findViewById(R.id.rowAddress1)
        val smApp = application as SMApplication

        createButton = findViewById(R.id.btnCreate)
        addExistingButton = findViewById(R.id.btnAddExisting)
        sendMessageButton = findViewById(R.id.btnSendMessage)

        // ---- Populate name ----
        val displayName = contact.displayName
            ?: getString(R.string.general_unknownname)
        // A null displayName becomes the localized unknown-name string, while an empty one is kept
        // and shows a blank name.
        nameView.text = displayName

        // ---- Emails ----
        emailsSeparator!!.visibility = View.INVISIBLE

        // ---- Address ----
        val address1 = contact.address1
        val address2 = contact.address2
        val country = contact.country
        val city = contact.city
        val state = contact.state
        if (address1.isNullOrEmpty() && address2.isNullOrEmpty() &&
            country.isNullOrEmpty() && city.isNullOrEmpty() && state.isNullOrEmpty()
        ) {
            // INVISIBLE keeps the separator's space in the layout, unlike GONE, and the address
            // text views keep whatever text the layout gives them.
            addressSeparator!!.visibility = View.INVISIBLE
        } else {
            addressLine1View.text = "$address1 $address2"
            addressLine2View.text = "$city $state $country"
        }

        // ---- Button handlers ----
        createButton.setOnClickListener { onCreateClick(it) }
        addExistingButton.setOnClickListener { onAddExistingClick(it) }
        // The lambda captures the contact read above, so the handler always sends to that same
        // Contact.
        sendMessageButton.setOnClickListener { onSendMessageClick(this, contact, it) }

        // ---- Theme styling ----
        applyStyles()
    }

    /**
     * Must run after the view fields are bound in onCreate, since it reads the lateinit buttons
     * and text views; the email and phone containers get no styling.
     */
    private fun applyStyles() {
        ThemeStyler.applyLinkColor(createButton)
        ThemeStyler.applyLinkColor(sendMessageButton)
        ThemeStyler.applyLinkColor(addExistingButton)
        ThemeStyler.applyStandardTextColorBook(nameView)
        ThemeStyler.applyStandardTextColorBook(addressLine1View)
        ThemeStyler.applyStandardTextColorBook(addressLine2View)
    }

    // ---- Button actions ----

    // Intentionally does nothing.
    private fun onCreateClick(@Suppress("UNUSED_PARAMETER") view: View) {
    }

    // Intentionally does nothing.
    private fun onAddExistingClick(@Suppress("UNUSED_PARAMETER") view: View) {
    }

    /** Send message to the primary phone. */
    private fun onSendMessageClick(
        activity: ViewLeadActivity,
        contact: Contact,
        view: View
    ) {
        val phone = contact.phone1
        val text: String = ""
        // phone1 is turned into text with toString and the body is empty, so only the number, an
        // empty message and the trailing 0 are passed on to ShareIntents.sendSms.
        ShareIntents.sendSms(activity, phone.toString(), text, 0)
    }

    // ---- onActivityResult ----
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the picked contact's display name; the value is not used.
        if (requestCode == 55 && resultCode == RESULT_OK && data != null) {
            val uri = data.data
            val cr: ContentResolver = contentResolver
            val cur = uri?.let { cr.query(it, null, null, null, null) }
            if (cur != null && cur.moveToFirst()) {
                @Suppress("UNUSED_VARIABLE")
                val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                cur.close()
            }
        }
    }

    // ---- Options menu ----
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from being shown, so the only action bar item
        // handled is Up.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is consumed with goBack and returns true; any other item goes to the base class.
        if (item.itemId == android.R.id.home) {
            goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
