/*
 * Carries the generic list-of-Contact type so Gson can deserialize into it.
 */
package com.dornera.mainSDK.activities

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.contacts.Contact

class ContactListTypeToken : TypeToken<java.util.ArrayList<Contact>>()
