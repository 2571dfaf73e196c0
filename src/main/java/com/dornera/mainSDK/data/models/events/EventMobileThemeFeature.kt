/*
 * Carries one theme feature setting as key and value strings tied to a theme by ThemeFK; keys
 * absent from the JSON stay null.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventMobileThemeFeature(@SerializedName("ThemeFK") var themeFK: String? = null,
                                   @SerializedName("Key") var key: String? = null,
                                   @SerializedName("Value") var value: String? = null,
                                   @SerializedName("DateModified") var dateModified: String? = null
)
