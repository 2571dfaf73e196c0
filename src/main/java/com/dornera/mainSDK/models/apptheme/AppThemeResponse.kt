/*
 * Holds one key/value text pair as a Realm object, mapped by Gson to the JSON names Key and Value.
 * The public getters and setters go through the open realmGet$/realmSet$ methods, which a Realm
 * proxy subclass can override to reach its stored row.
 */
package com.dornera.mainSDK.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.internal.RealmObjectProxy

open class AppThemeResponse :
    RealmObject() {

    @Expose
    @SerializedName("Key")
    private var key: String? = null

    @Expose
    @SerializedName("Value")
    private var value: String? = null

    init {
        // Lets a Realm proxy subclass set itself up
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
    }

    fun getKey(): String? = `realmGet$key`()

    fun setKey(s: String?) = `realmSet$key`(s)

    fun getValue(): String? = `realmGet$value`()

    fun setValue(s: String?) = `realmSet$value`(s)

    /**
     * The plain fields are used only when no proxy overrides these accessors.
     */
    open fun `realmGet$key`(): String? = key

    open fun `realmGet$value`(): String? = value

    open fun `realmSet$key`(key: String?) {
        this.key = key
    }

    open fun `realmSet$value`(value: String?) {
        this.value = value
    }
}
