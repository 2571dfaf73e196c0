/*
 * Loads video categories and videos from the web API and publishes the videos of the selected
 * categories, sorted by sortOrder, as LiveData. loadCategories builds one selected CategoryItem
 * per category plus a trailing none entry, then calls fetchVideos, which stores the full list and
 * filters it into videosLiveData; with no category items every filter gives an empty list. The
 * filtered list holds the same Video instances as videos, so selection flags survive refiltering.
 * Writes use LiveData.setValue, which must run on the main thread.
 */
package app.campaign

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.LocaleManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.VideoCampaignCategory

class CampaignVideoViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    var filterKey: String? = null

    private val videosLiveData = MutableLiveData<MutableList<Video>>()

    private val application = mApplication
    private val videos: MutableList<Video> = mutableListOf()
    private val categories: MutableList<VideoCampaignCategory> = mutableListOf()
    private val categoryItems: MutableList<CategoryItem> = mutableListOf()

    /**
     * Subtraction gives the order: sortOrder 3 against 7 yields -4, so the 3 comes first.
     */
    private fun compareBySortOrder(lhVideo: Video, rhVideo: Video): Int =
            (lhVideo.sortOrder - rhVideo.sortOrder)

    private fun compareCategories(lhs: VideoCampaignCategory, rhs: VideoCampaignCategory): Int =
            (lhs.sortOrder - rhs.sortOrder)

    /**
     * A failed or empty response, or a parse error, leaves the list and LiveData as they were.
     * Newly parsed objects replace the old ones, so earlier selection flags are not carried over.
     */
    private fun fetchVideos() {
        WebApiClient.instance.getVideos {
            if (it.success) {
                if (it.data != null) {
                    try {
                        val videos = Gson().fromJson(
                                it.data!!.toString(),
                                object : TypeToken<ArrayList<Video>>() {}.type
                        ) as ArrayList<Video>
                        this@CampaignVideoViewModel.videos.clear()
                        this@CampaignVideoViewModel.videos.addAll(videos)
                        ContactApi.instance.saveVideos(videos)
                        filterAndSortVideos()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * For each selected category, in categoryItems order, collects videos whose categoryKeys
     * contain its categoryKey; keyless videos go only under the none entry (categoryPK -1).
     * Example: A and none selected, B not; v1 [a], v2 [], v3 [b] gives v1, v2. Each CategoryItem
     * must wrap a VideoCampaignCategory or the cast throws.
     */
    private fun filterAndSortVideos() {
        val filteredVideos = mutableListOf<Video>()

        for (categoryItem in categoryItems) {
            if (categoryItem.isSelected) {
                for (video in this.videos) {
                    if (video.categoryKeys.isNotEmpty()) {
                        for (key in video.categoryKeys) {
                            // The contains check keeps a video matching several selected
                            // categories from being added twice.
                            if ((categoryItem.categoryItem as VideoCampaignCategory).categoryKey == key && !filteredVideos.contains(video)) {
                                filteredVideos.add(video)
                            }
                        }
                    } else {
                        if ((categoryItem.categoryItem as VideoCampaignCategory).categoryPK == -1) {
                            filteredVideos.add(video)
                        }
                    }
                }
            }
        }

        // And sort
        try {
            // sortWith is stable, so equal sortOrder values keep the order they were collected in.
            filteredVideos.sortWith(Comparator { lhs, rhs -> compareBySortOrder(lhs, rhs) })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        videosLiveData.value = filteredVideos
    }

    /**
     * Clears flags on the shared Video objects and sets the same list again so observers are
     * notified.
     */
    fun clearSelection() {
        videosLiveData.value?.let { list ->
            list.forEach {
                it.isSelected = false
            }
            videosLiveData.value = list
        }
    }

    /**
     * Copies the list but not the items, so changing isSelected on a returned item changes the
     * model's item; filtering reruns only on setCategoryItems.
     */
    fun getCategoryItemList(): ArrayList<CategoryItem> {
        val items = ArrayList<CategoryItem>()
        items.addAll(categoryItems)
        return items
    }

    /**
     * The callback runs at once, and not at all before the first list is published.
     */
    fun getSelectedVideos(response: (ArrayList<Video>) -> Unit) {
        if (videosLiveData.value != null) {
            val selectedVideos = ArrayList<Video>()
            for (v in this.videosLiveData.value!!) {
                if (v.isSelected) {
                    selectedVideos.add(v)
                }
            }
            response.invoke(selectedVideos)
        }
    }

    /**
     * An out-of-range position throws inside the try, so it is printed and the callback never
     * runs.
     */
    fun getVideoAt(position: Int, response: (Video) -> Unit) {
        try {
            if (videosLiveData.value != null) {
                response.invoke(this.videosLiveData.value!![position])
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun loadCategories() {
        WebApiClient.instance.getVideoCategories(LocaleManager.locale) {
            if (it.success) {
                if (it.data != null) {
                    try {
                        val categories = Gson().fromJson(
                                it.data!!.toString(),
                                object : TypeToken<List<VideoCampaignCategory>>() {}.type
                        ) as MutableList<VideoCampaignCategory>

                        // Sort
                        categories.sortWith(Comparator { lhs: VideoCampaignCategory, rhs: VideoCampaignCategory ->
                            compareCategories(lhs, rhs)
                        })

                        this.categories.clear()
                        this.categories.addAll(categories)

                        // Now process categories and update view model
                        this.categoryItems.clear()

                        // Added after sorting, so the none entry always comes last; its categoryPK
                        // of -1 is what places keyless videos.
                        val noneCategory = VideoCampaignCategory()
                        noneCategory.name =
                                application.getString(com.jeunesseglobal.JMobile.R.string.general_none)
                        noneCategory.categoryPK = -1
                        noneCategory.videoCategoryPK = -1
                        this.categories.add(noneCategory)

                        for (category in this.categories) {
                            val item = CategoryItem(
                                    category,
                                    category.name,
                                    true,
                                    CategoryTypes.CATEGORY_TYPE_VIDEO
                            )
                            this.categoryItems.add(item)
                        }
                        fetchVideos()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    fun getVideoList(): LiveData<MutableList<Video>> = videosLiveData

    /**
     * Relies on getSelectedVideos calling back synchronously; returns false before any list is
     * published.
     */
    fun hasSelectedVideos(): Boolean {
        var isSelected = false
        getSelectedVideos {
            isSelected = it.isNotEmpty()
        }
        return isSelected
    }

    fun refreshVideos() {
        fetchVideos()
    }

    /**
     * Removes from the filtered list only; the video stays in videos and returns on the next
     * setCategoryItems call.
     */
    fun removeVideo(position: Int) {
        videosLiveData.value?.let { item ->
            try {
                item.removeAt(position)
                videosLiveData.value = item
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun toggleVideoSelection(position: Int) {
        videosLiveData.value?.let {
            try {
                val item = it[position]
                it[position].isSelected = !item.isSelected
                videosLiveData.value = it
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun setCategoryItems(categories: ArrayList<CategoryItem>) {
        categoryItems.clear();
        categoryItems.addAll(categories);
        filterAndSortVideos();
    }
}
