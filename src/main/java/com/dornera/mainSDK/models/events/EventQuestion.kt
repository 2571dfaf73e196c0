/*
 * Maps one survey question with its text, sort position and EventAnswer options. answers starts
 * empty, so it is not null when the JSON omits that key.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EventQuestion {

    @SerializedName("Key")
    @Expose
    var key: String? = null

    @SerializedName("QuestionText")
    @Expose
    var questionText: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("Answers")
    @Expose
    var answers = ArrayList<EventAnswer>()

}
