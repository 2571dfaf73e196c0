/*
 * Reads the device's contacts that have a phone number, lets the user filter and select them, and
 * uploads each selected contact as a lead. Before each upload it reads the contact's full name,
 * phones, email and address from the contacts provider. deviceContacts is the master list, while
 * contactsLiveData holds the sorted, possibly filtered list on screen. Both hold the same Contact
 * objects, so a selected flag set through one shows in the other. loadDeviceContacts must finish
 * before searching, selecting or uploading; each upload then runs ContactDetailsTask, then
 * saveContact, and selectedCount counts the replies still awaited.
 */
package com.dornera.mainSDK.viewmodels.contacts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import android.os.AsyncTask
import android.provider.ContactsContract
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.PhoneNumber
import com.dornera.mainSDK.network.ApiClient
import java.util.Collections

class LocalContactsViewModel (mApplication: Application) : AndroidViewModel(mApplication) {

    // App context
    private val appContext = mApplication

    // Access to device local contacts
    private val deviceContacts = mutableListOf<Contact>()

    // Main data receiver (updates ui)
    private val contactsLiveData = MutableLiveData<List<Contact>>()
    val contacts: LiveData<List<Contact>>
        get() = contactsLiveData

    // Keep track of selected contacts
    var selectedCount = 0

    // Keep track of uploaded items
    private val addedContacts = mutableListOf<Contact>()

    // Save json list of successful contact details
    private val resultContacts = mutableListOf<Contact>()

    // Upload results
    var successCount = 0
    /**
     * successCount and failureCount are reset at the start of each upload run and count that run's
     * replies.
     */
    var failureCount = 0

    /**
     * Main method to get phone contacts
     */
    fun loadDeviceContacts() {
        // The AsyncTask reads the contacts off the main thread and hands them to addDeviceContacts
        // on the main thread, which appends them to deviceContacts without clearing it.
        val loadTask = LoadDeviceContactsTask()
        loadTask.execute() // Fetch device contacts
    }

    /**
     * Return a json list of the saved contact details.
     */
    fun resultsJson(): String? {
        // Returns null only if Gson throws; a run with no successful uploads gives an empty JSON
        // array.
        var json: String? = null
        try {
            json = Gson().toJson(resultContacts)
        } catch (e: Exception) { }
        return json
    }

    /**
     * Select all contacts
     */
    fun selectAll() {
        // selectedCount ends equal to the size of deviceContacts. The displayed list is copied so
        // observers receive a new list instance, and its items are the shared Contact objects.
        selectedCount = 0
        for (c in deviceContacts) {
            c.selected = true
            selectedCount += 1
        }
        // Select contacts in searched list
        contactsLiveData.value?.let {
            val list = mutableListOf<Contact>()
            list.addAll(it)
            for (c in list) {
                c.selected = true
            }
            contactsLiveData.value = list
        }

    }

    /**
     * Method to mark a contact that was selected
     */
    fun toggleContact(index: Int) {
        // index is a position in the displayed list, which may be filtered. The flag is flipped on
        // that item and copied onto every device contact with the same deviceID. selectedCount is
        // then recounted over all of deviceContacts, so selections hidden by a filter still count.
        // Nothing happens when no list is shown.
        contactsLiveData.value?.let {
            selectedCount = 0
            val list = mutableListOf<Contact>()
            list.addAll(it)
            val contact = list[index]
            contact.selected = !contact.selected
            // Update search results and local
            for (c in deviceContacts) {
                if (c.deviceID == contact.deviceID) {
                    c.selected = contact.selected
                }
                if (c.selected) selectedCount += 1 // count
            }
            contactsLiveData.value = list
        }
    }

    /**
     * Search 'local' contacts
     */
    fun searchContacts(text: String?) {
        // A null or empty query shows every device contact. Otherwise a contact matches when its
        // firstName contains the text, ignoring case, so "an" matches both Anna and Joan, and a
        // contact with no firstName never matches.
        val searched = mutableListOf<Contact>()
        if (text == null) {
            searched.addAll(deviceContacts)
        } else if (text.isNotEmpty()) {
            deviceContacts.forEach {
                if (it.firstName != null && it.firstName!!.contains(text, ignoreCase = true)) {
                    searched.add(it)
                }
            }
        } else {
            searched.addAll(deviceContacts)
        }

        Collections.sort(searched, NameComparator())
        contactsLiveData.value = searched
    }

    /**
     * Method used to save selected contact data.
     * This method uses local device contact details for: names, numbers, addresses, and email,
     * then posts each selected contact via API call.
     */
    fun loadSelectedContacts(response: (contacts: List<Contact>) -> Unit) {
        // With nothing selected, the callback is never invoked. Otherwise the per-run lists and
        // counters are reset, and one details task starts per selected contact; selectedCount then
        // stands for the replies still awaited.
        if (selectedCount > 0) {
            addedContacts.clear()
            resultContacts.clear()
            successCount = 0
            failureCount = 0
            val list = deviceContacts
            for (contact: Contact in list) {
                if (contact.selected) { // Fetch further details for selected contacts
                    val detailsTask = ContactDetailsTask(contact, response)
                    detailsTask.execute() // Fetch details, then save
                }
            }
        }
    }

