/*
 * Gson model of a leader and their sponsor, holding contact and address fields for each plus
 * numeric keys. Several property names differ from their JSON keys, for example last_name reads
 * "lname" and sponsor_id reads "sponsor_mainpk". The @Expose on each mapped field only has an
 * effect when Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.dornera.mainSDK.data.models.jmobile.leaders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leader {

    /**
     * Numeric fields stay at 0 when their key is absent from the JSON.
     */
    @SerializedName("rt")
    @Expose
    var rt: Long = 0

    @SerializedName("rn")
    @Expose
    var rn: Long = 0

    /**
     * The JSON uses short keys, so "lname" and "fname" fill the longer-named properties.
     */
    @SerializedName("lname")
    @Expose
    var last_name: String? = null

    @SerializedName("fname")
    @Expose
    var first_name: String? = null

    @SerializedName("address1")
    @Expose
    var address1: String? = null

    @SerializedName("address2")
    @Expose
    var address2: String? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("zip")
    @Expose
    var zip: String? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("work")
    @Expose
    var work: String? = null

    @SerializedName("cell")
    @Expose
    var cell: String? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    /**
     * Key matching is exact and case-sensitive: this key is "siteUrl", while the sponsor's is
     * "sponsor_siteurl".
     */
    @SerializedName("siteUrl")
    @Expose
    var site_url: String? = null

    @SerializedName("displayname")
    @Expose
    var display_name: String? = null

    /**
     * A missing "mainpk" leaves 0, which cannot be told apart from a real 0 key.
     */
    @SerializedName("mainpk")
    @Expose
    var mainPK: Long = 0

    @SerializedName("sponsor_fname")
    @Expose
    var sponsor_first_name: String? = null

    @SerializedName("sponsor_lname")
    @Expose
    var sponsor_last_name: String? = null

    @SerializedName("sponsor_email")
    @Expose
    var sponsor_email: String? = null

    @SerializedName("sponsor_phone")
    @Expose
    var sponsor_phone: String? = null

    @SerializedName("sponsor_cell")
    @Expose
    var sponsor_cell: String? = null

    @SerializedName("sponsor_work")
    @Expose
    var sponsor_work: String? = null

    @SerializedName("sponsor_address1")
    @Expose
    var sponsor_address1: String? = null

    @SerializedName("sponsor_address2")
    @Expose
    var sponsor_address2: String? = null

    @SerializedName("sponsor_city")
    @Expose
    var sponsor_city: String? = null

    @SerializedName("sponsor_state")
    @Expose
    var sponsor_state: String? = null

    @SerializedName("sponsor_zip")
    @Expose
    var sponsor_zip: String? = null

    @SerializedName("sponsor_country")
    @Expose
    var sponsor_country: String? = null

    @SerializedName("sponsor_siteurl")
    @Expose
    var sponsor_site_url: String? = null

    @SerializedName("sponsor_displayname")
    @Expose
    var sponsor_display_name: String? = null

    /**
     * The name sponsor_id reads "sponsor_mainpk", the sponsor's counterpart of mainPK.
     */
    @SerializedName("sponsor_mainpk")
    @Expose
    var sponsor_id: Long = 0

    val serialVersionUID = 1L
}
