/*
 * Describes one listed file: Gson fills its name, thumbnail, link, key, size and date from JSON,
 * while app code sets localPath and view. The local path drives the existence check and the parent
 * path. The attached view lets download progress be shown by toggling a label, a progress bar and
 * an action button, and these helpers do nothing until a view is assigned.
 */
package com.dornera.mainSDK.data.models.smartCloud

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jeunesseglobal.JMobile.R
import java.io.File

data class SmartCloudFile(

        // FileName.
        @SerializedName("FileName")
        @Expose
        var name: String? = null,

        @SerializedName("Thumbnail")
        @Expose
        var thumbnail: String? = null,

        // FileLink.
        @SerializedName("FileLink")
        @Expose
        var link: String? = null,

        // File key.
        @SerializedName("Key")
        @Expose
        var key: String? = null,

        // File size.
        @SerializedName("Size")
        @Expose
        var size: Long = 0,

        @SerializedName("LastModified")
        @Expose
        var lastModified: String? = null,

        // Local file path.
        var localPath: String? = null,

        // View holding the file's controls.
        var view : View? = null
) {

        // Local path with the file name removed.
        fun localParent(): String? = if (localPath != null && name != null && localPath != null)
                        /**
                         * Removes every occurrence of the name, e.g. localPath /sd/docs/a.pdf with
                         * name a.pdf gives /sd/docs/.
                         */
                        localPath!!.replace(name!!, "")
                else
                        null

        // Check file exist (Return true if exist).
        fun exists(): Boolean = if (localPath != null) File(localPath!!).exists() else false

        // Sets the progress label, appending "%".
        fun setTextProgress(progress: String){
                // Expects the view to hold a TextView under txtProgress; progress 42 shows as 42%.
                view?.let { (it.findViewById<View>(R.id.txtProgress) as TextView).text = progress + "%" }
        }

        // Progress label visibility.
        fun lblVisibility(visibility: Int){
                view?.let { (it.findViewById<View>(R.id.txtProgress) as TextView).visibility=visibility }
        }

        // Progress bar visibility.
        fun pbVisibility(visibility: Int){
                view?.let { (it.findViewById<View>(R.id.pbDownload) as ProgressBar).visibility=visibility }
        }

        /**
         * Casts to ImageView, which also accepts the ImageButton that btnImage expects under the
         * same id.
         */
        fun btnVisiblity(visibility:Int){
                view?.let { (it.findViewById<View>(R.id.btnFileAction) as ImageView).visibility=visibility }
        }

        fun btnImage(resourc:Int){
                view?.let { (it.findViewById<View>(R.id.btnFileAction) as ImageButton).setImageResource(resourc) }
        }
}
