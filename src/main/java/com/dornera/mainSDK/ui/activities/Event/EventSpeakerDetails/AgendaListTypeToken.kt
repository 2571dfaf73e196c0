package com.dornera.mainSDK.ui.activities.Event.EventSpeakerDetails

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

/**
 * A named subclass keeps the generic list type at runtime, so Gson builds TalteTix items rather
 * than maps.
 */
internal class AgendaListTypeToken : TypeToken<ArrayList<TalteTix>>()
