/*
 * Holds one leader's contact details, and under the sponsor_ keys those of the sponsor, as Gson
 * maps them from JSON. In places the Kotlin names differ from the JSON keys, such as fname
 * becoming first_name and sponsor_mainpk becoming sponsor_id. Code must therefore use the property
 * names, while the server uses the keys. Every mapped field is either nullable text or a Long that
 * stays 0 when its key is missing.
 */
package com.dornera.mainSDK.models.jmobile.leaders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leader {

    val serialVersionUID = 1L

    @Expose
    @SerializedName("address1")
    var address1: String? = null

    @Expose
    @SerializedName("address2")
    var address2: String? = null

    @Expose
    @SerializedName("cell")
    var cell: String? = null

    @Expose
    @SerializedName("city")
    var city: String? = null

    @Expose
    @SerializedName("country")
    var country: String? = null

    @Expose
    @SerializedName("displayname")
    var display_name: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("fname")
    var first_name: String? = null

    @SerializedName("lname")
    @Expose
    var last_name: String? = null

    /**
     * The leader's numeric key. A value of 0 means the key was absent or was itself zero.
     */
    @SerializedName("mainpk")
    @Expose
    var mainPK: Long = 0

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("rn")
    @Expose
    var rn: Long = 0

    @SerializedName("rt")
    @Expose
    var rt: Long = 0

    @SerializedName("siteUrl")
    @Expose
    var site_url: String? = null

    @SerializedName("sponsor_address1")
    @Expose
    var sponsor_address1: String? = null

    @SerializedName("sponsor_address2")
    @Expose
    var sponsor_address2: String? = null

    @SerializedName("sponsor_cell")
    @Expose
    var sponsor_cell: String? = null

    @SerializedName("sponsor_city")
    @Expose
    var sponsor_city: String? = null

    @SerializedName("sponsor_country")
    @Expose
    var sponsor_country: String? = null

    @SerializedName("sponsor_displayname")
    @Expose
    var sponsor_display_name: String? = null

    @SerializedName("sponsor_email")
    @Expose
    var sponsor_email: String? = null

    @SerializedName("sponsor_fname")
    @Expose
    var sponsor_first_name: String? = null

    /**
     * Holds the sponsor's mainpk, renamed here to sponsor_id.
     */
    @SerializedName("sponsor_mainpk")
    @Expose
    var sponsor_id: Long = 0

    @SerializedName("sponsor_lname")
    @Expose
    var sponsor_last_name: String? = null

    @SerializedName("sponsor_phone")
    @Expose
    var sponsor_phone: String? = null

    /**
     * The key is sponsor_siteurl, all in lowercase, unlike siteUrl for the leader's own site.
     */
    @SerializedName("sponsor_siteurl")
    @Expose
    var sponsor_site_url: String? = null

    @SerializedName("sponsor_state")
    @Expose
    var sponsor_state: String? = null

    @SerializedName("sponsor_work")
    @Expose
    var sponsor_work: String? = null

    @SerializedName("sponsor_zip")
    @Expose
    var sponsor_zip: String? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("work")
    @Expose
    var work: String? = null

    @SerializedName("zip")
    @Expose
    var zip: String? = null

}