    /**
     * =============================================================================================
     * Inner methods
     * =============================================================================================
     * */

    private fun addDeviceContacts(contacts: ArrayList<Contact>) {
        // Each incoming batch is sorted on its own and then appended, so deviceContacts is fully
        // sorted only when it started empty. Posting deviceContacts itself makes the master list
        // the displayed list until a search replaces it.
        val list = ArrayList<Contact>()
        list.addAll(contacts)
        Collections.sort(list, NameComparator()) // Sort by name
        deviceContacts.addAll(list)
        contactsLiveData.value = deviceContacts
    }

    /**
     * Inner method to upload contact after we fetch further details
     */
    private fun saveContact(contact: Contact, completed: (contacts: List<Contact>) -> Unit) {
        // Set origin source
        contact.originFK = 2L

        // Post request
        ApiClient.EventApi.saveLead(contact) { response ->
            selectedCount -= 1

            // selectedCount has just been lowered for this reply, whatever its outcome. On
            // success, leadPK is set to 1 first, so the contact still reads as saved if the reply
            // data cannot be parsed.
            if (response.success) { successCount += 1
                // Placeholder lead PK; used as indicator
                contact.leadPK = 1
                // Update statusMessage indicator
                contact.statusMessage = response.userMessage ?: appContext.getString(R.string.general_success)
                // Try to get leadPK from response
                response.data?.let {
                    // The reply data is read as a Contact only to take the server's leadPK; a
                    // parse failure is swallowed and keeps the 1 set above.
                    try {
                        // Get contact object with details of uploaded contact
                        val savedContact = Gson().fromJson(it.toString(), Contact::class.java)
                        savedContact?.let {
                            contact.leadPK = savedContact.leadPK
                        }
                    } catch (e: Exception) { }
                }

                // Save contact
                addedContacts.add(contact)
                // Save to results json
                resultContacts.add(contact)

                // Analytics
                AnalyticsTracker.logEventValue(AnalyticsTracker.contactImportedEvent(), 1, null, null)
                AnalyticsTracker.logEventValue(AnalyticsTracker.leadAddedEvent(), 1, null, null)
            } else {
                // A failed contact is still added to addedContacts, with leadPK 0 and the error
                // message, so the callback's list covers every reply. It is left out of
                // resultContacts, and so out of resultsJson.
                failureCount += 1
                // Update indicator
                contact.statusMessage = response.userMessage ?: appContext.getString(R.string.general_error)
                contact.leadPK = 0 // Status indicator
                // Save contact
                addedContacts.add(contact)
            }

            // Notify caller once all selected contacts are processed
            if (selectedCount < 1) {
                // Fires when selectedCount reaches zero. For example, three selected contacts
                // start the count at 3, and after the third reply the callback receives all three
                // with their status. selectedCount is shared with toggleContact and selectAll, so
                // selection changes during an upload shift when this fires.
                completed.invoke(addedContacts)
            }
        }

    }

    /**
     * Async task to fetch contacts from device
     */
    private inner class LoadDeviceContactsTask : AsyncTask<String, Void, ArrayList<Contact>>() {

        /**
         * Specify required columns
         */
        private val columns = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER)

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on a background thread. The selection HAS_PHONE_NUMBER > 0 keeps only contacts with
         * at least one number. Each row gives a Contact holding only deviceID and the display name
         * in firstName; ContactDetailsTask fills the rest for selected contacts.
         */
        override fun doInBackground(vararg args: String?): ArrayList<Contact> {
            val localContacts = ArrayList<Contact>()
            // Query contacts that have a phone number
            val cursor = appContext.contentResolver?.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    columns,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + ">0",
                    null,
                    null)

            // A null cursor yields an empty list, and the finally block closes the cursor even if
            // reading a row throws.
            if (cursor != null) { // Loop records
                try {
                    while (cursor.moveToNext()) {
                        val contact = Contact()
                        // Read id and display name
                        val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        contact.deviceID = Integer.parseInt(id)
                        contact.firstName = name
                        localContacts.add(contact)
                    }
                } finally {
                    cursor.close()
                }
            }

