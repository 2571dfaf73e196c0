/*
 * Gson maps a theme onto this mutable holder: its key and name, plus lists of features, colors,
 * images and menu actions, each defaulting to empty.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventTheme(
    @SerializedName("ThemePK")
    var themePK: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Features")
    var features: ArrayList<EventMobileThemeFeature> = ArrayList(),
    @SerializedName("Colors")
    var colors: ArrayList<EventMobileThemeColor> = ArrayList(),
    @SerializedName("Images")
    var images: ArrayList<EventMobileThemeImage> = ArrayList(),
    @SerializedName("MenuActions")
    var menuActions: ArrayList<EventMenuAction> = ArrayList()
)
