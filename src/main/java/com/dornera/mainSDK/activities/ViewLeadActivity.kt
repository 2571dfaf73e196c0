/*
 * Shows the details of one lead, passed in as a Contact in the launching Intent's extras. onCreate
 * binds the layout's views, fills in the name and address, and wires the three buttons: create and
 * add-existing get shared listener instances, and send-message dials the contact's first phone.
 * customizeView then styles the bound views, so it must run after every lateinit view is assigned.
 * The options menu is suppressed, and the toolbar's home item navigates back. For request code 55
 * with RESULT_OK, onActivityResult queries the returned contact URI and reads its display name.
 */
package com.dornera.mainSDK.activities

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import androidx.appcompat.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMApplication
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.util.PushRouter

class ViewLeadActivity : SMActivity(){
    private lateinit var txtName: TextView
    private lateinit var llEmails: LinearLayout
    private lateinit var llPhones: LinearLayout
    private lateinit var txtAddress1: TextView
    private lateinit var txtAddress2: TextView
    private lateinit var separatorAddress: View
    private lateinit var separatorEmails: View
    private var rowEmails: TableRow? = null
    private lateinit var rowAddress1: TableRow
    private var getRowAddress2: TableRow? = null
    private lateinit var btnCreate: Button
    private lateinit var btnAdd: Button
    private lateinit var btnSendMessage: Button
    private var name: String? = null
    private var contact: Contact? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_lead)
        // The toolbar is looked up through AppResources rather than R and is titled with the
        // general-info string.
        val toolbar = findViewById<View>(AppResources.ViewIds.toolbar) as Toolbar
        val title = this.getString(R.string.general_info)
        setActivityActionBar(toolbar, title, true)


        val bundle = this.intent.extras

        // The extra must be stored under the key "Contact" as a Serializable Contact. Because the
        // cast uses as, a missing or differently typed extra throws here instead of producing
        // null.
        val contact = bundle.getSerializable("Contact") as Contact

        txtName = findViewById(R.id.txtName)
        llEmails = findViewById(R.id.llEmails)
        llPhones = findViewById(R.id.llPhones)
        txtAddress1 = findViewById(R.id.txtAddress1)
        txtAddress2 = findViewById(R.id.txtAddress2)
        separatorAddress = findViewById(R.id.separatorAddress)
        separatorEmails = findViewById(R.id.separatorEmails)
        rowAddress1 = findViewById(R.id.rowAddress1)
        btnCreate = findViewById(R.id.btnCreate)
        btnAdd = findViewById(R.id.btnAddExisting)
        btnSendMessage = findViewById(R.id.btnSendMessage)



        if (contact != null){
            val mApp = this.application as SMApplication

            // A contact with no display name is shown with the unknown-name string instead.
            var itemTitle = contact.displayName
            if (itemTitle == null) {
                itemTitle = this.getString(R.string.general_unknownname)
            }

            txtName.text = itemTitle

            // The email separator is hidden whenever a contact is present.
            separatorEmails.visibility = View.INVISIBLE

            val address1 = contact.address1
            val address2 = contact.address2
            val country = contact.country
            val city = contact.city
            val state = contact.state

            // A null address field counts as empty.
            // The address separator is hidden only when all five are empty.
            if (address1.isNullOrEmpty() && address2.isNullOrEmpty() && country.isNullOrEmpty() && city.isNullOrEmpty() && state.isNullOrEmpty()){
                separatorAddress.visibility = View.INVISIBLE
            }else{
                // This runs only when at least one of the five fields is non-empty. Line one joins
                // the two street fields with a space, and line two joins city, state and country.
                txtAddress1.text = "${contact.address1} ${contact.address2}"
                txtAddress2.text = "${contact.city} ${contact.state} ${contact.country}"
            }


            //Buttons Handling
            btnCreate.setOnClickListener(CreateButtonListener.instance)

            btnAdd.setOnClickListener(AddExistingButtonListener.instance)

            btnSendMessage.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    // The listener captures the local contact and dials its phone1 value converted
                    // to a string.
                    PushRouter.DialerHelper.dial(this@ViewLeadActivity, contact.phone1.toString(), "", 0)
                }
            })

        }
        // Styling runs outside the null check, so the views are styled even when no contact fields
        // are filled in.
        customizeView()
    }


    public override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Returning false means no options menu is displayed for this screen.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every other request code, or any result other than RESULT_OK, is ignored. The URI is
        // asserted non-null, so a result without data throws.
        if (requestCode == 55 && resultCode == RESULT_OK) {
            // Get the URI and query the content provider for the picked contact
            val contactUri = data.getData()
            val cursor = this.contentResolver.query(contactUri!!, null, null, null, null)
            // If the cursor returned is valid, read the display name
            if (cursor != null && cursor.moveToFirst()) {
                val numberIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                val number = cursor.getString(numberIndex)
                cursor.close()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home item goes back through goBack and consumes the event. All other items
        // fall through to the superclass.
        if (item.itemId == android.R.id.home) {
            this.goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showActionBarHelp() {
        // This throws if viewTitle has not been set by the time help is requested.
        showHelpDialog(this.viewTitle!!.toString(), this.getString(R.string.leaddetails_help))
    }


    private fun customizeView(){
        ViewStyler.styleButtonText(btnCreate)
        ViewStyler.styleButtonText(btnSendMessage)
        ViewStyler.styleButtonText(btnAdd)
        ViewStyler.styleText(txtName)
        ViewStyler.styleText(txtAddress1)
        ViewStyler.styleText(txtAddress2)


    }


}
