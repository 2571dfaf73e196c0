/*
 * Models one menu action read through Gson's capitalized keys, plus a constructor for building an
 * entry from only a type and title.
 */
package com.dornera.mainSDK.data.models.apptheme

import com.google.gson.annotations.SerializedName

import app.menu.MenuItemType

data class MobileMenuAction(

    @SerializedName("ActionPK")
    var actionPK: Float = 0f,

    @SerializedName("ActionKey")
    var actionKey: String? = null,

    @SerializedName("CultureName")
    var cultureName: String? = null,

    @SerializedName("Title")
    var title: String? = null,

    @SerializedName("Icon")
    var iconUrl: String? = null,

    @SerializedName("URL")
    var url: String? = null,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0,

    @SerializedName("StatusFK")
    var statusFK: Int = 0
) {

    /**
     * Declared outside the primary constructor, so data-class equals, hashCode and copy ignore it.
     */
    var itemType: MenuItemType = MenuItemType.CUSTOM

    constructor(itemType: MenuItemType, title: String) : this() {
        this.itemType = itemType
        this.title = title
    }
}
