/*
 * Maps a survey or poll from JSON, with an optional agenda item link, flags for live results and
 * for whether the user has answered, and an EventQuestion list that starts empty.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EventSurvey {

    /**
     * Has no Gson annotation; it holds a HEADER or ITEM value from the nested enum, apart from the
     * mapped fields.
     */
    var surveyItem: SurveyItem? = null

    @SerializedName("AgendaItemFK")
    @Expose
    var agendaItemFK: String? = null

    @SerializedName("Key")
    @Expose
    var key: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("HasLiveResults")
    @Expose
    var hasLiveResults: Boolean = false

    @SerializedName("UserHasAnswered")
    @Expose
    var userHasAnswered: Boolean = false

    @SerializedName("Questions")
    @Expose
    var questions = ArrayList<EventQuestion>()

    enum class SurveyItem {
        HEADER, ITEM
    }

}
