/*
 * Maps an agenda entry from JSON through Gson, keeps its dates and time zone as raw strings, and
 * links it to a venue landmark, categories, speakers, resources and polls. Entries can nest:
 * childItems holds further TalteTix objects, and parentAgendaFK carries a parent key. Every list
 * starts empty, so a key missing from the payload gives an empty list.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TalteTix {

    /**
     * Has no Gson annotation; it holds a HEADER or ITEM value from the nested enum.
     */
    var agendaItem: AgendaItem? = null

    @SerializedName("TalteTixItemKey")
    @Expose
    var talteTixItemKey: String? = null

    @SerializedName("EventFK")
    @Expose
    var eventFK: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("StartDate")
    @Expose
    var startDate: String? = null

    @SerializedName("EndDate")
    @Expose
    var endDate: String? = null

    @SerializedName("VenueLandmark")
    @Expose
    var venueLandmark: EventVenueLandmark? = null

    /**
     * The JSON key IsHidden maps to the property hidden, while IsFollowed keeps its is prefix.
     */
    @SerializedName("IsHidden")
    @Expose
    var hidden: Boolean = false

    @SerializedName("IsFollowed")
    @Expose
    var isFollowed: Boolean = false

    @SerializedName("ParentAgendaFK")
    @Expose
    var parentAgendaFK: String? = null

    @SerializedName("TimeZone")
    @Expose
    var timeZone: String? = null

    @SerializedName("Categories")
    @Expose
    var categories: ArrayList<EventCategory> = ArrayList()

    @SerializedName("Speakers")
    @Expose
    var speakers: ArrayList<EventSpeaker> = ArrayList()

    @SerializedName("Resources")
    @Expose
    var resources: ArrayList<EventResource> = ArrayList()

    @SerializedName("Polls")
    @Expose
    var polls: ArrayList<EventSurvey> = ArrayList()

    @SerializedName("ChildItems")
    @Expose
    var childItems: ArrayList<TalteTix> = ArrayList()

    enum class AgendaItem {
        HEADER, ITEM
    }



}
