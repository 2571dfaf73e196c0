/*
 * Immutable Gson result pairing a client event id with a video stream key and an IsActive flag
 * that defaults to false.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventValidateVideoStreamKey(
    @SerializedName("ClientEventID")
    val clientEventID: String? = null,
    @SerializedName("VideoStreamKey")
    val videoStreamKey: String? = null,
    @SerializedName("IsActive")
    val isActive: Boolean = false
)
