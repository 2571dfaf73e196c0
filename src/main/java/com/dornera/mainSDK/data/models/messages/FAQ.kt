/*
 * Models one culture-specific FAQ question and answer, read by Gson from capitalized JSON keys and
 * Java-serializable.
 */
package com.dornera.mainSDK.data.models.messages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Absent keys leave the strings null and sortOrder at zero.
 */
data class FAQ(
    @SerializedName("FAQKey")
    var faqKey: String? = null,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    @SerializedName("Question")
    var question: String? = null,
    @SerializedName("Answer")
    var answer: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0
) : Serializable
