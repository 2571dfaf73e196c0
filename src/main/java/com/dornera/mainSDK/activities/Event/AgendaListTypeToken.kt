/*
 * Supplies the Gson type for parsing a JSON array into TalteTix lists.
 */
package com.dornera.mainSDK.activities.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.events.TalteTix

internal class AgendaListTypeToken : TypeToken<ArrayList<TalteTix>>()
