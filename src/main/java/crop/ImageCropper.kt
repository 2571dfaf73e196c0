/*
 * Built with of, configured with the chained with-setters, then run once by start. start crops on
 * the calling thread and posts the result to the fragment on the main looper. crop decodes the
 * whole source, cuts the largest centred rectangle of the requested ratio, shrinks it to fit the
 * maximum size while keeping that ratio, and compresses it at JPEG quality 90. Any exception from
 * reading, decoding or writing becomes RESULT_CANCELED; the destination URI is sent either way.
 */
package crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.io.IOException

/**
 * Crops a picture to the set aspect ratio (centred) and maximum size, writes it as JPEG to the
 * destination, and hands the result to the fragment's onActivityResult under REQUEST_CROP with the
 * destination in the intent (read back with getOutput). A picture that can't be read or written
 * comes back as RESULT_CANCELED.
 */
class ImageCropper private constructor(private val source: Uri, private val destination: Uri) {
    /**
     * Zero in either maximum means no size limit; zero in either aspect part means the source's
     * shape is kept.
     */
    private var maxWidth = 0
    private var maxHeight = 0
    private var aspectX = 0f
    private var aspectY = 0f

    fun withMaxResultSize(width: Int, height: Int): ImageCropper {
        maxWidth = width
        maxHeight = height
        return this
    }

    fun withAspectRatio(x: Float, y: Float): ImageCropper {
        aspectX = x
        aspectY = y
        return this
    }

    fun start(context: Context, fragment: Fragment) {
        val resultCode = try {
            crop(context)
            Activity.RESULT_OK
        } catch (e: Exception) {
            e.printStackTrace()
            Activity.RESULT_CANCELED
        }
        val data = Intent().putExtra(EXTRA_OUTPUT_URI, destination)
        // Delivered after the caller returns, as a started activity's result would be.
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(REQUEST_CROP, resultCode, data) }
    }

    private fun crop(context: Context) {
        val resolver = context.contentResolver
        // Read fully before writing, so source and destination may be the same file.
        val bitmap = resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Cannot read $source")
        var width = bitmap.width
        var height = bitmap.height
        // Only the longer side is trimmed: a 1200x800 picture at 1:1 has 1200 > 800 × 1, so width
        // becomes 800 and height stays 800.
        if (aspectX > 0f && aspectY > 0f) {
            val ratio = aspectX / aspectY
            if (width > height * ratio) width = (height * ratio).toInt() else height = (width / ratio).toInt()
        }
        // Integer truncation can reach zero, which createBitmap rejects, so each side is kept at
        // least 1.
        width = maxOf(1, width)
        height = maxOf(1, height)
        // The offsets centre the cut: in the 1200x800 case, x = (1200 - 800) / 2 = 200 and y = 0.
        var cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            // The smaller factor wins so both limits hold: 800x800 into 500x300 gives min(0.625,
            // 0.375) = 0.375 and a 300x300 result.
            val scale = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
            cropped = Bitmap.createScaledBitmap(cropped, maxOf(1, (width * scale).toInt()), maxOf(1, (height * scale).toInt()), true)
        }
        resolver.openOutputStream(destination)?.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            ?: throw IOException("Cannot write $destination")
    }

    companion object {
        /** Request code the crop result comes back with. */
        const val REQUEST_CROP = 69
        private const val EXTRA_OUTPUT_URI = "crop.OutputUri"

        @JvmStatic
        fun of(source: Uri, destination: Uri): ImageCropper = ImageCropper(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
