/*
 * Supplies Gson with the full generic list type, so announcement JSON parses into
 * EventAnnouncement elements.
 */
package com.dornera.mainSDK.ui.activities.Event.EventAnnouncement

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.EventAnnouncement

/**
 * The anonymous-style subclass keeps the type argument readable at runtime through getType().
 */
internal class AnnouncementListType : TypeToken<ArrayList<EventAnnouncement?>?>()
