/*
 * Describes an event resource file by name, MIME type and URL; the JSON key Filename maps onto the
 * fileName field.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventResource(@SerializedName("Key") var key: String? = null,
                         @SerializedName("Filename") var fileName: String? = null,
                         @SerializedName("MimeType") var mimeType: String? = null,
                         @SerializedName("ResourceURL") var resourceURL: String? = null
)
