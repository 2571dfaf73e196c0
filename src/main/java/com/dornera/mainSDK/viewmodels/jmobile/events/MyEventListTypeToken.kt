package com.dornera.mainSDK.viewmodels.jmobile.events

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.jmobile.events.MyEvent

// Gson type token for a list of events
class MyEventListTypeToken : TypeToken<ArrayList<MyEvent>>()
