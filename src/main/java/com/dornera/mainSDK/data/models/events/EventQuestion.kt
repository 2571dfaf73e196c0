/*
 * Holds one event question with its text, sort order and nested list of EventAnswer objects, which
 * defaults to empty when absent.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventQuestion(@SerializedName("Key") var key: String? = null,
                         @SerializedName("QuestionText") var questionText: String? = null,
                         @SerializedName("SortOrder") var sortOrder: Int = 0,
                         @SerializedName("Answers") var answers: ArrayList<EventAnswer> = arrayListOf()
)
