/*
 * Models a pending person record that Gson fills from JSON, holding lead contact fields, foreign
 * keys, customer name and address fields and a match percentage. Two computed properties build
 * display names from the lead and customer name pairs.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and absent JSON keys leave strings null and numbers 0.
 */
data class PendingPerson(
    @SerializedName("LeadFName") var leadFirstName: String? = null,
    @SerializedName("LeadLName") var leadLastName: String? = null,
    @SerializedName("LeadPhone") var leadPhone: String? = null,
    @SerializedName("LeadEmail") var leadEmail: String? = null,

    @SerializedName("PendingPersonPK") var pendingPersonPK: Long = 0,
    @SerializedName("LeadFK") var leadFK: Long = 0,
    @SerializedName("CustomerFK") var customerFK: Long = 0,
    @SerializedName("ContactTypeFK") var contactTypeFK: Long = 0,

    @SerializedName("MainFK") var mainFK: Long = 0,

    ////////// Customer Portion //////////

    @SerializedName("FName") var customerFirstName: String? = null,
    @SerializedName("LName") var customerLastName: String? = null,
    @SerializedName("CultureName") var cultureName: String? = null,
    @SerializedName("Email") var customerEmail: String? = null,
    @SerializedName("Phone") var customerPhone: String? = null,
    @SerializedName("Address1") var address1: String? = null,
    @SerializedName("Address2") var address2: String? = null,
    @SerializedName("City") var city: String? = null,
    @SerializedName("State") var state: String? = null,
    @SerializedName("Zip") var zip: String? = null,
    @SerializedName("Country") var country: String? = null,
    @SerializedName("Note") var note: String? = null,
    @SerializedName("DateCreated") var dateCreated: String? = null,
    @SerializedName("DateModified") var dateModified: String? = null,

    @SerializedName("MatchPercentage") var matchPercentage: Int = 0
) : Serializable
{
    var customerDisplayName: String? = null
        get() {
            // The backing field is reset whenever either name is present, so repeated reads don't
            // accumulate text: "Ann" and "Lee" give "Ann Lee", a null first name with "Lee" gives
            // "Lee", "Ann" with a null last name gives "Ann " with a trailing space, and two nulls
            // return whatever was last stored.
            if (customerFirstName != null || customerLastName != null) field = customerFirstName?.let { it + " " } ?: ""
            customerLastName?.let {
                field += customerLastName
            }
            return field
        }

    var leadDisplayName: String? = null
        get() {
            // The lead name is built by the same rules as the customer name.
            if (leadFirstName != null || leadLastName != null) field = leadFirstName?.let { it + " " } ?: ""
            leadLastName?.let {
                field += leadLastName
            }
            return field
        }
}
