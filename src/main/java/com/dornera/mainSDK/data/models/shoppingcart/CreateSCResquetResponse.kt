/*
 * Gson model of a response that holds two strings, read from the Post and Url keys.
 */
package com.dornera.mainSDK.data.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateSCResquetResponse {
    @SerializedName("Post")
    @Expose
    var post: String? = null

    @SerializedName("Url")
    @Expose
    var url: String? = null
}
