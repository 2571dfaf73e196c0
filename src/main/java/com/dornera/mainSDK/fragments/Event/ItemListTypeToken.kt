/*
 * Gives Gson the generic list type used when the dashboard items are parsed back from JSON.
 */
package com.dornera.mainSDK.fragments.Event

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.events.EventDashboardItem

internal class ItemListTypeToken : TypeToken<List<EventDashboardItem>>()
