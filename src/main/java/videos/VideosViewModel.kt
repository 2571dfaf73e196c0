/*
 * Loads categories and videos through WebApiClient and publishes a filtered, sorted copy through
 * LiveData. loadVideos parses the categories, appends a "none" entry and assigns them, which runs
 * the filter, and then always calls refreshVideos. refreshVideos replaces allVideos on success and
 * filters again. Selection indexes are positions in the shown list, and every change republishes a
 * fresh copy.
 */
package videos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.LocaleManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.VideoCampaignCategory

/**
 * The video library of the videos screen: loads the categories and then the videos, publishes the
 * videos of the selected categories sorted by sortOrder, and keeps which of them are picked
 * (Video.isSelected).
 */
class VideosViewModel(application: Application) : AndroidViewModel(application) {

    /** The lead the screen was opened for; it goes back with a shared video. */
    var lead: String? = null

    /**
     * Every video from the last load; it is kept across filter changes, so narrowing or widening
     * the categories needs no reload.
     */
    private val allVideos = ArrayList<Video>()
    /**
     * The filtered, sorted subset; indexes that come from the screen are positions in this list.
     */
    private val shownVideos = ArrayList<Video>()
    private val videosLiveData = MutableLiveData<List<Video>>()

    val videos: LiveData<List<Video>>
        get() = videosLiveData

    /** The category filter (as the filter screen edits it); setting it filters the videos again. */
    var categories = ArrayList<CategoryItem>()
        set(value) {
            field = value
            filterVideos()
        }

    /** Loads the categories, every one selected, with a last "none" entry, then the videos. */
    fun loadVideos() {
        WebApiClient.instance.getVideoCategories(LocaleManager.locale) { response ->
            if (response.success && response.data != null) {
                try {
                    val loaded = Gson().fromJson<ArrayList<VideoCampaignCategory>>(
                        response.data!!.toString(),
                        object : TypeToken<ArrayList<VideoCampaignCategory>>() {}.type
                    )
                    // sortWith is stable, so categories with equal sortOrder keep the server's
                    // order; for example, orders 5, 2, 2 sort to 2, 2, 5.
                    loaded.sortWith(Comparator { lhs, rhs -> lhs.sortOrder - rhs.sortOrder })

                    val none = VideoCampaignCategory()
                    none.name = getApplication<Application>().getString(R.string.general_none)
                    // A categoryPK of -1 marks the entry that filterVideos matches against videos
                    // with no category keys; it is added after sorting, so it is always last.
                    none.categoryPK = -1
                    none.videoCategoryPK = -1
                    loaded.add(none)

                    val items = ArrayList<CategoryItem>()
                    for (category in loaded) {
                        items.add(CategoryItem(category, category.name, true, CategoryTypes.CATEGORY_TYPE_VIDEO))
                    }
                    // Assigning through the setter filters straight away, still over the previous
                    // video list.
                    categories = items
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // The videos are fetched even when the categories failed; they are then all shown.
            refreshVideos()
        }
    }

    fun refreshVideos() {
        WebApiClient.instance.getVideos { response ->
            if (response.success && response.data != null) {
                try {
                    val loaded = Gson().fromJson<ArrayList<Video>>(
                        response.data!!.toString(),
                        object : TypeToken<ArrayList<Video>>() {}.type
                    )
                    allVideos.clear()
                    allVideos.addAll(loaded)
                    ContactApi.saveVideos(loaded)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Published on failure too, so the screen stops its refresh spinner.
            filterVideos()
        }
    }

    /**
     * Keeps each video once if one of its category keys belongs to a selected category; videos
     * without keys belong to the "none" entry. With no categories loaded every video is shown.
     */
    private fun filterVideos() {
        val filtered = ArrayList<Video>()
        for (video in allVideos) {
            // For example, with category A (key "a", selected) and the none entry unselected, a
            // video with keys "a" and "b" is shown and a video with no keys is hidden; any stops
            // at the first match, so each video is added at most once.
            val matches = categories.isEmpty() || categories.any { item ->
                val category = item.categoryItem as? VideoCampaignCategory
                item.isSelected && category != null && if (video.categoryKeys.isEmpty()) {
                    category.categoryPK == -1
                } else {
                    video.categoryKeys.contains(category.categoryKey)
                }
            }
            if (matches) filtered.add(video)
        }
        // Sorted by sortOrder in ascending order after filtering; videos with equal orders keep
        // their order from allVideos.
        filtered.sortWith(Comparator { lhs, rhs -> lhs.sortOrder - rhs.sortOrder })
        shownVideos.clear()
        shownVideos.addAll(filtered)
        publish()
    }

    private fun publish() {
        // Publishes a new list each time, so observers never hold the mutable shownVideos, though
        // the Video objects are shared; setting value requires the main thread.
        videosLiveData.value = ArrayList(shownVideos)
    }

    /** Calls back with the picked videos among those shown. */
    fun getSelectedVideos(response: (ArrayList<Video>) -> Unit) {
        val selected = ArrayList<Video>()
        for (video in shownVideos) {
            if (video.isSelected) selected.add(video)
        }
        response.invoke(selected)
    }

    /**
     * Counts only the shown videos, so picked videos that the filter hides do not count.
     */
    fun isSelectionActive(): Boolean = shownVideos.any { it.isSelected }

    fun clearSelection() {
        // Unpicks every loaded video, not only the shown ones, so videos hidden by the filter are
        // cleared too.
        allVideos.forEach { it.isSelected = false }
        publish()
    }

    /** Calls back with the shown video at index; nothing happens for an index out of range. */
    fun withVideo(index: Int, response: (Video) -> Unit) {
        shownVideos.getOrNull(index)?.let(response)
    }

    /** A tap (or a drag over the row) picks the video, or unpicks it when it was picked. */
    fun selectItem(index: Int) {
        toggleSelection(index)
    }

    fun toggleSelection(position: Int) {
        val video = shownVideos.getOrNull(position) ?: return
        // Flips the flag on the Video object that allVideos also holds, so the pick survives a
        // later change of category filter.
        video.isSelected = !video.isSelected
        publish()
    }
}
