/*
 * Holds a user's account data, which Gson maps from the JSON keys in @SerializedName and Realm
 * persists. The three token fields are stored exactly as they are set. Their getters decrypt
 * through SettingsStore only when isEncrypted is true, so whoever sets a token must set
 * isEncrypted to match. The password works differently: it is encrypted on every non-null set and
 * decrypted on every read. The role helpers compare roleFK with the companion constants.
 */
package com.dornera.mainSDK.data.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

import java.io.Serializable

import settings.SettingsStore

open class User : RealmObject(), Serializable {

    /**
     * Role codes checked by the is* methods; a roleFK that matches none of them, such as the
     * default 0, makes every check return false.
     */
    companion object {
        const val ROLE_ADMIN = 3
        const val ROLE_CSR = 6
        const val ROLE_MARKETING = 7
        const val ROLE_DISTRIBUTOR = 1
        const val ROLE_AFFILIATE = 22
    }

    // SDK
    @Expose
    @SerializedName("Token")
    var token: String? = null
        set(value) {
            // Stored unchanged; any decryption happens only in the getter, according to
            // isEncrypted at the time of reading.
            field = value
        }
        get() = if (isEncrypted) SettingsStore.decrypt(field) else field

    @Expose
    @SerializedName("ClientToken")
    var clientToken: String? = null
        set(value) {
            field = value
        }
        get() = if (isEncrypted) SettingsStore.decrypt(field) else field

    @Expose
    @SerializedName("SignatureToken")
    var signatureToken: String? = null
        get() = if (isEncrypted) SettingsStore.decrypt(field) else field
        set(value) {
            field = value
        }

    @Expose
    @SerializedName("FirstName")
    var firstName: String? = null

    @Expose
    @SerializedName("LastName")
    var lastName: String? = null

    @Expose
    @SerializedName("Email")
    var email: String? = null

    @Expose
    @SerializedName("Phone")
    var phone: String? = null

    @Expose
    @SerializedName("MobilePhone")
    var mobilePhone: String? = null

    @Expose
    @SerializedName("MainPK")
    var mainPK: Long = 0

    /** 1 = Distributor, 3 = Admin, 6 = CSR, 7 = Marketing */
    @Expose
    @SerializedName("RoleFK")
    var roleFK: Int = 0

    @Expose
    @SerializedName("ClientMessage")
    var clientMessage: String? = null

    @Expose
    @SerializedName("ErrorMessage")
    var errorMessage: String? = null

    @Expose
    @SerializedName("Country")
    var country: String? = null

    @Expose
    @SerializedName("LanguagePK")
    var languagePK: Int = 0

    @Expose
    @SerializedName("CultureName")
    var cultureName: String? = null

    @Expose
    @SerializedName("ClientCulture")
    var clientCulture: String? = null

    @Expose
    @SerializedName("SiteUrl")
    var siteUrl: String? = null

    @Expose
    @SerializedName("Samples")
    var samples: String? = null

    @Expose
    @SerializedName("Website")
    var website: String? = null

    // Other
    @Expose
    @SerializedName("SecurityRedirect")
    var securityRedirect: Boolean = false

    @Expose
    @SerializedName("Signup")
    var signup: String? = null

    @Expose
    @SerializedName("AcceptedTermsOfService")
    var acceptedTermsOfService: Boolean = false

    @Expose
    @SerializedName("ShouldShowWelcomeVideos")
    var shouldShowWelcomeVideos: Boolean = false

    // Realm
    var password: String? = null
        set(value) {
            // Assigning null is ignored, so the earlier encrypted value stays in place instead of
            // being cleared.
            value?.let {
                field = SettingsStore.encrypt(it)
            }
        }
        get() = SettingsStore.decrypt(field)
    /**
     * Controls only the token, clientToken and signatureToken getters. With the default false,
     * tokens set straight from JSON are read back as they are.
     */
    var isEncrypted = false

    var displayName: String? = null
    var isJSocial = false
    var messagesCount = 0
    var alertsCount = 0
    var active = false
    var name: String? = null
    var username: String? = null
    var profile: Profile? = null
    /**
     * Starts as an empty Realm list, so callers can add to it without a null check.
     */
    var canSignupTypes: RealmList<String> = RealmList()


    /**
     * Each check compares roleFK with a different constant, so at most one of these methods
     * returns true for a given user.
     */
    fun isDistributor(): Boolean {
        return roleFK == ROLE_DISTRIBUTOR
    }

    fun isCSR(): Boolean {
        return roleFK == ROLE_CSR
    }

    fun isMarketing(): Boolean {
        return roleFK == ROLE_MARKETING
    }

    fun isAdmin(): Boolean {
        return roleFK == ROLE_ADMIN
    }

    fun isAffiliate(): Boolean {
        return roleFK == ROLE_AFFILIATE
    }
}
