/*
 * Gson type token that lets the contact list JSON be parsed into an ArrayList of Contact.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.contacts.Contact

internal class ContactListTypeToken : TypeToken<java.util.ArrayList<Contact>>()
