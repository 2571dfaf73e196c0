/*
 * Gson type token that lets the lead JSON be parsed back into a Contact.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact

internal class LeadTypeToken : TypeToken<Contact>()
