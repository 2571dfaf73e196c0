/*
 * Holds counts of contacts updated, added, converted and deleted, read by Gson from JSON.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

/**
 * Three of the counts also accept the matching Customers key name through alternate, and if a
 * payload holds both names, Gson keeps whichever comes last; ContactsConverted matches only its
 * own key.
 */
data class NewContacts(
    @SerializedName(value = "ContactsUpdated", alternate = arrayOf("CustomersUpdated"))
    var contactsUpdated: Int = 0,
    @SerializedName(value = "ContactsAdded", alternate = arrayOf("CustomersAdded"))
    var contactsAdded: Int = 0,
    @SerializedName("ContactsConverted")
    var contactsConverted: Int = 0,
    @SerializedName(value = "ContactsDeleted", alternate = arrayOf("CustomersDeleted"))
    var contactsDeleted: Int = 0,
)
