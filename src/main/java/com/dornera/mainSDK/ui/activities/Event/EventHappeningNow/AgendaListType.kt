package com.dornera.mainSDK.ui.activities.Event.EventHappeningNow

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

/**
 * The subclass keeps the generic list type at runtime so Gson can read each element as an
 * TalteTix.
 */
internal class AgendaListType : TypeToken<ArrayList<TalteTix?>?>()
