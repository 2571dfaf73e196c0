/*
 * Holds one folder entry read by Gson from the FolderName, Key and Image keys; every field is
 * nullable and stays null when its key is missing.
 */
package com.dornera.mainSDK.data.models.smartCloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmartCloudFolder(

        // FolderName.
        @SerializedName("FolderName")
        @Expose
        var name: String? = null,

        // Folder key.
        @SerializedName("Key")
        @Expose
        var key: String? = null,

        // Folder image.
        @SerializedName("Image")
        @Expose
        var image: String? = null
)
