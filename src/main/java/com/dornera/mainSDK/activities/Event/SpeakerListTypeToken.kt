/*
 * Gson type token that lets fromJson build an ArrayList of EventSpeaker from JSON.
 */
package com.dornera.mainSDK.activities.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.EventSpeaker

import java.util.ArrayList

internal class SpeakerListTypeToken internal constructor() : TypeToken<ArrayList<EventSpeaker>>()
