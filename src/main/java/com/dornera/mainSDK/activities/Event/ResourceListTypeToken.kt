/*
 * Gson type token that lets fromJson build an ArrayList of EventResource from JSON.
 */
package com.dornera.mainSDK.activities.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.EventResource

import java.util.ArrayList

internal class ResourceListTypeToken internal constructor() : TypeToken<ArrayList<EventResource>>()
