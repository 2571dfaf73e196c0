/*
 * Maps a named theme from JSON into four lists of features, colors, images and menu actions. Each
 * list starts empty, so a payload that lacks one of these keys leaves an empty list rather than
 * null.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EventTheme {

    @SerializedName("ThemePK")
    @Expose
    var themePK: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Features")
    @Expose
    var features = ArrayList<EventMobileThemeFeature>()

    @SerializedName("Colors")
    @Expose
    var colors = ArrayList<EventMobileThemeColor>()

    @SerializedName("Images")
    @Expose
    var images = ArrayList<EventMobileThemeImage>()

    @SerializedName("MenuActions")
    @Expose
    var menuActions = ArrayList<EventMenuAction>()

}
