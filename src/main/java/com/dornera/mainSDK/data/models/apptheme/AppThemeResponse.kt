/*
 * Stores one theme key/value pair as a Realm object whose properties map to the JSON names "Key"
 * and "Value".
 */
package com.dornera.mainSDK.data.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * The class is open because Realm generates a subclass for each model class.
 */
open class AppThemeResponse : RealmObject() {

    @SerializedName("Key")
    @Expose
    var key: String? = null

    @SerializedName("Value")
    @Expose
    var value: String? = null

}
