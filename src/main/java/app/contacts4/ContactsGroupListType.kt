/*
 * Gson type token for reading a JSON array into an ArrayList of ContactsGroup.
 */
package app.contacts4

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.ContactsGroup

class ContactsGroupListType : TypeToken<ArrayList<ContactsGroup>>()
