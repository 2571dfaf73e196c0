/*
 * Pairs a directory's display name with its directory string, both read by Gson from the Name and
 * Directory keys.
 */
package com.dornera.mainSDK.data.models.smartCloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmartCloudDirectory(
        @SerializedName("Name")
        @Expose
        var name: String? = null,

        @SerializedName("Directory")
        @Expose
        var directory: String? = null
)
