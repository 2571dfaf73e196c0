/*
 * Models one answer option of a poll question as Gson maps it from JSON, including its vote count
 * and whether this user picked it.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventAnswer {

    @SerializedName("Key")
    @Expose
    var key: String? = null

    @SerializedName("AnswerText")
    @Expose
    var answerText: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("UserVotes")
    @Expose
    var userVotes: Int = 0

    @SerializedName("MyAnswer")
    @Expose
    var myAnswer: Boolean = false

    /**
     * Unlike the fields above, it has no Gson annotations, and it starts false.
     */
    var showPollResult: Boolean = false
}
