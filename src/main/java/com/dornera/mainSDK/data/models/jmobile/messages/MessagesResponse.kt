/*
 * Gson model whose list starts empty, so an answer without the messages field gives an empty list.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One page of GetUserMessages. */
class MessagesResponse {
    @SerializedName("messages")
    @Expose
    var messages: ArrayList<Message> = ArrayList()
}
