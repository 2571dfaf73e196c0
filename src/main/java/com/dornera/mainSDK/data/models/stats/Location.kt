/*
 * Holds a place record that Gson fills from capitalised JSON keys through the SerializedName
 * annotations.
 */
package com.dornera.mainSDK.data.models.stats

import com.google.gson.annotations.SerializedName

/**
 * Omitted text fields stay null; omitted coordinates read as 0f.
 */
data class Location(

    @SerializedName("City")
    var city: String? = null,

    @SerializedName("StateCode")
    var stateCode: String? = null,

    @SerializedName("CountryCode")
    var countryCode: String? = null,

    @SerializedName("PostalCode")
    var postalCode: String? = null,

    @SerializedName("Latitude")
    var latitude: Float = 0f,

    @SerializedName("Longitude")
    var longitude: Float = 0f,
)
