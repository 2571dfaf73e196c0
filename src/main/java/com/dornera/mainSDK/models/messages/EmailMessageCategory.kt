/*
 * Describes one email category for Gson. The constructor sets the key, name and sort order.
 * categoryPK, cultureName and description keep their defaults until they are assigned or filled
 * from JSON.
 */
package com.dornera.mainSDK.models.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EmailMessageCategory(categoryKey: String?, name: String?, sortOrder: Int): Serializable {

    @SerializedName("CategoryPK")
    @Expose
    var categoryPK: Int = 0
    @SerializedName("CategoryKey")
    @Expose
    var categoryKey: String? = null
    @SerializedName("Name")
    @Expose
    var name: String? = null
    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0
    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null
    @SerializedName("Description")
    @Expose
    var description: String? = null

    /**
     * The property initializers above run before this block, so the constructor's values replace
     * the nulls and zero set there.
     */
    init {
        this.categoryKey = categoryKey
        this.name = name
        this.sortOrder = sortOrder
    }

}
