/*
 * Maps a themed menu entry from JSON through Gson, and as a RealmObject it can also be stored by
 * Realm. The class is open because Realm subclasses its model classes, and Kotlin classes are
 * final by default.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class EventMenuAction : RealmObject() {
    @SerializedName("MenuActionKey")
    @Expose
    var menuActionKey: String? = null

    @SerializedName("ThemeFK")
    @Expose
    var themeFK: String? = null

    @SerializedName("Title")
    @Expose
    var title: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("IconURL")
    @Expose
    var iconURL: String? = null

    @SerializedName("ExternalURL")
    @Expose
    var externalURL: String? = null
}
