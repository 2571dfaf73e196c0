/*
 * Mutable, serializable holder for content waiting to be shared, with its type, payload object and
 * recipient contacts.
 */
package com.dornera.mainSDK.data.models.sharable

import com.dornera.mainSDK.data.models.contacts.Contact
import java.io.Serializable

class ShareItem() : Serializable  {

    var contentType: ShareItemType? = null
    var shareContacts = ArrayList<Contact>()
    var shareObject: Any? = null

    val hasContacts: Boolean
        get() = shareContacts.isNotEmpty()

    /**
     * Sets type and payload together. The contact list is left unchanged.
     */
    fun init(contentType: ShareItemType?, shareObject: Any?) {
        this.contentType = contentType
        this.shareObject = shareObject
    }
}
