/*
 * Holds optimisms and their categories for a screen: cached copies are loaded first, then both are
 * refreshed from the web API, with categories always requested before optimisms. Categories become
 * CategoryItem filters, and filterOptimisms keeps the optimisms that match any selected filter,
 * sorts them by order and publishes them through LiveData, both as a flat list and grouped into
 * OptimismItem cards. Per-optimism isSelected flags, changed through updateOptimismSelection,
 * decide which optimisms shareSelectedOptimisms hands out as a single card or as a list. All
 * methods share these mutable lists, and publishing assigns LiveData.value, which must happen on
 * the main thread.
 */
package app.optimism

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
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.OptimismCategory
import com.dornera.mainSDK.data.models.sharable.OptimismItem
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import java.util.Random

class OptimismViewModel(private val mApplication : Application) : AndroidViewModel(mApplication) {

    private var itemCount = 0

    /**
     * optimisms holds every loaded optimism; selectedOptimisms is the filtered subset currently
     * shown.
     */
    private var optimisms = ArrayList<Optimism>()
    private var selectedOptimisms = ArrayList<Optimism>()

    private var categories = ArrayList<OptimismCategory>()
    private var categoryItems = ArrayList<CategoryItem>()

    private var optimismsLiveData: MutableLiveData<List<Optimism>> = MutableLiveData()
    private var optimismItemsLiveData: MutableLiveData<List<OptimismItem>> = MutableLiveData()

    init {
        initData()
    }

    /**
     * The filter below runs only if the cache callbacks have already filled categories and
     * selectedOptimisms by that point; the web loads started by loadCategories refilter once the
     * optimism request succeeds.
     */
    private fun initData() {
        ContactApi.loadCachedCategories {
            categories.clear()
            categories.addAll(it)
            buildCategoryItems()

            ContactApi.loadCachedOptimisms {
                optimisms.clear()
                optimisms.addAll(it)

                selectedOptimisms.clear()
                // Until a filter runs, every cached optimism counts as shown.
                selectedOptimisms.addAll(it)
                optimismsLiveData.value = it
            }
        }

        buildCategoryItems()
        if (categories.isNotEmpty() && selectedOptimisms.isNotEmpty()) {
            filterOptimisms()
        }

        loadCategories()
    }

    private fun buildCategoryItems() {
        categoryItems.clear()
        for (category in categories) {
            // Each category starts as a selected filter (the true argument), so the first filter
            // keeps every optimism whose keys match a known category.
            categoryItems.add(CategoryItem(category, category.name, true, CategoryTypes.CATEGORY_TYPE_OPTIMISM))
        }
    }

    /**
     * Groups the sorted list into cards, each created with a random number from 1 to 5, since
     * nextInt(5) yields 0 to 4. An optimism is added to the current card, and the card is appended
     * only once isFull reports true; the next optimism then starts a new card with a fresh random
     * number.
     */
    private fun buildOptimismItems(optimisms: List<Optimism>) {
        itemCount = optimisms.size
        var optimismItems = ArrayList<OptimismItem>()
        var optimismItem: OptimismItem? = null

        for (optimism in optimisms) {
            if (optimismItem == null) {
                val rand = Random()
                val randInt = rand.nextInt(5) + 1
                optimismItem = OptimismItem(randInt)
            }
            optimismItem?.arrayOptimisms?.add(optimism)

            if (optimismItem != null && optimismItem!!.isFull()) {
                optimismItems.add(optimismItem)
                optimismItem = null
            }
        }

        optimismItemsLiveData.value = optimismItems
    }

