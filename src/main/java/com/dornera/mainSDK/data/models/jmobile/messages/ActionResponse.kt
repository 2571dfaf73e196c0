/*
 * Gson model with a single flag, which stays false when the JSON leaves actionSuccess out.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Answer of the mailbox calls that change messages or folders. */
class ActionResponse {
    @SerializedName("actionSuccess")
    @Expose
    var actionSuccess: Boolean = false
}
