/*
 * Describes one theme menu entry that Gson fills by mapping the capitalized JSON keys to these
 * properties; the class is Serializable.
 */
package com.dornera.mainSDK.data.models.theme

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Menu action entry of the theme menu.
 */
data class MobileMenuAction(
    @SerializedName("ActionPK") var actionPK: Float = 0f,
    @SerializedName("ActionKey") var actionKey: String? = null,
    @SerializedName("CultureName") var cultureName: String? = null,
    @SerializedName("Title") var title: String? = null,
    @SerializedName("Icon") var iconUrl: String? = null,
    @SerializedName("URL") var url: String? = null,
    @SerializedName("SortOrder") var sortOrder: Int = 0,
    @SerializedName("StatusFK") var statusFK: Int = 0
) : Serializable {

    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it; it starts as CUSTOM.
     */
    var itemType: MenuActionType = MenuActionType.CUSTOM

}
