/*
 * Gson type token that keeps the element type for EventUpcomingEvent lists.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent

class UpcomingEventListType : TypeToken<ArrayList<EventUpcomingEvent>>()
