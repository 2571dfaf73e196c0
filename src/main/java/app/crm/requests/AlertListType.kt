/*
 * Gson TypeToken subclass that keeps the element type, so a JSON array deserializes into an
 * ArrayList of Alert objects.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.Alert

class AlertListType : TypeToken<ArrayList<Alert>>()
