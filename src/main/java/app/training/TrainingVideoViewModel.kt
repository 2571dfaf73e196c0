/*
 * Supplies training videos filtered by selected categories. On creation it loads the categories
 * and videos cached by ContactApi, then fetches categories from the web API. That fetch sorts
 * them, appends a local "none" category and chains into the video fetch. Each path ends in
 * filterVideos, which publishes the matching subset to videosLiveData. The cached and network
 * callbacks overwrite the same lists, so whichever finishes last decides the result.
 */
package app.training

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.LocaleManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.help.TrainingVideo
import com.dornera.mainSDK.data.models.help.TrainingVideoCategory
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes

class TrainingVideoViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    private val application: Application = mApplication

    private val videos = mutableListOf<TrainingVideo>()
    private val videosLiveData = MutableLiveData<List<TrainingVideo>>()

    private val categories = mutableListOf<TrainingVideoCategory>()
    private val categoryItems = mutableListOf<CategoryItem>()

    init {
        loadInitialData()
    }

    /**
     * Builds one item per category with true as the third argument, discarding any list given by
     * setSelectedCategories.
     */
    private fun buildCategoryItems() {
        categoryItems.clear()

        if (!categories.isEmpty()) {
            for (obj in categories) {
                categoryItems.add(CategoryItem(obj, obj.name, true, CategoryTypes.CATEGORY_TYPE_TRAININGVIDEO))
            }
        }
    }

    private fun fetchCategories() {
        WebApiClient.getTrainingVideoCategories(LocaleManager.getLocale()) { response ->
            if (response.success) {
                response.data?.let {
                    try {
                        val videoCategories = Gson().fromJson<ArrayList<TrainingVideoCategory>>(it.toString(), CategoryListType().type)
                        // Sorts ascending by sortOrder: orders 3 and 1 compare as 3 - 1 = 2, so
                        // the order-1 category comes first.
                        videoCategories.sortWith(Comparator { obj1, obj2 -> obj1.sortOrder - obj2.sortOrder })

                        // Added after sorting, so it always sits last; its categoryPK of -1 is
                        // what filterVideos matches against videos without category keys.
                        val noneCategory = TrainingVideoCategory(-1,
                                application.getString(R.string.general_none),
                                application.getString(R.string.general_none),
                                0)
                        noneCategory.categoryPK = -1
                        videoCategories.add(noneCategory)

                        categories.clear()
                        categories.addAll(videoCategories)

                        ContactApi.cacheTrainingCategories(videoCategories)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Runs even when the fetch or parse failed, so the items are rebuilt from the
            // categories already held and videos are still fetched.
            buildCategoryItems()
            fetchVideos()
        }
    }

    private fun fetchVideos() {
        WebApiClient.getTrainingVideos { response ->
            if (response.success) {
                response.data?.let {
                    try {
                        val videos = Gson().fromJson<ArrayList<TrainingVideo>>(it.toString(), VideoListType().type)

                        ContactApi.cacheTrainingVideos(videos)

                        this.videos.clear()
                        this.videos.addAll(videos)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            filterVideos()
        }
    }

    /**
     * The cached videos load only inside the cached-categories callback, so items are built once
     * both are present; fetchCategories starts outside that chain.
     */
    private fun loadInitialData() {
        ContactApi.fetchTrainingCategories({ videoCategories ->
            categories.clear()
            categories.addAll(videoCategories)

            ContactApi.fetchTrainingVideos({ videos ->
                this.videos.clear()
                this.videos.addAll(videos)

                buildCategoryItems()
                filterVideos()
            })
        })

        fetchCategories()
    }

    /**
     * A video stays if any selected category matches it. With null or empty categoyKeys it matches
     * only the -1 category; otherwise it matches categories whose categoryKey it contains. For
     * example, keys ["a"] stay when "a" is selected, keys [] are dropped when only "a" is
     * selected, and nothing stays with no selection.
     */
    fun filterVideos() {
        try {
            val filteredVideos = ArrayList<TrainingVideo>()
            filteredVideos.addAll(videos)

            // Walks backwards so that removeAt never shifts an index still to be visited.
            for (i in filteredVideos.size - 1 downTo 0) {
                val video = filteredVideos[i]

                var matchingItem = false
                for (item in categoryItems) {
                    // A non-TrainingVideoCategory item throws here, and the outer catch leaves
                    // videosLiveData unchanged.
                    val category = item.categoryItem as TrainingVideoCategory
                    if (item.isSelected) {
                        if (video.categoyKeys == null || video.categoyKeys.isEmpty()) {
                            if (category.categoryPK == -1) {
                                matchingItem = true
                                break
                            }
                        } else {
                            if (!video.categoyKeys.isEmpty()) {
                                if (video.categoyKeys.contains(category.categoryKey)) {
                                    matchingItem = true
                                    break
                                }
                            }
                        }
                    }
                }

                if (!matchingItem) {
                    filteredVideos.removeAt(i)
                }
            }

            videosLiveData.value = filteredVideos

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns a new list, but the CategoryItem objects in it are shared with the model.
     */
    fun getCategoryItems(): ArrayList<CategoryItem> {
        val items = ArrayList<CategoryItem>()
        items.addAll(categoryItems)
        return items
    }

    /**
     * Indexes the filtered list; with an out-of-range index or no published value the callback
     * never runs.
     */
    fun getVideo(i: Int, response: (video: TrainingVideo) -> Unit) {
        videosLiveData.value?.let {
            try {
                val video = it[i]
                response.invoke(video)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun getVideosLiveData(): LiveData<List<TrainingVideo>> {
        return videosLiveData
    }

    /**
     * Refetches only the videos; the categories and their items stay unchanged.
     */
    fun refreshVideos() {
        fetchVideos()
    }

    /**
     * Takes the caller's items with their selection state; a later category fetch rebuilds the
     * items and discards it.
     */
    fun setSelectedCategories(categories: ArrayList<CategoryItem>) {
        categoryItems.clear()
        categoryItems.addAll(categories)

        filterVideos()
    }
}
