package com.dornera.mainSDK.ui.activities.Event.EventHappeningNow

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

/**
 * Type token for parsing GSON list of TalteTix objects from current sessions.
 */
internal class CurrentSessionsListType : TypeToken<ArrayList<TalteTix?>?>()
