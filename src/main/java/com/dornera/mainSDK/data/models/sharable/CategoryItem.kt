/*
 * Pairs an item of any type with a display name, a selection flag and its CategoryTypes value, as
 * one Serializable object.
 */
package com.dornera.mainSDK.data.models.sharable

import java.io.Serializable

/**
 * The no-argument constructor leaves isSelected true and the other fields null.
 */
class CategoryItem() : Serializable {
    var categoryItem: Any? = null
    var categoryName: String? = null
    var isSelected: Boolean = true
    var categoryType: CategoryTypes? = null

    constructor(categoryItem: Any?, categoryName: String?, isSelected: Boolean, categoryType: CategoryTypes)
    : this() {
        this.categoryItem = categoryItem
        this.categoryName = categoryName
        this.isSelected = isSelected
        this.categoryType = categoryType
    }
}
