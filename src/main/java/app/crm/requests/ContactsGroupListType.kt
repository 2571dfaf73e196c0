/*
 * Gson type token that keeps the element type for ContactsGroup lists.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.ContactsGroup

class ContactsGroupListType : TypeToken<ArrayList<ContactsGroup>>()
