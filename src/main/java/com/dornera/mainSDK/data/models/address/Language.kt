/*
 * Gson model of a language: numeric key, display name, culture name, and the base culture and base
 * language name.
 */
package com.dornera.mainSDK.data.models.address

import com.google.gson.annotations.SerializedName

data class Language (
	@SerializedName(value="LanguagePK") var langPK: Int = 0,
	@SerializedName(value="LangName") var name: String? = null,
	@SerializedName(value="CultureName") var cultureName: String? = null,
	@SerializedName(value="BaseCulture") var baseCultureName: String? = null,
	@SerializedName(value="BaseLangName") var baseName: String? = null)
