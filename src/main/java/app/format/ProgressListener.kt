/*
 * Callback for the percent progress and completion of background work.
 */
package app.format

/** Told how far a run of background work has got (0..100) and whether it has finished. */
interface ProgressListener {
    fun onProgress(progress: Int, complete: Boolean)
}
