/*
 * Test outcome row. Gson fills the four SerializedName fields from matching JSON keys, and the
 * last three fields bind by their own names.
 */
package com.dornera.mainSDK.data.models.debug

import com.google.gson.annotations.SerializedName

data class DebugTestResult(
	@SerializedName("Title")
	var apiTitle: String? = null,
	@SerializedName("Status")
	var status: Boolean = false,
	@SerializedName("SortOrder")
	var order: Int = 0,
	@SerializedName("Data")
	var data: String? = null,
	var section: Int = 0,
	var isTitle: Boolean = false,
	var isDataNotNull: Boolean = false
)
