/*
 * Carries one theme color, a key and value string linked to its theme by ThemeFK, as Gson reads it
 * from JSON.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventMobileThemeColor(@SerializedName("ThemeFK") var themeFK: String? = null,
                                 @SerializedName("Key") var key: String? = null,
                                 @SerializedName("Value") var value: String? = null,
                                 @SerializedName("DateModified") var dateModified: String? = null
)
