/*
 * Persists one Realm record whose private fields Gson fills from JSON under capitalized keys, each
 * marked @Expose so it survives an expose-only Gson setup. Access goes through one getter and
 * setter pair per field, which read and write the field directly with no checks or conversion.
 */
package com.dornera.mainSDK.data.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

/**
 * Must stay open because Realm builds a generated proxy subclass for each model class.
 */
open class PelraTec : RealmObject() {

    @SerializedName("CultureName")
    @Expose
    private var cultureName: String? = null

    /**
     * Kept as the raw string received; nothing here parses or validates it as a date.
     */
    @SerializedName("DateModified")
    @Expose
    private var dateModified: String? = null

    @SerializedName("ExternalURL")
    @Expose
    private var externalUrl: String? = null

    @SerializedName("IconURL")
    @Expose
    private var iconUrl: String? = null

    /**
     * Defaults to false, and with 0 for sortOrder and type these primitives never hold null.
     */
    @SerializedName("IsHidden")
    @Expose
    private var isHidden: Boolean = false

    @SerializedName("PelraTecKey")
    @Expose
    private var pelraTecKey: String? = null

    @SerializedName("Name")
    @Expose
    private var name: String? = null

    @SerializedName("SortOrder")
    @Expose
    private var sortOrder: Int = 0

    @SerializedName("Type")
    @Expose
    private var type: Int = 0

    // region Getters/Setters

    fun getCultureName(): String? = cultureName
    fun setCultureName(cultureName: String?) { this.cultureName = cultureName }

    fun getDateModified(): String? = dateModified
    fun setDateModified(dateModified: String?) { this.dateModified = dateModified }

    fun getExternalUrl(): String? = externalUrl
    fun setExternalUrl(externalUrl: String?) { this.externalUrl = externalUrl }

    fun getIconUrl(): String? = iconUrl
    fun setIconUrl(iconUrl: String?) { this.iconUrl = iconUrl }

    fun isHidden(): Boolean = isHidden
    fun setHidden(isHidden: Boolean) { this.isHidden = isHidden }

    fun getPelraTecKey(): String? = pelraTecKey
    fun setPelraTecKey(pelraTecKey: String?) { this.pelraTecKey = pelraTecKey }

    fun getName(): String? = name
    fun setName(name: String?) { this.name = name }

    fun getSortOrder(): Int = sortOrder
    fun setSortOrder(sortOrder: Int) { this.sortOrder = sortOrder }

    fun getType(): Int = type
    fun setType(type: Int) { this.type = type }

    // endregion
}
