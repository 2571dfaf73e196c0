/*
 * Gson model for one cloud file, plus helpers that reflect its download state on screen. The
 * server fields map through @SerializedName, while view and localPath are set locally. Each UI
 * helper looks up a child widget of view by id and changes its image, visibility or text, and does
 * nothing while view is null. exists and localParent work on localPath.
 */
package com.dornera.mainSDK.models.smartCloud

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jeunesseglobal.JMobile.R

import java.io.File

class SmartCloudFile {
    @SerializedName("Key")
    @Expose
    var key: String? = null;

    @SerializedName("FileName")
    @Expose
    var name: String? = null;

    @SerializedName("Thumbnail")
    @Expose
    var thumbnail: String? = null;

    @SerializedName("Size")
    @Expose
    var size: Long = 0;

    @SerializedName("LastModified")
    @Expose
    var lastModified: String? = null;

    @SerializedName("FileLink")
    @Expose
    var link: String? = null;

    /**
     * This is the view whose child widgets the helpers below update. Each helper skips its work
     * while it is null.
     */
    var view: View? = null;

    fun exists(): Boolean {

        // Returns false when localPath is null, and otherwise asks the file system whether that
        // path exists.
        if (localPath != null)
            return File(localPath!!).exists()
        else
            return false;
    }

    /**
     * The resId must be a drawable resource. A view without a btnFileAction child makes this call
     * throw.
     */
    fun btnImage(resId: Int) {
        if (view != null)
            view!!.findViewById<ImageButton>(R.id.btnFileAction).setImageResource(resId)
    }

    fun btnVisiblity(visibility: Int) {
        if (view != null)
            view!!.findViewById<ImageView>(R.id.btnFileAction)!!.visibility = visibility
    }

    fun lblVisibility(visibility: Int) {
        if (view != null)
            view!!.findViewById<TextView>(R.id.txtProgress)!!.visibility = visibility
    }

    fun setTextProgress(progress: String) {
        if (view != null)
            // Appends a percent sign, so "42" is shown as "42%".
            view!!.findViewById<TextView>(R.id.txtProgress)!!.text = "$progress%"
    }

    fun pbVisibility(visibility: Int) {
        if (view != null)
            view!!.findViewById<ProgressBar>(R.id.pbDownload)!!.visibility = visibility
    }

    /**
     * Set locally, never read from JSON. Both exists and localParent depend on it.
     */
    var localPath: String? = null;

    // Local path with the file name removed
    fun localParent() : String? {
        // Strips the file name out of the path, so "/files/a.pdf" with name "a.pdf" gives
        // "/files/". Returns null if either localPath or name is null.
        return if (localPath != null && name != null) localPath!!.replace(name!!, "") else null
    }
}
