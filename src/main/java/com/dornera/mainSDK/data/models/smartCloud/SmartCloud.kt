/*
 * Holds one directory listing parsed by Gson from JSON: the current folder, current and parent
 * directory strings, and lists of folders, files and directories.
 */
package com.dornera.mainSDK.data.models.smartCloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class gains a no-argument constructor that Gson can use,
 * and keys missing from the JSON leave the lists empty rather than null.
 */
data class SmartCloud(
        // SmartCloud name.
        @SerializedName("CloudName")
        @Expose
        var cloudName : String? = null,

        @SerializedName("CurrentFolder")
        @Expose
        var currentFolder: String? = null,

        @SerializedName("CurrentDirectory")
        @Expose
        var currentDirectory : String? = null,

        @SerializedName("ParentDirectory")
        @Expose
        var parentDirectory : String? = null,

        @SerializedName("Folders")
        @Expose
        var folders: ArrayList<SmartCloudFolder> = ArrayList(),

        @SerializedName("Files")
        @Expose
        var files: ArrayList<SmartCloudFile> = ArrayList(),

        @SerializedName("Directory")
        @Expose
        var directories: ArrayList<SmartCloudDirectory> = ArrayList()
)
