/*
 * Gson-mapped model of a scheduled entry with a name, times, a time zone, embed HTML for video and
 * chat, and lists of categories, speakers, resources, polls and nested child entries of the same
 * type. The check for whether its video stream is live reads the region from LocaleManager to
 * choose which video embed field to test.
 */
package com.dornera.mainSDK.data.models.events

import app.core.LocaleManager
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * keys missing from the JSON can keep these defaults, such as empty lists and false flags.
 */
data class TalteTix(
    @SerializedName("TalteTixItemKey")
    var talteTixItemKey: String? = null,

    @SerializedName("EventFK")
    var eventFK: String? = null,

    @SerializedName("ParentAgendaFK")
    var parentAgendaFK: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("StartDate")
    var startDate: String? = null,

    @SerializedName("EndDate")
    var endDate: String? = null,

    @SerializedName("IsHidden")
    var hidden: Boolean = false,

    @SerializedName("TimeZone")
    var timeZone: String? = null,

    @SerializedName("IsFollowed")
    var isFollowed: Boolean = false,

    @SerializedName("VideoEmbedHtml")
    var videoEmbedHtml: String? = null,

    @SerializedName("VideoChinaEmbedHtml")
    var videoChinaEmbedHtml: String? = null,

    @SerializedName("ChatEmbedHtml")
    var chatEmbedHtml: String? = null,

    @SerializedName("ChatChinaEmbedHtml")
    var chatChinaEmbedHtml: String? = null,

    @SerializedName("ImageUrl")
    var imageUrl: String? = null,

    @SerializedName("VenueLandmark")
    var venueLandmark: EventVenueLandmark? = null,

    @SerializedName("Categories")
    var categories: ArrayList<EventCategory> = arrayListOf(),

    @SerializedName("Speakers")
    var speakers: ArrayList<EventSpeaker> = arrayListOf(),

    @SerializedName("Resources")
    var resources: ArrayList<EventResource> = arrayListOf(),

    @SerializedName("Polls")
    var polls: ArrayList<EventSurvey> = arrayListOf(),

    @SerializedName("IsLive")
    var isLive: Boolean = false,

    @SerializedName("VideoFilterFK")
    var videoFilterFK: Int? = null,

    @SerializedName("IsInVideoFilterGroup")
    var isInVideoFilterGroup: Boolean = false,

    @SerializedName("ChildItems")
    var childItems: ArrayList<TalteTix> = arrayListOf(),

    //Non data variable
    var agendaItem: AgendaItem? = null,
    ){

    // Values held by agendaItem to mark an entry as HEADER or ITEM; nothing in this class sets it.
    enum class AgendaItem {
        HEADER, ITEM
    }

    // True only when isLive is true and the embed HTML for the current region is non-null and
    // non-empty; for example, isLive true with videoEmbedHtml equal to "" outside the Chinese
    // region gives false.
    fun isVideoStreamLive(): Boolean {
        return when {
            // In the Chinese region only videoChinaEmbedHtml counts, so a filled videoEmbedHtml
            // there still yields false.
            LocaleManager.isChineseRegion() -> (videoChinaEmbedHtml ?: "").isNotEmpty() && isLive
            else -> (videoEmbedHtml ?: "").isNotEmpty() && isLive
        }
    }
}
