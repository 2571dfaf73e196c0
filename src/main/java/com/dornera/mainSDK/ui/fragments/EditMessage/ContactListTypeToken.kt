/*
 * Captures the ArrayList<Contact?> type so Gson can rebuild contact lists.
 */
package com.dornera.mainSDK.ui.fragments.EditMessage

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact

class ContactListTypeToken internal constructor() : TypeToken<java.util.ArrayList<Contact?>?>()
