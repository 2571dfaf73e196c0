/*
 * Callbacks the contacts adapter sends for avatar taps and contact deletions.
 */
package app.leads3

import com.dornera.mainSDK.data.models.contacts.Contact

interface LeadsInterface {
    fun onStatusClick(position: Int = -1)
    fun onDeleteContact(contact: Contact)
}
