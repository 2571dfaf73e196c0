/*
 * Holds one poll answer; counts default to 0 and flags to false, and showPollResult, lacking
 * @SerializedName, maps only by field name.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventAnswer(
    @SerializedName("Key")
    var key: String? = null,
    @SerializedName("AnswerText")
    var answerText: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("UserVotes")
    var userVotes: Int = 0,
    @SerializedName("MyAnswer")
    var myAnswer: Boolean = false,

    var showPollResult: Boolean = false
)
