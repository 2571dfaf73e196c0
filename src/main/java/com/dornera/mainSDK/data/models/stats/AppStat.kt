/*
 * Holds one statistic read by Gson; absent JSON fields stay null or leave the count at zero.
 */
package com.dornera.mainSDK.data.models.stats

import com.google.gson.annotations.SerializedName

data class AppStat(@SerializedName("StatKey")
				   var key: String? = null,
				   @SerializedName("DisplayName")
				   var displayName: String? = null,
				   @SerializedName("StatCount")
				   var count: Int = 0)
