/*
 * Holds a user's badge collections and exposes the badges of the three collections with the lowest
 * sortOrder as LiveData. On creation it first loads a stored copy through ContactApi, then
 * requests fresh data from WebApiClient. A successful response is parsed with Gson, stored, saved
 * through ContactApi and split again. Both paths call setBadgesAndCollections before
 * splitBadgesByCollection, because the split reads the held object. Other callers can read or
 * replace that object, get its collections sorted, or turn a bitmap into a Uri.
 */
package badges

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.user.Badge
import com.dornera.mainSDK.data.models.user.BadgeCollection
import com.dornera.mainSDK.data.models.user.BadgesAndCollections

class BadgesViewModel : ViewModel() {

    /**
     * Each holder is set only when at least that many collections exist; otherwise it keeps its
     * earlier value, or has none yet.
     */
    private val firstBadges = MutableLiveData<java.util.ArrayList<Badge>>()
    private val secondBadges = MutableLiveData<java.util.ArrayList<Badge>>()
    private val thirdBadges = MutableLiveData<java.util.ArrayList<Badge>>()

    /**
     * Shared state: both loaders and updateBadgesAndCollections replace it, while the split and
     * the getters read it.
     */
    private var badgesAndCollections = BadgesAndCollections()

    /**
     * Both loads write the same state and re-split, so whichever callback runs last decides what
     * the three LiveData hold.
     */
    init {
        loadInitialBadges()
        fetchBadges()
    }

    private fun loadInitialBadges() {
        // The lambda parameter shadows the property; it is stored first so that the split reads
        // the new data.
        ContactApi.loadBadgesAndCollections { badgesAndCollections ->
            setBadgesAndCollections(badgesAndCollections)
            splitBadgesByCollection()
        }
    }

    private fun fetchBadges() {
        WebApiClient.getBadgesAndCollections { response ->
            if (response.success) {
                // An unsuccessful response or null data leaves the current state and LiveData
                // unchanged.
                response.data?.let { data ->
                    try {
                        val badgesAndCollections =
                            Gson().fromJson(data.toString(), BadgesAndCollections::class.java)
                        setBadgesAndCollections(badgesAndCollections)
                        ContactApi.saveBadgesAndCollections(badgesAndCollections)
                        splitBadgesByCollection()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    private fun splitBadgesByCollection() {
        // Works on a copy, so sorting never reorders the held collections.
        val collections = java.util.ArrayList<BadgeCollection>().apply {
            addAll(badgesAndCollections.collections)
        }

        // Sorts ascending by sortOrder. For example, sortOrders 3, 1, 2 become 1, 2, 3 at indices
        // 0, 1, 2.
        collections.sortWith { o1, o2 -> compareCollections(o1, o2) }

        val firstBadges = java.util.ArrayList<Badge>()
        val secondBadges = java.util.ArrayList<Badge>()
        val thirdBadges = java.util.ArrayList<Badge>()

        // With two collections, only the first and second holders are set, and thirdBadges keeps
        // whatever it held before.
        if (collections.size > 0) {
            firstBadges.addAll(collections[0].collectionBadges)
            this.firstBadges.value = firstBadges
        }

        if (collections.size > 1) {
            secondBadges.addAll(collections[1].collectionBadges)
            this.secondBadges.value = secondBadges
        }

        if (collections.size > 2) {
            thirdBadges.addAll(collections[2].collectionBadges)
            this.thirdBadges.value = thirdBadges
        }
    }

    /**
     * Gives a negative result when the first collection sorts earlier; for example, sortOrder 2
     * against 5 gives -3.
     */
    private fun compareCollections(
        collection: BadgeCollection,
        collection1: BadgeCollection
    ): Int = collection.sortOrder - collection1.sortOrder

    /**
     * Returned as MutableLiveData, so observers can also set values on it.
     */
    fun getFirstBadges(): MutableLiveData<java.util.ArrayList<Badge>> = firstBadges

    fun getSecondBadges(): MutableLiveData<java.util.ArrayList<Badge>> = secondBadges

    fun getThirdBadges(): MutableLiveData<java.util.ArrayList<Badge>> = thirdBadges

    fun getBadgesAndCollections(): BadgesAndCollections = badgesAndCollections

    /**
     * Null input is ignored. Unlike the loaders, this does not re-split, so the three LiveData
     * keep their earlier lists.
     */
    fun updateBadgesAndCollections(badgesAndCollections: BadgesAndCollections?) {
        badgesAndCollections?.let {
            this.badgesAndCollections = it
        }
    }

    /**
     * imageUri is called only when the bitmap is non-null and saveBitmapToUri returns a Uri;
     * otherwise no callback happens.
     */
    fun getBitmapUri(bitmap: Bitmap?, imageUri: (Uri) -> Unit) {
        bitmap?.let {
            WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(it)?.let { uri ->
                imageUri(uri)
            }
        }
    }

    /**
     * i indexes the held collections in their unsorted order, not the sorted order used by the
     * LiveData, and it is not bounds-checked here.
     */
    fun getCollectionName(i: Int): String = badgesAndCollections.collections[i].name.orEmpty()

    /**
     * Sorts a copy with the same ascending sortOrder rule as the split, so index 0 here matches
     * the collection behind getFirstBadges.
     */
    fun getSortedCollections(): java.util.ArrayList<BadgeCollection> {
        val output = java.util.ArrayList<BadgeCollection>().apply {
            addAll(badgesAndCollections.collections)
        }

        output.sortWith { o1, o2 -> compareBySortOrder(o1, o2) }
        return output
    }

    private fun compareBySortOrder(
        collection: BadgeCollection,
        collection1: BadgeCollection
    ): Int = collection.sortOrder - collection1.sortOrder

    /**
     * Only stores the value; the LiveData change only when splitBadgesByCollection runs
     * afterwards.
     */
    fun setBadgesAndCollections(badgesAndCollections: BadgesAndCollections) {
        this.badgesAndCollections = badgesAndCollections
    }
}
