package com.dornera.mainSDK.data.models.adminevents

import com.google.gson.annotations.SerializedName

/**
 * Represents a checked-in total and its result message
 */
data class TotalCheckedIn (
	@SerializedName(value = "Total") val total: Int = 0,
	@SerializedName(value="resultMsg") val result: String? = null
)
