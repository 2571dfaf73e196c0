/*
 * Gson TypeToken subclass that keeps the element type, so a JSON array deserializes into an
 * ArrayList of RequestConversation objects.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.RequestConversation

class RequestConversationListType : TypeToken<ArrayList<RequestConversation>>()
