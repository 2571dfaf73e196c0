/*
 * Holds the theme payload as Gson-mapped key/value lists, which ThemeColors and ThemeFeatures
 * search by key.
 */
package com.dornera.mainSDK.data.models

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a JSON object that lacks one of these lists keeps its empty
 * default.
 */
data class ThemeBase(
        @SerializedName("ThemeKey") var key: String? = null,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("Features") var features: List<ThemeBaseValue> = listOf(),
        @SerializedName("Colors") var colors: List<ThemeBaseValue> = listOf(),
        @SerializedName("Images") var images: List<ThemeBaseValue> = listOf(),
        @SerializedName("URLs") var urls: List<ThemeBaseValue> = listOf(),
        @SerializedName("RentaTra") var rentaTra: List<ThemePelraTec> = listOf(),
)
