/*
 * Gson fills this immutable ticket record from the annotated JSON keys: a numeric ticket id
 * defaulting to 0, the holder's names and video stream credentials.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventTicketInfo(
    @SerializedName("TicketID")
    val ticketId: Int = 0,
    @SerializedName("FirstName")
    val firstName: String? = null,
    @SerializedName("LastName")
    val lastName: String? = null,
    @SerializedName("VideoStreamKey")
    val videoStreamKey: String? = null,
    @SerializedName("VideoStreamAuthUrl")
    val videoStreamAuthUrl: String? = null
)
