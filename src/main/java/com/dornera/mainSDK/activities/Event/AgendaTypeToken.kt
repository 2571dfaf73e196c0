package com.dornera.mainSDK.activities.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

/**
 * Type token for parsing the "agenda" extra into an TalteTix.
 */
internal class AgendaTypeToken internal constructor() : TypeToken<TalteTix>()
