package com.dornera.mainSDK.data.models.adminevents

import com.google.gson.annotations.SerializedName

/**
 * Represents a registered total and its result message
 */
data class TotalRegistered (
	@SerializedName(value = "Total") val total: Int = 0,
	@SerializedName(value="resultMsg") val result: String? = null
)
