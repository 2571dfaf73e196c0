/*
 * Sort orders by name or action date, each with an integer code.
 */
package com.dornera.mainSDK.data.models.sort_filter

enum class SortBy(val value: Int) {
	SORT_BY_FIRST_NAME(0), SORT_BY_LAST_NAME(1), SORT_BY_ACTION_DATE(2)
}
