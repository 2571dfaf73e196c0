/*
 * Holds one contact status that Gson reads from JSON through the SerializedName keys on each
 * field.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

/**
 * isActive has no SerializedName, so Gson matches it by its own field name and it defaults to
 * true.
 */
data class ContactStatus (@SerializedName("StatusID") var id: Int = 0,
                          @SerializedName("StatusKey") var key: String? = null,
                          @SerializedName("StatusText") var text: String? = null,
                          @SerializedName("Image") var image: String? = null,
                          @SerializedName("SortOrder") var sortOrder: Int = 0,
                          var isActive: Boolean = true)
