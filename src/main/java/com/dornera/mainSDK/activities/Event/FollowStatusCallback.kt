package com.dornera.mainSDK.activities.Event

import com.dornera.mainSDK.data.models.network.WebAPIResponse

// The response is ignored
internal val FollowStatusCallback: (WebAPIResponse) -> Unit = {
}
