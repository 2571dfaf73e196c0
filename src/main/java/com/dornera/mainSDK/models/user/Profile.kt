/*
 * Stores a user's profile fields both as a Realm-persisted object and as a Gson-mapped JSON model.
 * It is also Serializable. Each property is nullable and bound to its JSON key. The class is open
 * because Realm subclasses model classes at runtime.
 */
package com.dornera.mainSDK.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

open class Profile : RealmObject(), Serializable {
    @SerializedName("ProfilePictureURL")
    @Expose
    var profilepicurl: String? = null
    @SerializedName("DisplayName")
    @Expose
    var displayname: String? = null
    @SerializedName("Email")
    @Expose
    var email: String? = null
    @SerializedName("SignatureTitle")
    @Expose
    var title: String? = null
    @SerializedName("FirstName")
    @Expose
    var fname: String? = null
    @SerializedName("LastName")
    @Expose
    var lname: String? = null
    @SerializedName("Phone")
    @Expose
    var phone: String? = null
    @SerializedName("SiteUrl")
    @Expose
    var siteUrl: String? = null
}
