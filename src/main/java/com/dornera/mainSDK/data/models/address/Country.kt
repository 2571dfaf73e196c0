/*
 * Gson model of a country: name, code and a list of states, empty by default.
 */
package com.dornera.mainSDK.data.models.address

import com.google.gson.annotations.SerializedName

data class Country (
	@SerializedName(value="Name") var name: String? = null,
	@SerializedName(value="CountryCode") var countryCode: String? = null,
	@SerializedName(value="States") var states: ArrayList<CountryState> = arrayListOf())
