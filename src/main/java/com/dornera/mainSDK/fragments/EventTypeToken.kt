/*
 * Gives Gson the MyEvent type for deserializing JSON into an event.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.jmobile.events.MyEvent

class EventTypeToken : TypeToken<MyEvent>()  {

}
