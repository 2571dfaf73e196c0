package com.dornera.mainSDK.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("KDocUnresolvedReference")
/**
 * This class represents an item on the menu
 * The names given to class attributes must match the JSON keys pulled from the API
 */
class MobileMenuAction(itemType: MenuActionType, title: String) {

    @SerializedName("ActionKey")
    @Expose
    var actionKey: String? = null

    @SerializedName("StatusFK")
    @Expose
    var statusFK: Int = 0

    /**
     * ActionPK is read as a Float, so very large keys lose precision.
     */
    @SerializedName("ActionPK")
    @Expose
    var actionPK: Float = 0f

    @SerializedName("Title")
    @Expose
    var title: String? = null

    @SerializedName("Icon")
    @Expose
    var iconUrl: String? = null

    @SerializedName("URL")
    @Expose
    var url: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    /**
     * Public and nullable so it can be left unset or cleared; read through itemType, which never
     * returns null.
     */
    var _itemType: MenuActionType? = null

    // Falls back to CUSTOM when no type was set
    val itemType: MenuActionType
        get() = _itemType ?: MenuActionType.CUSTOM

    /**
     * Constructor arguments override the property defaults; Gson fills the rest, and title may
     * later be replaced by the JSON value.
     */
    init {
        this._itemType = itemType
        this.title = title
    }

    /**
     * This enum represents the different types of actions available to a single item in the side
     * menu.
     */
    enum class MenuActionType {
        SMARTCLOUD,
        PARTY,
        MYTEAM,
        SHOPPINGCART,
        BACKOFFICE,
        SUCCESSONDEMAND,
        LOGOUT,
        CUSTOM
    }
}
