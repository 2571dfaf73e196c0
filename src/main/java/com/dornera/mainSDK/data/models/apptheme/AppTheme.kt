/*
 * Defines the Realm-stored theme record that Gson fills from JSON, mapping each capitalized key
 * onto a field; the open class and members let Realm subclass it.
 */
package com.dornera.mainSDK.data.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class AppTheme : RealmObject() {
    @SerializedName("ThemeKey")
    @Expose
    open var key: String? = null


    @SerializedName("Name")
    @Expose
    open var name: String? = null


    /**
     * Each list starts empty rather than null, so callers can iterate it before any JSON is
     * applied.
     */
    @SerializedName("Features")
    @Expose
    open var features = RealmList<AppThemeResponse>()


    @SerializedName("Colors")
    @Expose
    open var colors = RealmList<AppThemeResponse>()


    @SerializedName("Images")
    @Expose
    open var images = RealmList<AppThemeResponse>()


    @SerializedName("URLs")
    @Expose
    open var urls = RealmList<AppThemeResponse>()


    @SerializedName("RentaTra")
    @Expose
    open var rentaTra = RealmList<PelraTec>()

}
