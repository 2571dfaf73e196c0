/*
 * Stores a user's profile as a Realm database object, mapped from JSON through Gson names and also
 * Java-Serializable. Email is the primary key, so at most one stored profile exists per email.
 */
package com.dornera.mainSDK.data.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * Realm requires model classes to be open so it can generate subclasses for them.
 */
open class Profile : RealmObject(), Serializable {
    @SerializedName("DisplayName")
    @Expose
    var displayname: String? = null

    @SerializedName("Email")
    @Expose
    @PrimaryKey
    var email: String? = null

    @SerializedName("FirstName")
    @Expose
    var fname: String? = null

    @SerializedName("LastName")
    @Expose
    var lname: String? = null

    @SerializedName("Phone")
    @Expose
    var phone: String? = null

    @SerializedName("ProfilePictureURL")
    @Expose
    var profilepicurl: String? = null

    @SerializedName("SiteUrl")
    @Expose
    var siteUrl: String? = null

    @SerializedName("ShouldShowPhone")
    @Expose
    var shouldShowPhone = false

    @SerializedName("ShouldShowEmail")
    @Expose
    var shouldShowEmail = false

    @SerializedName("SignatureTitle")
    @Expose
    var title: String? = null
}
