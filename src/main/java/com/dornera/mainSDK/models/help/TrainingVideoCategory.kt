/*
 * Describes a training video category. Gson fills it from JSON, or code builds it directly with
 * the four-argument constructor. Serializable lets it travel where Java serialization is required.
 * The no-argument constructor delegates with zero and null values, and Gson then overwrites
 * whichever keys are present.
 */
package com.dornera.mainSDK.models.help

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TrainingVideoCategory : Serializable {
    @SerializedName("TrainingVideoCategoryPK")
    @Expose
    var categoryPK: Int = 0

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("TrainingVideoCategoryKey")
    @Expose
    var categoryKey: String? = null

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    var isActive = true

    /**
     * Gson builds categories through this one, so isActive keeps its initial true.
     */
    constructor() : this(0, null, null, 0)

    /**
     * Key and culture name remain null unless set afterwards.
     */
    constructor(
        categoryPK: Int,
        name: String?,
        description: String?,
        sortOrder: Int
    ) {
        // Property initializers have already run, so these assignments replace the zero and null
        // defaults.
        this.categoryPK = categoryPK
        this.name = name
        this.description = description
        this.sortOrder = sortOrder
    }
}
