/*
 * Groups FAQ entries under a named, culture-specific heading, with Gson filling the nested list
 * from the "FAQs" JSON array.
 */
package com.dornera.mainSDK.data.models.messages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * faqs defaults to an empty list, so a group without that key has no entries instead of null.
 */
data class FAQGroup(
    @SerializedName("FAQGroupKey")
    var faqGroupKey: String? = null,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    @SerializedName("GroupName")
    var groupName: String? = null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("FAQs")
    var faqs: ArrayList<FAQ> = ArrayList()
): Serializable
