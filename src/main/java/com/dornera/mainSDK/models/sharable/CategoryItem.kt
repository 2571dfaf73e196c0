/*
 * Pairs a category object of any type with its name, selection state and CategoryTypes kind.
 */
package com.dornera.mainSDK.models.sharable

import java.io.Serializable

class CategoryItem
(var categoryItem: Any?, var categoryName: String?, var isSelected: Boolean, var categoryType: CategoryTypes) : Serializable
