/*
 * Carries one theme image entry, keyed to its theme by ThemeFK; Gson fills the fields from
 * capitalized JSON names and leaves missing ones null.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventMobileThemeImage(@SerializedName("ThemeFK") var themeFK: String? = null,
                                 @SerializedName("Key") var key: String? = null,
                                 @SerializedName("Value") var value: String? = null,
                                 @SerializedName("DateModified") var dateModified: String? = null
)
