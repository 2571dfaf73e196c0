/*
 * Holds one survey and its questions as Gson reads them from JSON, plus a surveyItem tag that no
 * JSON key maps to.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventSurvey(
    @SerializedName("Key")
    var key: String? = null,

    @SerializedName("AgendaItemFK")
    var agendaItemFK: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("HasLiveResults")
    var hasLiveResults: Boolean = false,

    @SerializedName("Questions")
    var questions: ArrayList<EventQuestion> = ArrayList(),

    @SerializedName("UserHasAnswered")
    var userHasAnswered: Boolean = false,

    var surveyItem: SurveyItem? = null
) {
    /**
     * Tags a survey entry as HEADER or ITEM; surveyItem stays null unless code sets it.
     */
    enum class SurveyItem {
        HEADER, ITEM
    }
}
