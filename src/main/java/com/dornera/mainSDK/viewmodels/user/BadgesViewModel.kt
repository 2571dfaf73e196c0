/*
 * Holds the badge list, which is fed by an AppState observer and by an API fetch that also caches
 * the parsed list through AppState.cacheBadges. It also holds collectionBadges, which gets a value
 * only when parseBadgeJson decodes a badge with nested collection badges. The two details methods
 * look up a badge by index and serialize it to JSON for their callback. parseBadgeJson can later
 * decode that JSON, which is how a collection's members reach collectionBadges. saveBitmap hands a
 * bitmap to the configured storage and passes the resulting Uri back.
 */
package com.dornera.mainSDK.viewmodels.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.Gson
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.models.user.Badge
import com.dornera.mainSDK.network.ApiClient

class BadgesViewModel : ViewModel() {
    private val badges = MutableLiveData<List<Badge>>()
    private val collectionBadges = MutableLiveData<List<Badge>>()

    init {
        subscribeBadges()
        fetchBadges()
    }

    fun getBadges(): LiveData<List<Badge>> {
        return badges
    }

    fun getCollectionBadges(): LiveData<List<Badge>> {
        return collectionBadges
    }

    /**
     * The callback receives (assigned, json, collection), where assigned is true when dateAssigned
     * is non-null. If badges has no value yet, the method returns silently. An out-of-range index
     * or a serialization error is swallowed, and the callback is not called.
     */
    fun getBadgeDetails(index: Int, badge: (Boolean, String, Boolean) -> Unit) {
        val badgeList = badges.value ?: return
        try {
            val item = badgeList[index]
            val json = Gson().toJson(item)
            if (item.dateAssigned == null) {
                badge.invoke(false, json, item.collection)
            } else {
                badge.invoke(true, json, item.collection)
            }
        } catch (_: Exception) { }
    }

    /**
     * Follows the same rules as getBadgeDetails, but works on collectionBadges, which has a value
     * only after parseBadgeJson has stored nested badges.
     */
    fun getCollectionBadgeDetails(index: Int, badge: (Boolean, String, Boolean) -> Unit) {
        val collectionBadgeList = collectionBadges.value ?: return
        try {
            val item = (collectionBadgeList)[index]
            val json = Gson().toJson(item)
            if (item.dateAssigned == null) {
                badge.invoke(false, json, item.collection)
            } else {
                badge.invoke(true, json, item.collection)
            }
        } catch (_: Exception) { }
    }

    fun parseBadgeJson(json: String?, response: (Badge) -> Unit) {
        // A null input, a null decode result or a parse exception all return without calling
        // response.
        if (json == null) return
        try {
            val g = Gson()
            val item = g.fromJson<Badge?>(json, BadgeTypeToken().type)
            if (item != null) {
                response.invoke(item)
                // An empty nested list leaves the previous collectionBadges unchanged rather than
                // clearing it.
                if (item.collectionBadges.isNotEmpty()) {
                    collectionBadges.value = item.collectionBadges
                }
            }
        } catch (_: Exception) { }
    }

    fun saveBitmap(bitmap: Bitmap?, imageUri: (uri: Uri) -> Unit) {
        // imageUri fires only when the bitmap is non-null and storage returns a Uri.
        if (bitmap != null) {
            val uri = AppConfig.instance().storage().saveBitmap(bitmap)
            if (uri != null) {
                imageUri.invoke(uri)
            }
        }
    }

    fun subscribeBadges() {
        // Any exception thrown while registering the AppState observer is swallowed. The init
        // block calls this method before fetchBadges.
        try {
            AppState.observeBadges { badges ->
                this.badges.value = badges
            }
        } catch (_: Exception) { }
    }

    private fun fetchBadges() {
        ApiClient.loadBadges { response: WebAPIResponse ->
            if (!response.success) return@loadBadges
            val json = response.data ?: return@loadBadges
            try {
                val gson = Gson()
                val list: ArrayList<Badge>? = gson.fromJson(
                    json.toString(), BadgeListTypeToken().type
                )

                // A successful parse replaces badges and caches the same list in AppState.
                // Failures leave whatever the observer last set.
                list?.let {
                    badges.value = it
                    AppState.cacheBadges(it)
                }
            } catch (_: Exception) { }
        }
    }
}
