/*
 * Realm-stored theme record that Gson also fills from JSON, holding the theme key and name plus
 * lists of AppThemeResponse entries for features, colors, images and URLs, and a list of PelraTec
 * entries. The class is open because Realm subclasses its models, and every list starts empty, so
 * none is null before Gson fills it.
 */
package com.dornera.mainSDK.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

/**
 * Available app themes with settings and resources associated to them.
 */

open class AppTheme : RealmObject() {

    @SerializedName("ThemeKey")
    @Expose
    var key: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Features")
    @Expose
    var features: RealmList<AppThemeResponse>

    @SerializedName("Colors")
    @Expose
    var colors: RealmList<AppThemeResponse>

    @SerializedName("Images")
    @Expose
    var images: RealmList<AppThemeResponse>

    @SerializedName("URLs")
    @Expose
    var urls: RealmList<AppThemeResponse>

    @SerializedName("RentaTra")
    @Expose
    var rentaTra: RealmList<PelraTec>

    /**
     * The lists are non-null and have no initializer, so this block must assign each one; a JSON
     * document that omits a list's key leaves that list empty.
     */
    init {
        features = RealmList<AppThemeResponse>()
        colors = RealmList<AppThemeResponse>()
        images = RealmList<AppThemeResponse>()
        urls = RealmList<AppThemeResponse>()
        rentaTra = RealmList<PelraTec>()
    }

}
