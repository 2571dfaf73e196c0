/*
 * Loads the device's contacts that have a phone number into a sorted list exposed as LiveData,
 * lets the UI filter that list by first name and mark entries as selected, then uploads each
 * selected contact through a web API. Selection flags live on the shared Contact objects in
 * allContacts, and pendingCount is kept equal to the number of selected contacts so it can later
 * count down outstanding uploads. loadContacts has to run first, or filtering and selection have
 * nothing to work on. saveSelectedContacts starts one background details lookup per selected
 * contact; each lookup then calls saveContact, and the caller's callback fires once no upload is
 * outstanding.
 */
package app.contacts3

import android.app.Application
import android.database.Cursor
import android.os.AsyncTask
import android.provider.ContactsContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.PhoneNumber
import app.core.StatReporter
import app.network.WebApiClient
import java.util.Collections

class ContactsViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    /**
     * Holds the full, unfiltered list. Filtered lists published to LiveData hold the same Contact
     * objects, so a flag change made through one list shows in the other.
     */
    private val allContacts = ArrayList<Contact>()
    private val contactsLiveData = MutableLiveData<List<Contact>>()
    /**
     * Set to the number of selected contacts by selectAll and toggleSelection, and decremented by
     * each upload response in saveContact. When it falls below one, the collected results are
     * handed to the callback.
     */
    private var pendingCount = 0
    private var successCount = 0
    private var failureCount = 0
    /**
     * Collects every contact whose upload answered, whether it succeeded or failed, in the order
     * the responses arrive. addedContacts collects only the successful ones.
     */
    private val selectedContacts = ArrayList<Contact>()
    private val addedContacts = ArrayList<Contact>()

    fun getContacts(): LiveData<List<Contact>> {
        return contactsLiveData
    }

    /**
     * Called on the main thread from LoadContactDetailsTask.onPostExecute once the contact's
     * details are filled in. Every response decrements pendingCount, updates a counter and appends
     * the contact to the result lists. The callback receives selectedContacts only when the last
     * outstanding response arrives. Example: with three contacts selected, pendingCount goes 3, 2,
     * 1, 0, and only the third response calls the callback.
     */
    private fun saveContact(contact: Contact, callback: (List<Contact>) -> Unit) {
        contact.originFK = 2

        // save contact
        WebApiClient.addUpdateUserLead(contact) { response ->
            pendingCount--
            if (response.success) {
                successCount++
                contact.leadPK = 1
                contact.statusMessage = if (response.userMessage != null) response.userMessage else getApplication<Application>().getString(R.string.general_success)
                val data = response.data
                if (data != null) {
                    try {
                        // The response data is turned back into text and parsed as a Contact. Any
                        // exception is swallowed, which leaves leadPK at 1.
                        val returnedContact = Gson().fromJson(data.toString(), Contact::class.java)
                        if (returnedContact != null) {
                            contact.leadPK = returnedContact.leadPK
                        }
                    }
                    catch (e: Exception){

                    }
                }
                selectedContacts.add(contact)
                addedContacts.add(contact)

                // Both stats are reported once for each contact that was uploaded successfully.
                StatReporter.reportStatWithContent("Leads_Added", 1, null, null)
                StatReporter.reportStatWithContent("Leads_Added_From_Contacts", 1, null, null)

            } else {
                failureCount++
                contact.statusMessage = if (response.userMessage != null) response.userMessage else getApplication<Application>().getString(R.string.general_error)
                // A failed contact gets leadPK 0 and its status message. It still goes into
                // selectedContacts, so the callback can show the failure, but it is not added to
                // addedContacts.
                contact.leadPK = 0
                selectedContacts.add(contact)
            }

            // Earlier responses only record their result. The accumulated list goes to the caller
            // only when no upload remains outstanding.
            if (pendingCount < 1) {
                // everything has already been sent.
                callback(selectedContacts)
            }
        }
    }

    /**
     * Sorts a copy of the phone contacts by first name and appends it to allContacts. It then
     * publishes allContacts itself, not a copy, to LiveData.
     */
    private fun mergeContacts(contactsFromPhone: ArrayList<Contact>) {
        val newList = ArrayList<Contact>()
        newList.addAll(contactsFromPhone)
        Collections.sort(newList, ContactNameComparator())
        allContacts.addAll(newList)
        contactsLiveData.value = allContacts
    }

    /**
     * The provider query runs in the background. Its result comes back through onPostExecute on
     * the main thread, which is why contactsLiveData can be set directly there.
     */
    fun loadContacts() {
        val contactsFromPhoneTask = LoadPhoneContactsTask()
        contactsFromPhoneTask.execute()
    }

    /**
     * Serialises only the contacts added successfully in the latest save round. Returns null if
     * Gson throws.
     */
    fun getAddedContactsJson(): String? {
        var contactsJson:String? = null

        try {
            contactsJson = Gson().toJson(addedContacts)
        }
        catch (e: Exception){

        }

        return contactsJson
    }

    /**
     * A null or empty keyword republishes the full list. Otherwise it keeps contacts whose
     * firstName contains the keyword, ignoring case, and skips contacts with a null name. Example:
     * "an" keeps "Anna" and "Dana". The result is re-sorted and published as a new list, and
     * allContacts is left unchanged.
     */
    fun filterContacts(keyword: String?) {
        val filteredList = ArrayList<Contact>()

        if (keyword == null) {
            filteredList.addAll(allContacts)
        }

        if (keyword != null) {
            if (keyword.isNotEmpty()) {
                for (dataItemSimple in allContacts) {
                    if (dataItemSimple.firstName != null) {
                        if (dataItemSimple.firstName?.contains(keyword, ignoreCase = true) == true) {
                            filteredList.add(dataItemSimple)
                        }
                    }
                }
            } else {
                filteredList.addAll(allContacts)
            }
        }
        Collections.sort(filteredList, ContactNameComparator())
        contactsLiveData.value = filteredList
    }

    /**
     * Marks every contact in allContacts as selected, whatever the current filter shows, and sets
     * pendingCount to the size of allContacts. It then republishes the visible list as a new
     * ArrayList so LiveData observers receive a fresh list object.
     */
    fun selectAll(){
        pendingCount = 0
        for(contact in allContacts){
            contact.selected = true
            pendingCount++
        }

        val contactList = contactsLiveData.value
        if(contactList != null){
            val newContactList = ArrayList<Contact>()
            newContactList.addAll(contactList)
            for(contact in newContactList){
                contact.selected = true
            }
            contactsLiveData.value = newContactList
        }
    }

    /**
     * position indexes the currently published list, which may be filtered, not allContacts. An
     * out-of-range position throws IndexOutOfBoundsException. The flipped flag is copied to every
     * allContacts entry with the same deviceID. pendingCount is then recounted over allContacts,
     * so it includes selections the filter hides. Example: with two contacts selected, turning a
     * third on gives 3.
     */
    fun toggleSelection(position: Int){

        val contactList = contactsLiveData.value
        if(contactList != null){
            pendingCount = 0
            val newContactList = ArrayList<Contact>()
            newContactList.addAll(contactList)

            val selectedContact = newContactList[position]
            selectedContact.selected = !selectedContact.selected

            for(contact in allContacts){
                if(contact.deviceID == selectedContact.deviceID){
                    contact.selected = selectedContact.selected
                }
                if(contact.selected){
                    pendingCount++
                }
            }
            contactsLiveData.value = newContactList
        }
    }

    /**
     * Does nothing when pendingCount is zero or less, so the callback is never called in that
     * case. Otherwise it resets the result lists and counters and starts one details task per
     * selected contact. pendingCount is not reset here because it already equals the number of
     * tasks started.
     */
    fun saveSelectedContacts( callback: (List<Contact>) -> Unit ) {

        if(pendingCount > 0){
            selectedContacts.clear()
            addedContacts.clear()
            successCount = 0
            failureCount = 0
            for(contact in allContacts){
                if(contact.selected){
                    // Get the more details of this contact
                    val contactTask = LoadContactDetailsTask(contact, callback)
                    // Each task fills its contact and then calls saveContact on its own. Responses
                    // are therefore counted in the order they arrive, not in list order.
                    contactTask.execute()
                }
            }
        }
    }

    fun getSuccessCount(): Int {
        return successCount
    }

    /**
     * The counter setters let a caller overwrite these values. Changing pendingCount changes when
     * the callback fires and whether saveSelectedContacts does anything.
     */
    fun setSuccessCount(successCount: Int) {
        this.successCount = successCount
    }

    fun getFailureCount(): Int {
        return failureCount
    }

    fun setFailureCount(failureCount: Int) {
        this.failureCount = failureCount
    }

    fun getPendingCount(): Int {
        return pendingCount
    }

    fun setPendingCount(pendingCount: Int) {
        this.pendingCount = pendingCount
    }

    private inner class LoadPhoneContactsTask: AsyncTask<String, String, ArrayList<Contact>>() {

        /**
         * The projection is limited to the id, display name and phone flag, which is all that
         * doInBackground reads.
         */
        private val contactColumns = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER)

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg args: String): ArrayList<Contact> {

            val contactsFromPhone = ArrayList<Contact>()

            val contentResolver = getApplication<Application>().contentResolver
            // The selection keeps only contacts whose HAS_PHONE_NUMBER is above zero. No sort
            // order is requested here; mergeContacts does the sorting.
            val cursorContacts = contentResolver?.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactColumns,
                    "${ContactsContract.Contacts.HAS_PHONE_NUMBER}>0",
                    null,
                    null
            )

            if (cursorContacts != null) {
                try {
                    // An exception stops the reading but keeps the rows already read, and the
                    // finally block closes the cursor in every case.
                    while (cursorContacts.moveToNext()) {
                        val contactFromPhone = Contact()
                        val contactId = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts._ID))
                        val contactName = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                        // The text _ID is converted to an Int. This deviceID later matches
                        // selections and keys every details query. The display name is stored as
                        // firstName until the details lookup overwrites it.
                        contactFromPhone.deviceID = contactId.toInt()
                        contactFromPhone.firstName = contactName
                        contactsFromPhone.add(contactFromPhone)
                    }
                }
                catch (ex: Exception) {
                    ex.printStackTrace()
                }
                finally {
                    cursorContacts.close()
                }
            }
            return contactsFromPhone
        }

        /**
         * Runs on the main thread, so mergeContacts can set the LiveData value directly.
         */
        override fun onPostExecute(contactsFromPhone: ArrayList<Contact>) {
            mergeContacts(contactsFromPhone)
        }
    }

    /**
     * Fills the given contact in place from five provider queries keyed by deviceID. Each query
     * has its own try/finally, so an exception in one section leaves the other sections to run.
     * onPostExecute then uploads the contact. The returned string is always empty.
     */
    private inner class LoadContactDetailsTask(private val contact: Contact, private val callback: (List<Contact>) -> Unit): AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg args: String): String {

            val contentResolver = getApplication<Application>().contentResolver
            val callBackString = ""
            var cursor:Cursor? = null
            val id = contact.deviceID.toString()

            var firstName = ""
            var lastName = ""
            var phone: String? = ""
            var email: String? = ""
            var address1: String? = ""
            var address2: String? = ""
            var city: String? = ""
            var state: String? = ""
            var postalCode: String? = ""
            var country: String? = ""

            // Structured-name rows are ordered by given name, and each row overwrites both fields,
            // so the last row wins. Null name parts become "", and the given name replaces the
            // display name stored earlier.
            cursor = contentResolver?.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "${ContactsContract.Contacts.Data.MIMETYPE} = ? AND ${ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID} = ?",
                    arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id),
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
            )
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)) ?: ""
                        lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)) ?: ""
                        contact.firstName = firstName
                        contact.lastName = lastName
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    cursor.close()
                }
            }

            //Read phone numbers
            cursor = contentResolver?.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    arrayOf(id),
                    null)
            if (cursor != null) {
                try {
                    val phoneNumbers = ArrayList<PhoneNumber>()
                    while (cursor.moveToNext()) {
                        phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        if (phone != null) {
                            // Removes every character that is not a digit. Example: "+1 (555)
                            // 010-2000" becomes "15550102000".
                            phone = phone.replace("[^\\d]".toRegex(), "")
                        }
                        // The label comes from the row's TYPE value, resolved with the app's
                        // resources. The custom label passed in is empty.
                        val phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                getApplication<Application>().resources,
                                cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), "") as String

                        if(phone != null){
                            val phoneItem = PhoneNumber(
                                    phoneType,
                                    phone,
                                    false)
                            // Numbers that are empty after stripping are skipped. An item already
                            // in the list by equals is not added twice.
                            if (phone.isNotEmpty()) {
                                if (!phoneNumbers.contains(phoneItem)) {
                                    phoneNumbers.add(phoneItem)
                                }
                            }
                        }
                    }
                    // Only the first two numbers are kept, as phone1 and phone2, and any others
                    // are ignored. If no number is found, both fields keep their previous values.
                    for (i in 0 until phoneNumbers.size) {
                        val phoneItem = phoneNumbers[i]
                        when (i) {
                            0 -> {
                                contact.phone1 = phoneItem.phone
                            }
                            1 -> {
                                contact.phone2 = phoneItem.phone
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    cursor.close()
                }
            }

            //Read Email addresses
            cursor = contentResolver?.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    arrayOf(id),
                    null)
            if (cursor != null) {
                try {
                    val emailAddresses = ArrayList<String>()
                    while (cursor.moveToNext()) {
                        email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                        // A null value or the literal text "null" becomes "" but is still added.
                        // So an empty first row sets email to "".
                        if (email == null || email == "null") {
                            email = ""
                        }
                        emailAddresses.add(email)
                    }
                    // Only the first email address is stored.
                    if (emailAddresses.isNotEmpty()) {
                        contact.email = emailAddresses[0]
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    cursor.close()
                }
            }

            // Get the Address Details
            cursor = contentResolver?.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?",
                    arrayOf(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, id),
                    null)
            if (cursor != null) {
                try {
                    // Each postal row of the contact overwrites the address. The last row read
                    // decides the stored address.
                    while (cursor.moveToNext()) {
                        address2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX))
                        address1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET))
                        city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY))
                        state = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION))
                        postalCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE))
                        country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))
                        // the address type is read but not used
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))

                        //address format
                        if (address1 == null || address1 == "null") {
                            address1 = ""
                        }
                        if (address2 == null || address2 == "null") {
                            address2 = ""
                        }
                        if (city == null || city == "null") {
                            city = ""
                        }
                        if (state == null || state == "null") {
                            state = ""
                        }
                        if (postalCode == null || postalCode == "null") {
                            postalCode = ""
                        }
                        if (country == null || country == "null") {
                            country = ""
                        }
                        contact.address1 = address1
                        contact.address2 = address2
                        contact.city = city
                        contact.country = country
                        contact.state = state
                        contact.postalCode = postalCode
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    cursor.close()
                }
            }

            //Birthday
            cursor = contentResolver?.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE),
                    ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " + ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = ?",
                    arrayOf<String>(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, id),
                    null)
            if (cursor != null) {

                try {
                    // Only birthday-type event rows are read. START_DATE is stored as the raw text
                    // the provider returns, with no parsing. The last row wins, and a null value
                    // becomes "".
                    val birthdayIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)
                    while (cursor.moveToNext()) {
                        val birthday = cursor.getString(birthdayIndex) ?: ""
                        contact.dateOfBirth = birthday
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    cursor.close()
                }
            }

            return callBackString
        }

        /**
         * Runs on the main thread after every details section has finished, and starts the upload
         * for this one contact.
         */
        override fun onPostExecute(message: String) {
            saveContact(contact, callback)
        }
    }

    /**
     * Orders contacts by firstName, ignoring case. If either name is null, the pair compares as
     * equal, and because Collections.sort is stable such contacts keep their relative order.
     */
    private class ContactNameComparator:Comparator<Contact> {
        override fun compare(o1: Contact, o2: Contact): Int {
            var nameComparison = 0

            val secondName = o2.firstName
            if(secondName != null){
                val firstName = o1.firstName
                if(firstName != null){
                    nameComparison = firstName.compareTo(secondName, ignoreCase = true)
                }
            }
            return nameComparison
        }
    }
}
