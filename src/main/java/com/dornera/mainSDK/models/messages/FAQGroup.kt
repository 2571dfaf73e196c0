/*
 * Gathers sorted FAQ entries under one group key and name for Gson.
 */
package com.dornera.mainSDK.models.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FAQGroup: Serializable {

    @SerializedName("FAQGroupKey")
    @Expose
    var faqGroupKey: String? = null
    @SerializedName("GroupName")
    @Expose
    var groupName: String? = null
    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0
    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null
    /**
     * The list starts empty, so a group built in code can be filled by adding to it. Its element
     * type FAQ decides what Gson builds from each entry.
     */
    @SerializedName("FAQs")
    @Expose
    var faqs = arrayListOf<FAQ>()

}
