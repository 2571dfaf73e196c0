/*
 * Gson model whose id is nullable, so null means the answer held no folderID.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Answer of CreateFolder: the id of the new folder. */
class FolderCreateResponse {
    @SerializedName("folderID")
    @Expose
    var folderID: Int? = null
}
