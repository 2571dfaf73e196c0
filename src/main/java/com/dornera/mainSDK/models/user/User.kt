/*
 * Holds a user record that Realm can store and Gson can map from JSON keys such as "MainPK" and
 * "Token". Password reads and writes pass through SecurityHelper, while the three token getters
 * decrypt only while isEncrypted is true. Admin checks compare roleFK against role ids that init
 * assigns on each instance.
 */
package com.dornera.mainSDK.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.helpers.SecurityHelper
import io.realm.RealmObject
import java.io.Serializable

open class User : RealmObject(), Serializable {

    var active: Boolean = false

    // Always stored encrypted; decrypted on read
    var password: String? = null
        get() {
            // Every read hands the stored value to SecurityHelper.decrypt, so callers receive its
            // result rather than the stored form.
            return SecurityHelper.decrypt(field)
        }
        set(rawPassword) {
            // A null assignment is skipped, so the earlier stored value stays and the password
            // cannot be cleared through this setter.
            if(rawPassword != null) {
                field = SecurityHelper.encrypt(rawPassword)
            }
        }
    var username: String? = null
    @Expose
    @SerializedName("MainPK")
    var mainPK: Long = 0
    @Expose
    @SerializedName("RoleFK")
    var roleFK: Int = 0
    var alertsCount: Int = 0
    var messagesCount: Int = 0
    var displayName: String? = null
    /**
     * Decides whether the token, clientToken and signatureToken getters decrypt, so changing it
     * after tokens are set changes what those getters return.
     */
    var isEncrypted: Boolean = false
    var isJSocial: Boolean = false
    var name: String? = null

    var profile: Profile? = null
    @Expose
    @SerializedName("CultureName")
    var cultureName: String? = null
    @Expose
    @SerializedName("ErrorMessage")
    var errorMessage: String? = null
    @Expose
    @SerializedName("SiteUrl")
    var siteUrl: String? = null
    @Expose
    @SerializedName("LastName")
    var lastName: String? = null
    @Expose
    @SerializedName("Signup")
    var signup: String? = null
    @Expose
    @SerializedName("FirstName")
    var firstName: String? = null
    @Expose
    @SerializedName("MobilePhone")
    var mobilePhone: String? = null
    @Expose
    @SerializedName("Phone")
    var phone: String? = null
    @Expose
    @SerializedName("Email")
    var email: String? = null
    @Expose
    @SerializedName("Samples")
    var samples: String? = null
    @Expose
    @SerializedName("LanguagePK")
    var languagePK: Int = 0
    @Expose
    @SerializedName("Website")
    var website: String? = null
    @Expose
    @SerializedName("SecurityRedirect")
    var securityRedirect: Boolean = false
    @Expose
    @SerializedName("ClientCulture")
    var clientCulture: String? = null
    @Expose
    @SerializedName("ClientMessage")
    var clientMessage: String? = null
    @Expose
    @SerializedName("AcceptedTermsOfService")
    var acceptedTermsOfService: Boolean = false
    @Expose
    @SerializedName("SecurityData")
    var securityData: String? = null

    var ROLE_ID_ADMIN = 0
    var ROLE_ID_JR_ADMIN = 0
    var ROLE_ID_CSR = 0
    var ROLE_ID_MARKETING = 0

    init {
        // Assigned per instance here rather than at declaration. For example, roleFK 4 gives
        // isAdmin false but hasAdminRoles true, and roleFK 5 gives false for both.
        ROLE_ID_ADMIN = 3
        ROLE_ID_JR_ADMIN = 4
        ROLE_ID_CSR = 6
        ROLE_ID_MARKETING = 7
    }

    // Tokens are decrypted on read only when the user is flagged as encrypted
    @Expose
    @SerializedName("Token")
    var token: String? = null
        get() {
           // There is no custom setter, so the token is stored exactly as assigned and only the
           // read decides whether to decrypt.
           return if (this.isEncrypted) SecurityHelper.decrypt(field) else field
        }
    @Expose
    @SerializedName("ClientToken")
    var clientToken: String? = null
        get() {
           return if (this.isEncrypted) SecurityHelper.decrypt(field) else field
        }
    @Expose
    @SerializedName("SignatureToken")
    var signatureToken: String? = null
        get() {
           return if (this.isEncrypted) SecurityHelper.decrypt(field) else field
        }

    fun isAdmin(): Boolean {
        return this.roleFK == ROLE_ID_ADMIN
    }

    /**
     * True when roleFK equals any of the four role ids, so a user who passes isAdmin also passes
     * this check.
     */
    fun hasAdminRoles(): Boolean {
        return this.roleFK == ROLE_ID_ADMIN
                || this.roleFK == ROLE_ID_JR_ADMIN
                || this.roleFK == ROLE_ID_CSR
                || this.roleFK == ROLE_ID_MARKETING
    }
}