    /**
     * Requests categories for the current locale. On success, the web list is cached as received,
     * and the extra entry named from general_none is added only to the in-memory list, so it is
     * shown but not saved.
     */
    private fun loadCategories() {
        WebApiClient.getOptimismCategories(LocaleManager.getLocale()) { webApiResponse ->
            if (webApiResponse.success) {
                webApiResponse.data?.let { data ->
                    try {
                        val responseGson = Gson()
                        val categoryToken = object : TypeToken<ArrayList<OptimismCategory>>() {}
                        val webCategories = responseGson.fromJson<ArrayList<OptimismCategory>>(data.toString(), categoryToken.type)

                        categories.clear()
                        categories.addAll(webCategories)
                        categories.add(OptimismCategory(0, mApplication.getString(R.string.general_none), mApplication.getString(R.string.general_none), ""))
                        ContactApi.saveCategories(webCategories)
                        buildCategoryItems()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            //Now load optimisms
            loadOptimisms()
        }
    }

    private fun loadOptimisms() {
        WebApiClient.getOptimismLibrary { webApiResponse ->
            if (webApiResponse.success) {
                webApiResponse.data?.let { data ->
                    try {
                        val responseGson = Gson()
                        val optimismToken = object : TypeToken<ArrayList<Optimism>>() {}
                        val webOptimisms =
                            responseGson.fromJson<ArrayList<Optimism>>(data.toString(), optimismToken.type)

                        // The fresh list is cached before it is filtered and published.
                        ContactApi.saveOptimisms(webOptimisms)

                        optimisms.clear()
                        optimisms.addAll(webOptimisms)
                        filterOptimisms()
                    }
                    catch (ex: Exception) {
                        ex.printStackTrace()
                        // When parsing fails, the previous optimisms are filtered and published
                        // again, so observers still get a current list.
                        filterOptimisms()

                    }
                }
            }
        }
    }

    /**
     * Replaces the filters without refiltering; call filterOptimisms afterwards for the change to
     * show.
     */
    fun setCategoryItems(categories: ArrayList<CategoryItem>) {
        this.categoryItems.clear()
        this.categoryItems.addAll(categories)
    }

    /**
     * An optimism is kept if any selected filter's category key equals one of its keys. An
     * optimism with no keys is kept only if a selected filter has an empty key. Example: keys
     * ["a","b"] with only filter "b" selected is kept. Every filter's categoryItem must be an
     * OptimismCategory, or the cast fails.
     */
    fun filterOptimisms() {
        selectedOptimisms.clear()
        for (optimism in optimisms) {
            var isSelected = false
            for (categoryItem in categoryItems) {
                if (categoryItem.isSelected) {
                    if (optimism.categories.isNotEmpty()) {
                        for (categoryPK in optimism.categories) {
                            if ((categoryItem.categoryItem as OptimismCategory).categoryKey == categoryPK) {
                                isSelected = true
                            }
                        }
                    }
                    else {
                        //Optimisms without categories match the category with an empty key
                        if ((categoryItem.categoryItem as OptimismCategory).categoryKey == "") {
                            isSelected = true
                        }
                    }
                }
            }

            if (isSelected) {
                selectedOptimisms.add(optimism)
            }
        }

        // Sorts selectedOptimisms in place, so the shown list and the cards share the same order.
        sortAndPublishOptimisms(selectedOptimisms)
    }

    private fun sortAndPublishOptimisms(optimisms: MutableList<Optimism>) {
        optimisms.sortWith(Comparator { o1, o2 -> compareByOrder(o1, o2) })
        optimismsLiveData.value = optimisms
        buildOptimismItems(optimisms)
    }

    private fun compareByOrder(a: Optimism, b: Optimism): Int {
        // Negative when a has the smaller order, which sorts ascending by order.
        return a.order - b.order
    }

    /**
     * Returns a new list, but the CategoryItem objects in it are the same ones used for filtering.
     */
    fun getCategoryItems(): ArrayList<CategoryItem> {
        var items = ArrayList<CategoryItem>()
        items.addAll(categoryItems)
        return items
    }

    fun getOptimismItems(): LiveData<List<OptimismItem>> {
        return optimismItemsLiveData
    }

    fun hasSelectedOptimisms(): Boolean {
        return getSelectedOptimismList().isNotEmpty()
    }

    fun refreshOptimisms() {
        loadOptimisms()
    }

    /**
     * Rebuilt on each call from the shown optimisms whose isSelected is true, so optimisms hidden
     * by the filter are never included.
     */
    fun getSelectedOptimismList(): List<Optimism> {
        var selectedOptimisms = ArrayList<Optimism>()
        for (optimism in this.selectedOptimisms) {
            if (optimism.isSelected) {
                selectedOptimisms.add(optimism)
            }
        }

        return selectedOptimisms
    }

    /**
     * Matches by optimismPK, and only among the currently shown optimisms; a hidden optimism's
     * flag is left unchanged.
     */
    fun updateOptimismSelection(newOptimism: Optimism) {
        for (currentOptimism in selectedOptimisms) {
            if (currentOptimism.optimismPK == newOptimism.optimismPK) {
                currentOptimism.isSelected = newOptimism.isSelected
            }
        }
    }

    fun shareSelectedOptimisms(response: (shareItem: ShareItem)->Unit) {
        var shareItem = ShareItem()
        // Exactly one selected optimism gives a single card; any other count, including zero,
        // gives a list.
        val isSingleOptimism = getSelectedOptimismList().size == 1
        shareItem.contentType = if(isSingleOptimism) {
            ShareItemType.CONTENT_OPTIMISM
        }
        else {
            ShareItemType.CONTENT_OPTIMISM_LIST
        }
        shareItem.shareObject = if(isSingleOptimism) {
            CardItemObject(CardItemObject.CardItemType.TYPE_OPTIMISM, getSelectedOptimismList()[0])
        }
        else {
            getSelectedOptimismList()
        }
        // The callback runs synchronously, before this method returns.
        response.invoke(shareItem)
    }
}
