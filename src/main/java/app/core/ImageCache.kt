/*
 * Caches downloaded images as files in the app's private storage and tracks each file with a Realm
 * ImageCached record holding key, URL, type and last access date. loadImage builds a type-prefixed
 * key and looks the image up inside an async Realm transaction. On a hit it reads and decodes the
 * file, stamps the access date and posts the drawable to the main thread. On a miss it downloads
 * through WebApiClient, delivers the bitmap, writes it as a PNG on a worker thread and then
 * records it in another transaction started from the main thread. Expired records are purged when
 * the object is first used, and deletions remove files on separate threads.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import app.network.WebApiClient

import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.images.ImageCached
import com.dornera.mainSDK.data.models.images.ImageCachedType

import io.realm.Realm
import io.realm.RealmResults

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Date
import java.util.concurrent.RejectedExecutionException

object ImageCache {
    fun clearImageCache() {
        WebHelper.getApplication().realmDB.executeTransactionAsync { realm ->
            deleteAllCachedFiles(realm)
        }
    }

    fun removeImages(uniqueIdentifier: String?, imageType: ImageCachedType) {
        if (uniqueIdentifier != null) {
            WebHelper.getApplication().realmDB.executeTransactionAsync { realm ->
                deleteCachedImages(uniqueIdentifier, imageType, realm)
            }
        }
    }

    fun loadImageDrawable(uniqueIdentifier: String?, imageUrl: String?, type: ImageCachedType): Drawable? {
        var loadedDrawable: Drawable? = null
        loadImage(uniqueIdentifier, imageUrl, type) { drawable ->
            loadedDrawable = drawable
        }
        return loadedDrawable
    }

    fun loadImage(uniqueIdentifier: String?, url: String?, type: ImageCachedType, image: (Drawable) -> Unit) {
        if (uniqueIdentifier != null) {
            // Records and files are keyed by the type's string form, an underscore and the given
            // id, so one id can hold one image per type; a null id does nothing and image is never
            // called.
            val realUniqueIdentifier: String = type.toString() + "_" + uniqueIdentifier
            var imageUrl: String? = url

            // In the Chinese region the base CDN part of the URL is swapped for the China CDN,
            // ignoring case; the rewritten URL is the one stored and matched in the cache.
            if (LocaleManager.isChineseRegion()) {
                val baseCdn = ThemeManager2.getUrls().baseCdn ?: ""
                val chinaCdn = ThemeManager2.getUrls().chinaCdn ?: ""
                imageUrl = imageUrl?.replace(baseCdn, chinaCdn, true)
            }

            // The lookup, and any download, starts inside an async Realm transaction; if it cannot
            // be scheduled the error is dropped and image is never called.
            try {
                WebHelper.getApplication().realmDB.executeTransactionAsync { realm ->
                    loadCachedImage(realUniqueIdentifier, imageUrl, type, uniqueIdentifier, image, realm)
                }
            } catch (_: RejectedExecutionException) {
            } catch (_: Exception) {
            }
        }
    }

    private fun loadCachedImage(uniqueIdentifier: String, imageUrl: String?, type: ImageCachedType, originalUniqueIdentifier: String?, image: (Drawable) -> Unit, realm: Realm) {
        var imageDrawable: Drawable? = null

        // A hit needs key, URL and type to all match, so a changed URL for the same key misses and
        // starts a download.
        val cached: ImageCached? = realm.where(ImageCached::class.java)
                .equalTo("identifier", uniqueIdentifier)
                .equalTo("url", imageUrl)
                .equalTo("type", type.ordinal)
                .findFirst()

        if (cached != null) {
            // Image is from cache so update the last access date
            cached.dateLastAccessed = Calendar.getInstance().time

            try {
                // The file name is the prefixed key; any read or decode error, including running
                // out of memory, leaves imageDrawable null, so the download below runs instead.
                val fis: FileInputStream? = SMApplication.appContext.openFileInput(uniqueIdentifier)
                if (fis != null) {
                    fis.use { str ->
                        val fc = str.channel
                        fc?.size()
                        val bytes = str.readBytes()
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        imageDrawable = BitmapDrawable(WebHelper.getApplication().resources, bitmap)
                        // The drawable is handed over on the main thread, since the async
                        // transaction runs on a background thread.
                        Handler(Looper.getMainLooper()).post {
                            imageDrawable?.let { drawable ->
                                image(drawable)
                            }
                        }
                    }
                }
            }  catch (ex: Exception) {
            } catch (ex: OutOfMemoryError) {
            }
        }

        if (imageDrawable == null) {
            // Image not cached, try to fetch the image

            val imageSize = imageSizeFor(originalUniqueIdentifier, type)
            // The size comes from imageSizeFor using the unprefixed id; a response without a
            // bitmap delivers nothing and stores nothing.
            WebApiClient.getImage(imageUrl, imageSize) { response ->
                val bitmap: Bitmap? = response.bitmap

                if (bitmap != null) {
                    imageDrawable = BitmapDrawable(WebHelper.getApplication().resources, bitmap)

                    Handler(Looper.getMainLooper()).post { imageDrawable?.let { drawable -> image(drawable) } }
                    // Shown first, then saved and recorded, so the next call with the same key and
                    // URL is a hit.
                    saveBitmapAsync(uniqueIdentifier, imageUrl, type, bitmap)
                }
            }
        }
    }

    private fun imageSizeFor(uniqueIdentifier: String?, type: ImageCachedType): Int {
        // Example: NEWS gets 1000, an unlisted type keeps 250, and the id image_login_icon gets
        // 200 whatever its type, since that check comes last.
        var imageSize = 250
         if (type == ImageCachedType.APPTHEME
                || type == ImageCachedType.NEWS
                || type == ImageCachedType.OPTIMISM
                || type == ImageCachedType.EVENTTHEME) {
            imageSize = 1000
         }
         if (uniqueIdentifier == "image_login_icon") {
            imageSize = 200
         }

        return imageSize
    }

    private fun isExpired(type: Int, dateLastAccessed: Date): Boolean {
        // Compares the last access with a cutoff counted back from now: an image last read 20 days
        // ago is expired unless it is an app theme image, whose cutoff is two months rather than
        // two weeks.
        val cal = Calendar.getInstance()
        if (type == ImageCachedType.APPTHEME.ordinal) {
            // Expire app theme images after 2 months
            cal.add(Calendar.MONTH, -2)
            return dateLastAccessed.before(cal.time)
        } else {
            // Expire other images after 2 weeks
            cal.add(Calendar.WEEK_OF_MONTH, -2)
            return dateLastAccessed.before(cal.time)
        }
    }

    private fun purgeExpiredImagesAsync() {
        WebHelper.getApplication().realmDB.executeTransactionAsync { realm ->
            purgeExpiredImages(realm)
        }
    }

    private fun purgeExpiredImages(realm: Realm) {
        val cachedImages: RealmResults<ImageCached>? = realm.where(ImageCached::class.java).findAll()
        if (cachedImages != null) {
            for (imageCached: ImageCached? in cachedImages) {
                if (imageCached != null) {
                    if (isExpired(imageCached.type, imageCached.dateLastAccessed)) {
                        // The file delete is started first because the identifier cannot be read
                        // once the object is removed from Realm; the file is removed on its own
                        // thread and its outcome is not checked.
                        deleteFileAsync(imageCached.identifier)
                        imageCached.deleteFromRealm()
                    }
                }
            }
        }
    }

    private fun deleteFile(uniqueIdentifier: String) {
        try {
            val dir = SMApplication.appContext.filesDir
            val file = File(dir, uniqueIdentifier)
            // The result of delete is ignored, so a missing file is not treated as an error.
            file.delete()
        } catch (ex: Exception) {
        }
    }

    private fun deleteFileAsync(uniqueIdentifier: String?) {
        if (uniqueIdentifier != null) {
            Thread { deleteFile(uniqueIdentifier) }.start()
        }
    }

    private fun deleteAllCachedFiles(realm: Realm) {
        val cachedImages: RealmResults<ImageCached>? = realm.where(ImageCached::class.java).findAll()
        if (cachedImages != null) {
            for (imageCached: ImageCached? in cachedImages) {
                if (imageCached != null) {
                    deleteFileAsync(imageCached.identifier)
                }
            }
        }
        // Records are removed only after their identifiers have been read for file deletion; files
        // on disk with no record are not touched.
        cachedImages?.deleteAllFromRealm()
    }

    private fun deleteCachedImages(uniqueIdentifier: String, imageType: ImageCachedType, realm: Realm) {
        val cachedImages: RealmResults<ImageCached>? = realm.where(ImageCached::class.java)
                .equalTo("identifier", uniqueIdentifier)
                .findAll()
        if (cachedImages != null) {
            for (imageCached in cachedImages) {
                // Records are matched on the exact identifier string given, then filtered by type
                // in this loop.
                if (imageCached.type == imageType.ordinal) {
                    deleteFileAsync(imageCached.identifier)
                    imageCached.deleteFromRealm()
                }
            }
        }
    }

    private fun writeBitmapToFile(bitmap: Bitmap, uniqueIdentifier: String?, url: String?, type: ImageCachedType) {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect and the cached copy keeps every
        // pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()
        try {
            val outputStream: FileOutputStream? = SMApplication.appContext.openFileOutput(uniqueIdentifier, Context.MODE_PRIVATE)
            outputStream?.use { str -> str.write(byteArray) }
        } catch (exception: Exception) {
            // On a failed write no record is made, so the cache never points at a file that was
            // not written.
            return
        } catch (ex: OutOfMemoryError) {
            return
        }

        try {
            // The record is written from the main thread, which has the Looper that Realm's async
            // transactions rely on, instead of from this worker thread.
            Handler(Looper.getMainLooper()).post { saveCachedImageOnMain(uniqueIdentifier, url, type) }
        } catch (ex: Exception) {
        } catch (ex: OutOfMemoryError) {
        }
    }

    private fun saveCachedImageOnMain(uniqueIdentifier: String?, url: String?, type: ImageCachedType) {
        upsertCachedImage(uniqueIdentifier, url, type)
    }

    private fun upsertCachedImage(uniqueIdentifier: String?, url: String?, type: ImageCachedType) {
        try {
            WebHelper.getApplication().realmDB.executeTransactionAsync { realm ->
                upsertCachedImageRecord(uniqueIdentifier, url, type, realm)
            }
        } catch (ex: Exception) {
        }
    }

    private fun upsertCachedImageRecord(uniqueIdentifier: String?, url: String?, type: ImageCachedType, realm: Realm) {
        val cached: ImageCached? = realm.where(ImageCached::class.java)
                .equalTo("identifier", uniqueIdentifier)
                .findFirst()

        if (cached == null) {
            // New record
            insertCachedImage(realm, uniqueIdentifier, url, type)
        } else {
            // The identifier already holds the type prefix, so a type mismatch here adds a second
            // record instead of changing the first; on a match only the URL changes and the last
            // access date is kept.
            if (cached.type == type.ordinal) {
                // Update metadata
                cached.identifier = uniqueIdentifier
                cached.url = url
            } else {
                insertCachedImage(realm, uniqueIdentifier, url, type)
            }
        }
    }

    private fun insertCachedImage(realm: Realm, uniqueIdentifier: String?, url: String?, type: ImageCachedType) {
        val cached = ImageCached()
        cached.identifier = uniqueIdentifier
        cached.url = url
        cached.type = type.ordinal
        // New records start with the current time as last access, which the expiry rules measure
        // from.
        cached.dateLastAccessed = Date()

        realm.copyToRealm(cached)
    }

    fun saveBitmapAsync(uniqueIdentifier: String?, url: String?, type: ImageCachedType, bitmap: Bitmap) {
        // Compression and file writing run on a new thread, so callers return at once.
        Thread { writeBitmapToFile(bitmap, uniqueIdentifier, url, type) }.start()
    }

    init {
        // Expired images are purged once, when the object is first used.
        purgeExpiredImagesAsync()
    }
}
