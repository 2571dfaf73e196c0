/*
 * Gson model of a country's state, holding its name and code.
 */
package com.dornera.mainSDK.data.models.address

import com.google.gson.annotations.SerializedName

data class CountryState (
	@SerializedName(value="Name") var name: String? = null,
	@SerializedName(value="StateCode") var stateCode: String? = null)
