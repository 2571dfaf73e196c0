/*
 * Keeps one shared list of image URIs for a share and the progress toward filling it. startUpload
 * bumps a run counter, clears the list and starts one cached load for each optimism that has an
 * image link. Each load's callback saves its bitmap, adds the URI and reports the new percentage.
 * Callbacks from an older run are dropped.
 */
package app.format

import android.net.Uri
import app.core.ImageCache
import app.core.ImageLoader
import app.core.WebHelper
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.Optimism

/**
 * The optimism images picked for one share, saved as files so other apps can be handed them.
 * startUpload fetches each image (through the image cache) and keeps the file URIs as they come
 * in; the listener hears the progress in percent. Shared by the share-options and
 * edit-message screens, each re-registering its listener when it comes back.
 */
object OptimismImages {

    val instance: OptimismImages get() = this

    /**
     * The setter gets its own JVM name so that it does not clash with setListener, which has the
     * same signature.
     */
    @set:JvmName("listenerSet")
    var listener: ProgressListener? = null

    /** The images saved so far. */
    val uploadedImages = ArrayList<Uri>()
    val uploadedUris: ArrayList<Uri> get() = uploadedImages

    var progress: Int = 0
        private set
    var isComplete: Boolean = true
        private set

    private var run = 0

    fun setListener(progressListener: ProgressListener?) {
        listener = progressListener
    }

    /** Starts over with the given optimisms; an empty or null list completes at once. */
    fun startUpload(optimisms: MutableList<Optimism>?) {
        val list = optimisms?.filter { !it.imageLink.isNullOrEmpty() } ?: emptyList()
        val thisRun = ++run
        uploadedImages.clear()
        progress = 0
        isComplete = list.isEmpty()
        if (isComplete) {
            progress = 100
            listener?.onProgress(progress, true)
            return
        }
        var done = 0
        list.forEach { optimism ->
            ImageCache.loadImage(optimism.optimismKey, optimism.imageLink, ImageCachedType.OPTIMISM) { drawable ->
                // A newer start makes the answers of this one stale.
                if (thisRun != run) return@loadImage
                ImageLoader.toBitmap(drawable)?.let { WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(it) }
                    ?.let { uploadedImages.add(it) }
                // A failed bitmap or save still counts as done, so progress reaches 100 even when
                // uploadedImages ends up shorter than the list.
                done += 1
                // This is the integer percent of answered loads: with three images it reports 33,
                // then 66, then 100.
                progress = done * 100 / list.size
                isComplete = done == list.size
                listener?.onProgress(progress, isComplete)
            }
        }
    }
}
