/*
 * Holds the message and alert counts from a JSON response, and both start at 0.
 */
package com.dornera.mainSDK.models.network

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateCountersResponse {
	
	@Expose
	@SerializedName("MessageCount")
	var messageCount: Int = 0
	
	@Expose
	@SerializedName("AlertCount")
	var alertCount: Int = 0
}
