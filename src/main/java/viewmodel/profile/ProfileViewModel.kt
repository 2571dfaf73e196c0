/*
 * Holds the signed-in user's profile for the UI and keeps it in step with the server, a contact
 * cache and the Realm database. Construction starts a server fetch, and observeProfile also posts
 * any cached copy; both feed one LiveData. Edits change the Profile held in that LiveData and post
 * it back, then save locally right away for picture removal or after the server succeeds for field
 * updates. Picked images are decoded, shrunk and Base64-encoded on a worker thread and then
 * uploaded from the main thread, after which the profile is fetched again.
 */
package viewmodel.profile

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageLoader
import app.core.WebHelper
import app.core.ContactApi
import app.core.StatReporter
import app.core.UserSessionManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.user.Profile
import io.realm.Realm
import java.io.ByteArrayOutputStream

/**
 * ProfileViewModel - Profile data of the current user.
 * Context from Application only.
 */
class ProfileViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Every path writes this with postValue, which may be called from any thread, so network
     * callbacks and the worker thread can update it directly.
     */
    private val profileLiveData: MutableLiveData<Profile> = MutableLiveData()

    /**
     * Set by prepareImageFile for a capture target and cleared by onImageSelected; null means no
     * target is ready.
     */
    private var imageUri: Uri? = null
    /**
     * A path to the same created file with a "file:" prefix added.
     */
    private var imagePath: String? = null


    init {
        // Runs as soon as the ViewModel exists, so the LiveData can fill before anyone observes
        // it.
        fetchProfile()
    }

    private fun syncProfileUpdate() {
        // The response is ignored, so the local state stays cleared whatever the server answers.
        WebApiClient.getInstance().deleteProfilePicture { response -> }
    }

    fun removeProfilePicture() {
        val profile = profileLiveData.value
        // Nothing happens while no profile has been loaded.
        if (profile != null) {
            profile.profilepicurl = null
            // The held object is edited in place and the same instance is posted again; the cache
            // and the database are written before the server call starts.
            profileLiveData.postValue(profile)
            ContactApi.getInstance().saveProfile(profile)
            saveProfileToDatabase(profile)
            syncProfileUpdate()
        }
    }

    fun getImageUri(): Uri? = imageUri
    fun getImagePath(): String? = imagePath

    fun observeProfile(): LiveData<Profile> {
        // Each call asks the cache again, but it always returns the same LiveData instance.
        loadCachedProfile()
        return profileLiveData
    }

    // Check if user has profile picture
    fun hasProfilePicture(): Boolean {
        val profile = profileLiveData.value
        // A null profile, a null URL or an empty URL all give false.
        return profile?.profilepicurl?.isNotEmpty() == true
    }


    fun loadCachedProfile() {

        try {

            // Only a non-null cached profile is posted; an exception while starting the lookup is
            // swallowed and leaves the LiveData unchanged.
            ContactApi.getInstance().getCachedProfile { profile ->
                profile?.let { profileLiveData.postValue(it) }
            }

        } catch (ex: Exception) {

        }

    }

    /**
     * Create an image file and its URI (FileProvider URI on API 24 and later).
     */
    fun prepareImageFile(onComplete: () -> Unit) {
        // Cleared first so that a failed or skipped creation never leaves an earlier URI in place.
        imageUri = null
        if (application != null) {
            // If no manager or file is available, this returns without calling onComplete.
            val imageFile = WebHelper.getApplication().imageLoaderManager?.createImageFile() ?: return
            imagePath = "file:" + imageFile.absolutePath
            try {
                val uri =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri.fromFile(imageFile)
                    } else {
                        FileProvider.getUriForFile(
                            application,
                            "com.example.mobile.file_provider",
                            imageFile
                        )
                    }
                imageUri = uri
                onComplete()
            } catch (ex: Exception) {
                // onComplete still runs on failure, with imageUri null, so callers must check
                // getImageUri.
                imageUri = null
                onComplete()
            }
        }
    }

    /**
     * Resolve an image URI to a new destination file URI; only image MIME types are passed on.
     */
    fun resolveImageDestination(
        selectedImageUri: Uri?,
        onComplete: (Uri, Uri) -> Unit
    ) {
        // A null selection, a missing resolver or an unknown type returns without calling
        // onComplete.
        if (selectedImageUri == null) return
        // Any exception is swallowed, so onComplete is simply not called.
        try {
            val resolver = application.getContentResolver()
            if (resolver == null || resolver.getType(selectedImageUri) == null) return
            val mimeType = resolver.getType(selectedImageUri)
            // A type such as "image/jpeg" passes and a new destination file is created for it;
            // "video/mp4" does not, and the callback is skipped.
            if (mimeType != null && mimeType.contains("image")) {
                val destinationUri =
                    Uri.fromFile(WebHelper.getApplication().imageLoaderManager?.createImageFile())
                onComplete(selectedImageUri, destinationUri)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Update profile fields and save them remotely.
     * Result via onResult(success, errorMessage?).
     */
    fun updateProfile(
        fName: String?,
        lName: String?,
        phone: String?,
        email: String?,
        origName: String?,
        title: String?,
        showPhone: Boolean,
        showEmail: Boolean,
        onResult: (Boolean, String?) -> Unit
    ) {
        val profile = profileLiveData.value
        // With no loaded profile nothing changes and onResult is never called.
        if (profile != null) {
            profile.fname = fName
            profile.lname = lName
            profile.phone = phone
            profile.email = email
            profile.displayname = origName
            profile.title = title
            profile.shouldShowPhone = showPhone
            profile.shouldShowEmail = showEmail
            // Observers see the edits before the server answers, and a failed save does not revert
            // them.
            profileLiveData.postValue(profile)
            updateProfileRemote(profile, onResult)
        }
    }

    /**
     * Handle image selection: hand the Uri to the preview callback and process it in the background.
     */
    fun onImageSelected(selectedImageUri: Uri?, onPreviewUri: (Uri) -> Unit) {
        if (selectedImageUri != null) {
            // Cleared so that getImageUri no longer returns a target left by an earlier
            // prepareImageFile.
            imageUri = null
            // The preview callback runs on the caller's thread before background processing
            // starts.
            onPreviewUri(selectedImageUri)
            processImageAsync(selectedImageUri)
        }
    }


    /**
     * Decode -> scale 250 -> compress JPEG 90 -> Base64 -> postImageOnMainThread, on a worker thread.
     */
    fun processImageAsync(selectedImageUri: Uri?) {
        if (selectedImageUri != null) {
            // A plain thread is used, so the work is not tied to the ViewModel's lifecycle.
            Thread { compressAndPostImage(selectedImageUri) }.start()
        }
    }

    private fun compressAndPostImage(selectedImageUri: Uri) {
        // Any failure in opening, decoding or encoding is swallowed, so no upload happens and the
        // caller is not told.
        try {
            val contentResolver = application.contentResolver
            val inputStream =
                if (contentResolver != null) contentResolver.openInputStream(selectedImageUri) else null
            if (inputStream != null) {
                val bitmap = BitmapFactory.decodeStream(inputStream)
                if (bitmap != null) {
                    val scaledProfileImageBitmap = ImageLoader.scaleBitmap(bitmap, 250)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // Quality 90 is on the 0–100 JPEG scale; Base64.DEFAULT then wraps the encoded
                    // text into lines.
                    scaledProfileImageBitmap!!.compress(
                        Bitmap.CompressFormat.JPEG,
                        90,
                        byteArrayOutputStream
                    )
                    val imageData = Base64.encodeToString(
                        byteArrayOutputStream.toByteArray(),
                        Base64.DEFAULT
                    )
                    // Posting to the main looper makes the upload call run on the main thread
                    // rather than the worker.
                    Handler(Looper.getMainLooper()).post { postImageOnMainThread(imageData) }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Upload the encoded image; called on the main thread.
     */
    private fun postImageOnMainThread(imageData: String?) {
        uploadProfileImage(imageData)
    }


    /**
     * Upload profile image, then count the update and reload the profile.
     */
    private fun uploadProfileImage(imageData: String?) {
        if (imageData != null) {
            // The callback counts an update and fetches the profile again without checking the
            // response, so the LiveData ends up with the server's current picture.
            WebApiClient.getInstance()
                .uploadProfilePicture(imageData) { response ->
                    StatReporter.incrementStat("Profile_Updates")
                    fetchProfile()
                }
        }
    }

    /**
     * Update profile remotely.
     */
    private fun updateProfileRemote(profile: Profile, onResult: (Boolean, String?) -> Unit) {
        WebApiClient.getInstance().saveProfile(
            profile
        ) { response ->
            if (response.success) {
                ContactApi.getInstance().saveProfile(profile)
                saveProfileToDatabase(profile)
                StatReporter.incrementStat("Profile_Updates")
                onResult(true, null)
            } else {
                onResult(false, response.userMessage)
            }
        }
    }

    /**
     * Get profile from server and save it to the DB.
     */
    private fun fetchProfile() {
        WebApiClient.getInstance().getProfile { response ->
            if (response.success) {
                val data = response.data
                if (data != null) {
                    try {
                        // Gson maps the data JSON onto Profile; a parse error is swallowed and
                        // leaves the LiveData, cache and database untouched.
                        val profile =
                            Gson().fromJson(
                                data.toString(),
                                Profile::class.java
                            )
                        if (profile != null) {
                            profileLiveData.postValue(profile)
                            ContactApi.getInstance().saveProfile(profile)
                            saveProfileToDatabase(profile)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Save profile to DB in a Realm transaction.
     */
    private fun saveProfileToDatabase(profile: Profile) {
        // executeTransaction commits the block, or cancels it if the block throws.
        WebHelper.getApplication().realmDB.executeTransaction { realm ->
            writeProfileToRealm(profile, realm)
        }
    }

    /**
     * Write profile to Realm and set the stored copy on the current user.
     */
    private fun writeProfileToRealm(profile: Profile, realm: Realm) {
        // The profile is inserted or replaced by its primary key and the stored copy is read back
        // by email, so the user holds the database object rather than the one passed in.
        realm.copyToRealmOrUpdate(profile)
        val updated =
            realm.where(Profile::class.java).equalTo("email", profile.email).findFirst()
        val user = UserSessionManager.getInstance().getCurrentUser()
        // With no current user, the profile is still stored but not attached to anyone.
        if (user != null) {
            user.profile = updated
        }
    }

}
