/*
 * Keeps the user's profile in a LiveData and in step with the server, an in-memory cache and the
 * Realm database. Creating the ViewModel starts a server fetch, and a successful fetch fills the
 * LiveData, the cache and Realm. Edits change the current profile object in place and are then
 * submitted. A picture picked from the gallery or the camera sets imageUri, and
 * extractImageFromIntent later scales and uploads it on a background thread, then fetches the
 * profile again.
 */
package com.dornera.mainSDK.viewmodels.user

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import android.util.Base64

import com.google.gson.Gson
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.BitmapScaler
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.models.user.Profile
import com.dornera.mainSDK.network.ApiClient

import io.realm.Realm

import java.io.ByteArrayOutputStream

class ProfileViewModel : ViewModel() {
    /**
     * Written with setValue, so every callback that assigns it must run on the main thread.
     */
    private val profileLiveData = MutableLiveData<Profile>()
    /**
     * Each picture method clears it before trying again, so a rejected or failed pick leaves it
     * null.
     */
    var imageUri: Uri? = null
        private set

    init {
        // The request goes out before any observer attaches, and LiveData hands the latest value
        // to observers that attach later.
        loadProfileFromServer()
    }

    fun getProfileObservable(): LiveData<Profile> {
        // Subscribes to cache updates before returning, so profiles reported by the cache also
        // reach the observers.
        observeProfileChanges()
        return profileLiveData
    }

    fun updateProfile(
        fname: String?,
        lname: String?,
        phone: String?,
        email: String?,
        displayName: String?,
        title: String?,
        success: (Boolean, String?) -> Unit
    ) {
        // With no profile loaded yet, the edit is dropped and success is never called.
        val profile = profileLiveData.value ?: return

        profile.fname = fname
        profile.lname = lname
        profile.phone = phone
        profile.email = email
        profile.displayname = displayName
        profile.title = title

        // Observers see the changes before the server replies, and nothing reverts them if
        // submitProfile reports failure.
        profileLiveData.value = profile
        submitProfile(profile, success)
    }

    fun hasProfilePicture(): Boolean {
        // An empty URL counts as no picture, the same as null, so "" gives false.
        return profileLiveData.value?.profilepicurl?.let { it.length > 0 } ?: false
    }

    fun onImagePicked(intent: Intent?, resolver: ContentResolver?, response: () -> Unit) {
        imageUri = null
        intent?.data?.let { uri ->
            resolver?.let { contentResolver ->
                try {
                    // Only MIME types containing "image", such as image/png, are accepted. Any
                    // other type, or an exception from the resolver, leaves imageUri null and
                    // response uncalled.
                    if (contentResolver.getType(uri) != null) {
                        if (contentResolver.getType(uri)?.contains("image") == true) {
                            imageUri = uri
                            response()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun prepareCameraImage(activity: Activity?, response: () -> Unit) {
        imageUri = null
        activity?.let {
            val scaler = AppState.instance().scaler()
            // With no scaler or no file, imageUri stays null and response is not called.
            val file = scaler?.file()
            file?.let {
                try {
                    // Below API 23 a plain file URI is used. From API 23 up, the URI comes from
                    // FileProvider, whose authority must match the provider declared in the
                    // manifest.
                    imageUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Uri.fromFile(it)
                    } else {
                        FileProvider.getUriForFile(
                            activity,
                            "com.jeunesseglobal.JMobile.file_provider",
                            it
                        )
                    }
                    response()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun extractImageFromIntent(intent: Intent?, resolver: ContentResolver?, image: (Uri) -> Unit) {
        // Reads the URI from the "image" extra rather than intent.data, so a missing extra or one
        // of another type does nothing.
        val imageToProcess = intent?.extras?.get("image") as? Uri

        imageToProcess?.let { uri ->
            imageUri = null
            // The caller gets the URI to display right away, and the upload's result only shows up
            // later through the refetch.
            image(uri)
            processImageAsync(uri, resolver)
        }
    }

    fun removeProfilePicture() {
        val profile = profileLiveData.value ?: return

        // The change is cached and persisted locally, and the reset request's callback ignores its
        // outcome.
        profile.profilepicurl = null

        profileLiveData.value = profile
        CategoryCacheHolder.cacheProfile(profile)
        saveProfileToRealm(profile)
        resetProfileData()
    }

    fun observeProfileChanges() {
        try {
            CategoryCacheHolder.observeProfile { profile ->
                profile?.let {
                    // Null profiles from the cache are skipped, so this path never sets the
                    // LiveData to null.
                    profileLiveData.value = it
                }
            }
        } catch (ignored: Exception) {
        }
    }

    private fun loadProfileFromServer() {
        ApiClient.fetchProfile { response ->
            if (response.success) {
                val dataList = response.data
                if (dataList != null) {
                    try {
                        val json = dataList.toString()
                        val profile = Gson().fromJson(json, Profile::class.java)
                        profile?.let {
                            profileLiveData.value = it
                            CategoryCacheHolder.cacheProfile(it)
                            saveProfileToRealm(it)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    private fun submitProfile(profile: Profile, completion: (Boolean, String?) -> Unit) {
        ApiClient.saveProfile(profile) { response ->
            if (response.success) {
                // The cache is only updated after the server accepts the profile, and a failure
                // passes on userMessage, which may be null.
                CategoryCacheHolder.cacheProfile(profile)
                AnalyticsTracker.record(AnalyticsTracker.current())
                completion(true, null)
            } else {
                completion(false, response.userMessage)
            }
        }
    }

    private fun resetProfileData() {
        ApiClient.resetProfile {
        }
    }

    // Scales the picked image, encodes it as base64 JPEG and uploads it from the main thread.
    private fun processImageAsync(uri: Uri?, resolver: ContentResolver?) {
        if (uri == null) {
            return
        }
        Thread {
            try {
                val stream = resolver?.openInputStream(uri)
                if (stream != null) {
                    // If decoding fails it returns null, and the upload is skipped without any
                    // report.
                    var bitmapImage = BitmapFactory.decodeStream(stream)
                    if (bitmapImage != null) {
                        bitmapImage = BitmapScaler.scale(bitmapImage, 250)
                        val byteStream = ByteArrayOutputStream()
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, byteStream)
                        val encodedString = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT)
                        // Posting to the main looper means the upload, and the refetch that
                        // follows it, start from the main thread.
                        Handler(Looper.getMainLooper()).post {
                            uploadProfileImage(encodedString)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }.start()
    }

    private fun uploadProfileImage(imageBase64: String?) {
        imageBase64?.let { base64Image ->
            ApiClient.uploadProfilePic(base64Image) {
                // The callback ignores the upload's response, so it records analytics and
                // refetches the profile whether or not the upload worked.
                AnalyticsTracker.record(AnalyticsTracker.current())
                loadProfileFromServer()
            }
        }
    }

    private fun saveProfileToRealm(profile: Profile) {
        AppState.instance().realm().executeTransaction(Realm.Transaction { realm ->
            realm.copyToRealmOrUpdate(profile)
            // Looks up the stored copy by email, so the session user points at the managed object.
            // If no row matches, findFirst returns null and the session user's profile becomes
            // null.
            val persistedProfile = realm.where(Profile::class.java).equalTo("email", profile.email).findFirst()
            SessionManager.currentUser()?.let {
                it.profile = persistedProfile
            }
        })
    }
}
