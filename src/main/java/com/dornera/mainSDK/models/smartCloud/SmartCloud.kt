/*
 * Gson model for one listing of a cloud folder. It holds the folders and files inside it, the
 * Directory entries, and strings naming the current directory, parent directory, cloud and current
 * folder.
 */
package com.dornera.mainSDK.models.smartCloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SmartCloud {
    @SerializedName("Folders")
    @Expose
    var folders: ArrayList<SmartCloudFolder> = arrayListOf();

    @SerializedName("Files")
    @Expose
    var files: ArrayList<SmartCloudFile> = arrayListOf();

    /**
     * The JSON key is the singular Directory, but it is read into a list of SmartCloudDirectory
     * objects.
     */
    @SerializedName("Directory")
    @Expose
    var directories: ArrayList<SmartCloudDirectory> = arrayListOf();

    @SerializedName("CurrentDirectory")
    @Expose
    var currentDirectory: String? = null;

    @SerializedName("ParentDirectory")
    @Expose
    var parentDirectory: String? = null;

    @SerializedName("CloudName")
    @Expose
    var cloudName: String? = null;

    @SerializedName("CurrentFolder")
    @Expose
    var currentFolder: String? = null;
}
