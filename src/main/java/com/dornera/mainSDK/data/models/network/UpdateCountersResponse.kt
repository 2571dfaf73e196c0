/*
 * Maps a JSON reply's AlertCount and MessageCount into counts, each defaulting to zero when
 * absent.
 */
package com.dornera.mainSDK.data.models.network

import com.google.gson.annotations.SerializedName

data class UpdateCountersResponse (
    @SerializedName("AlertCount")
    var alertCount: Int = 0,

    @SerializedName("MessageCount")
    var messageCount: Int = 0
)