            return localContacts
        }

        /**
         * Runs on the main thread, which addDeviceContacts needs for its LiveData setValue.
         */
        override fun onPostExecute(contactsFromPhone: ArrayList<Contact>) {
            addDeviceContacts(contactsFromPhone)
        }
    }

    /**
     * Async task to get further contact details
     */
    private inner class ContactDetailsTask : AsyncTask<String, Void, String> {

        // Keep track of contact
        private val contact: Contact
        // Callback to notigy manager when done
        private val callback: (contacts: List<Contact>) -> Unit

        // Non-default constructor
        constructor(contact: Contact, callback: (contacts: List<Contact>) -> Unit) {
            this.contact = contact
            this.callback = callback
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs four provider queries in turn (name, phones, email, postal address), each keyed by
         * the contact's deviceID, and writes the results straight into the shared Contact. The
         * returned string is ignored, and onPostExecute then uploads.
         */
        override fun doInBackground(vararg args: String?): String {

            // These selection args fill the two ? placeholders in order: the structured-name MIME
            // type, then the contact id.
            val selection = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact.deviceID.toString())
            val builder = StringBuilder()
            builder.append(ContactsContract.Data.MIMETYPE).append(" = ?")
            builder.append(" AND ")
            builder.append(ContactsContract.Data.CONTACT_ID).append(" = ?")
            val where = builder.toString()

            // Contact's name, from name field not default; to match others
            var cursor = appContext.contentResolver?.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    where,
                    selection,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)

            var firstName: String? = ""
            var lastName: String? = ""
            if (cursor != null) {
                // Each matching name row overwrites the previous one, so the last row in
                // given-name order wins, and null parts become empty strings. With no rows,
                // firstName keeps the display name from the list query.
                while (cursor.moveToNext()) {
                    firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                    lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                    // Protect null data
                    firstName = firstName ?: ""
                    lastName = lastName ?: ""
                    contact.firstName = firstName
                    contact.lastName = lastName
                }

                cursor.close()
            }

            // Get the contactID
            val contactID = contact.deviceID.toString()
            // Contact's phones
            cursor = appContext.contentResolver?.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    arrayOf(contactID), null)

            var phoneNumbers: kotlin.collections.ArrayList<PhoneNumber>
            if (cursor != null) {
                phoneNumbers = kotlin.collections.ArrayList()
                while (cursor.moveToNext()) {
                    // Every non-digit is stripped, so "+1 (555) 010-2000" becomes "15550102000". A
                    // number left empty, or equal to a PhoneNumber already kept, is skipped.
                    var phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // Remove spaces and symbols
                    phoneNumber = phoneNumber.replace("[^\\d]".toRegex(), "")
                    // Parse phone items
                    val phoneObj = PhoneNumber(
                            ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.resources,
                                    cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), "") as String,
                            phoneNumber,
                            false)

                    if (phoneNumber.isNotEmpty() && !phoneNumbers.contains(phoneObj)) {
                        phoneNumbers.add(phoneObj) // add
                    }
                }

                cursor.close()

                // Set contact's properties; we only support two numbers.
                var i = 0
                // Only the first two kept numbers are used, as phone1 and phone2. A contact with
                // one number leaves phone2 unchanged, and any further numbers are dropped.
                val total = phoneNumbers.size
                while (i < total) {
                    phoneNumbers[i].phone
                    if (i == 0) {
                        contact.phone1 = phoneNumbers[i].phone
                    } else if (i == 1) {
                        contact.phone2 = phoneNumbers[i].phone
                    }
                    i += 1
                }
            }

            // Get email and set;
            // Note: some items can have dual emails, we only use first instance.
            cursor = appContext.contentResolver?.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    arrayOf(contactID), null)

            if (cursor != null) {
                val emails = ArrayList<String>()
                while (cursor.moveToNext()) {
                    var email: String? = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1))
                    // A missing value or the literal text "null" becomes an empty string. Only the
                    // first email row is used, so an empty first row leaves email empty even when
                    // a later row has one.
                    if (email == null || email == "null") email = ""
                    emails.add(email)
                }

                cursor.close()
                if (emails.isNotEmpty()) {
                    contact.email = emails[0]
                }
            }

            // Get adddress details
            cursor = appContext.contentResolver?.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    arrayOf(contactID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE),
                    null)

            if (cursor != null) {
                // Each postal row overwrites all the address fields, so the last row wins. STREET
                // goes to address1 and POBOX to address2, and null or "null" values become empty
                // strings.
                while (cursor.moveToNext()) {
                    // Get fields
                    var street1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET))
                    var street2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX))
                    var city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY))
                    var postalCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE))
                    var region = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION))
                    var country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))
                    val type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))
                    // Validate fields
                    street1 = if (street1 == null || street1 == "null") "" else street1
                    street2 = if (street2 == null || street2 == "null") "" else street2
                    city = if (city == null || city == "null") "" else city
                    postalCode = if (postalCode == null || postalCode == "null") "" else postalCode
                    region = if (region == null || region == "null") "" else region
                    country = if (country == null || country == "null") "" else country
                    // Set detail
                    contact.address1 = street1
                    contact.address2 = street2
                    contact.city = city
                    contact.country = country
                    contact.state = region
                    contact.postalCode = postalCode
                }

                cursor.close()
            }

            // Now save/post local contact to leads
            return ""
        }

        /**
         * Runs on the main thread once this contact's queries finish, so each contact is uploaded
         * only after its own details are in place, and uploads may go out in any order.
         */
        override fun onPostExecute(message: String) {
            saveContact(contact, callback)
        }

    }

    /**
     * Inner class used to sort contacts by first names, ignoring case.
     */
    private class NameComparator : Comparator<Contact> {

        /**
         * Compares firstName ignoring case, and returns 0 whenever either firstName is null.
         */
        override fun compare(o1: Contact, o2: Contact): Int {
            return if (o2.firstName != null) {
                o1.firstName?.compareTo(o2.firstName!!, ignoreCase = true) ?: 0
            } else 0
        }
    }
}
