/*
 * Holds a menu action that Realm stores and Gson reads from JSON, kept in order by sortOrder and
 * tied to a theme through themeFK.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Open because Realm subclasses its model classes.
 */
open class EventMenuAction : RealmObject() {
    @Expose
    @SerializedName("ExternalURL")
    var externalURL: String? = null

    @Expose
    @SerializedName("IconURL")
    var iconURL: String? = null

    @Expose
    @SerializedName("MenuActionKey")
    var menuActionKey: String? = null

    /**
     * Stays 0 when "SortOrder" is absent.
     */
    @Expose
    @SerializedName("SortOrder")
    var sortOrder: Int = 0

    @Expose
    @SerializedName("ThemeFK")
    var themeFK: String? = null

    @Expose
    @SerializedName("Title")
    var title: String? = null
}
