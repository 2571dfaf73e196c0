/*
 * Adds a chosen contact to a share item and opens the edit-message screen, set up for sharing by
 * email.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.os.Bundle
import app.ui.navigateToDestination
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType

internal class ShareEmailCallback(
    private val sharedContact: ShareItem,
    private val fragment: LeadDetailFragment
) : (Contact) -> Unit {
    override fun invoke(contact: Contact) {
        // The share item is changed in place before it goes into the bundle, so the next screen
        // receives it with this contact included.
        sharedContact.shareContacts.add(contact)

        val bundle = Bundle()
        // The share type is passed as the enum's string form, not as the enum value.
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
        bundle.putSerializable("ShareItem", sharedContact)
        fragment.navigateToDestination(R.id.navigation_edit_message, bundle)
    }
}
