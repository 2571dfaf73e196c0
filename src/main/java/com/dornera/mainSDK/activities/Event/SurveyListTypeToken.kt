/*
 * Gson type token that lets fromJson build an ArrayList of EventSurvey from JSON.
 */
package com.dornera.mainSDK.activities.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.events.EventSurvey

import java.util.ArrayList

internal class SurveyListTypeToken internal constructor() : TypeToken<ArrayList<EventSurvey>>()
