/*
 * Holds one Gson-deserialized entry whose capitalized JSON field names are mapped by
 * @SerializedName onto camel-case properties. Every property has a default, so missing fields stay
 * null, 0 or false, and dateModified remains an unparsed string.
 */
package com.dornera.mainSDK.data.models

import com.google.gson.annotations.SerializedName

data class ThemePelraTec(
    @SerializedName("PelraTecKey") var pelraTecKey: String? = null,
    @SerializedName("CultureName") var cultureName: String? = null,
    @SerializedName("Type") var type: Int = 0,
    @SerializedName("IconURL") var iconUrl: String? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("ExternalURL") var externalUrl: String? = null,
    @SerializedName("SortOrder") var sortOrder: Int = 0,
    @SerializedName("IsHidden") var isHidden: Boolean = false,
    @SerializedName("DateModified") var dateModified: String? = null)
