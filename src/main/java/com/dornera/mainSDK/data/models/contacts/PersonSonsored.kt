/*
 * Gson model for a person record read from lowercase JSON keys, holding address, name, email,
 * three phone fields, a display name, a site URL and an integer main key. Every field carries
 * @Expose, so it is kept even when Gson is built to exclude fields without that annotation.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PersonSonsored {

    @SerializedName("address1")
    @Expose
    var address1: String? = null

    @SerializedName("address2")
    @Expose
    var address2: String? = null


    /**
     * JSON "cell" and "work" land in cellPhone and workPhone, apart from "phone".
     */
    @SerializedName("cell")
    @Expose
    var  cellPhone: String? = null

    @SerializedName("city")
    @Expose
    var   city: String? = null

    @SerializedName("country")
    @Expose
    var   country: String? = null

    @SerializedName("displayname")
    @Expose
    var   displayName: String? = null

    @SerializedName("email")
    @Expose
    var   email: String? = null

    @SerializedName("fname")
    @Expose
    var   fname: String? = null

    @SerializedName("lname")
    @Expose
    var   lname: String? = null

    /**
     * An Int, unlike the Long keys in PendingPerson; it stays 0 when the key is missing.
     */
    @SerializedName("mainpk")
    @Expose
    var   mainPK: Int = 0

    @SerializedName("phone")
    @Expose
    var   phone: String? = null

    /**
     * Gson matches keys case-sensitively, so the camel-case "siteUrl" must match exactly.
     */
    @SerializedName("siteUrl")
    @Expose
    var   siteURL: String? = null

    @SerializedName("state")
    @Expose
    var   state: String? = null

    @SerializedName("work")
    @Expose
    var   workPhone: String? = null

    @SerializedName("zip")
    @Expose
    var   zip: String? = null


}
