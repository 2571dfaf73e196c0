/*
 * Holds a news screen's state: categories and their selectable wrappers, the accumulated articles,
 * a paging cursor and a title filter. Startup reads categories from ContactApi, builds selectable
 * items and requests the first page. refreshCategories instead fetches categories over the
 * network, saves them, rebuilds items keeping earlier selections, then refetches news. Each news
 * response is appended to currentNews, re-sorted and published through newsLiveData. A request
 * with a null cursor starts a new generation, and responses from older generations are ignored.
 */
package app.news2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.news.News
import com.dornera.mainSDK.data.models.news.NewsCategory
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import java.io.Serializable

class NewsViewModel(
    private val mApplication: Application
): AndroidViewModel(mApplication) {

    val newsLiveData = MutableLiveData<ArrayList<News>>()
    private val currentNews = arrayListOf<News>()
    private val categories = arrayListOf<NewsCategory>()
    val categoryItems = arrayListOf<CategoryItem>()
    /**
     * Cursor for the next page: the articlePK of the last item of the latest non-empty page, or
     * null to start over.
     */
    private var lastArticlePk: Int? = null
    /**
     * Set once a page comes back empty or a request or parse fails; while it is true, loadMore
     * does nothing.
     */
    private var endReached = false
    private var title = ""
    /**
     * Bumped by each first-page request; callbacks compare their captured value and discard
     * results from superseded requests, including pending next-page ones.
     */
    private var fetchGeneration = 0

    init {
        loadCategories()
    }

    private fun fetchCategories() {
        WebApiClient.getNewsFeedCategories { res ->
            categories.clear()
            // categories was just cleared, so on failure, missing data or a parse error the list
            // ends up holding only the placeholder added below.
            if(res.success) {
                res.data?.let {
                    try {
                        val result = Gson().fromJson<ArrayList<NewsCategory>>(
                            it.toString(),
                            object : TypeToken<ArrayList<NewsCategory>>() {}.type
                        )
                        if(result.isNotEmpty()) {
                            // Ascending sortOrder by subtraction: orders 2 and 5 give -3, so the
                            // first stays ahead.
                            result.sortWith { elementOne, elementTwo -> elementOne.sortOrder - elementTwo.sortOrder }
                            categories.addAll(result)
                        }
                    } catch(e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Appended after sorting, so the placeholder comes last; unlike loadCategories, this
            // adds it unconditionally.
            addNoneCategory()
            ContactApi.saveNewsCategories(categories)
            buildCategoryItems()
            fetchNews(null, title)
        }
    }

    private fun fetchNews(
        lastArticlePk: Int?,
        title: String?
    ) {
        // Only a first-page request starts a new generation; next-page requests share the current
        // one.
        if(lastArticlePk == null) fetchGeneration++
        val generation = fetchGeneration
        WebApiClient.getSmartNewsFeed(
            lastArticleFK = lastArticlePk,
            categoryKeys = getSelectedCategoryKeys(),
            title = title
        ) { res ->
            if(generation != fetchGeneration) return@getSmartNewsFeed
            // Resetting here, in the callback, keeps the previous list in place until the
            // replacement arrives.
            if(lastArticlePk == null) {
                currentNews.clear()
                this.lastArticlePk = null
                endReached = false
            }
            if(res.success) {
                res.data?.let {
                    try {
                        val result = Gson().fromJson<ArrayList<News>>(
                            it.toString(),
                            object : TypeToken<ArrayList<News>>() {}.type
                        )
                        // Example: a page ending with articlePK 412 makes the next loadMore ask
                        // from 412; an empty page clears the cursor and ends paging.
                        this.lastArticlePk = if(result.isEmpty()) null else result.last().articlePK
                        currentNews.addAll(result)
                        if(result.isEmpty()) endReached = true
                    } catch(e: Exception) {
                        e.printStackTrace()
                        this.lastArticlePk = null
                        endReached = true
                    }
                }
            } else {
                this.lastArticlePk = null
                endReached = true
            }
            // Runs even when nothing was added, so observers receive the list after every accepted
            // response.
            sortNews()
        }
    }

    private fun loadCategories() {
        categories.clear()
        categoryItems.clear()
        currentNews.clear()
        ContactApi.fetchNewsCategories {
            categories.addAll(it)
            // Here the placeholder is added only when the cached list is empty.
            if(categories.isEmpty()) addNoneCategory()
            buildCategoryItems()
            // The first page is requested with a null title.
            fetchNews(null, null)
        }
    }

    private fun getSelectedCategoryKeys(): List<String> {
        val selectedCategories = mutableListOf<NewsCategory>()
        categoryItems.forEach {
            if(it.isSelected) selectedCategories.add(it.categoryItem as NewsCategory)
        }
        // Categories with a null key are left out of the request.
        return selectedCategories.mapNotNull { category -> category.categoryKey }
    }

    private fun buildCategoryItems() {
        // An empty categoryItems means a first build, where every item starts selected; later
        // builds start all unselected and restore earlier selections below.
        val isInitialized = categoryItems.isNotEmpty()
        val items = mutableListOf<CategoryItem>()
        if(categoryItems.isNotEmpty()) categoryItems.forEach { if(it.isSelected) items.add(it) }
        categoryItems.clear()
        categories.forEach {
            categoryItems.add(CategoryItem(
                it,
                it.name,
                !isInitialized,
                CategoryTypes.CATEGORY_TYPE_NEWS
            ))
        }
        // Reselects by matching categoryPK: if 3 and 7 were selected and the new categories are 3,
        // 5 and 7, then 3 and 7 are selected again while 5 is not.
        if(isInitialized) categoryItems.forEach { elementOne ->
            items.forEach { elementTwo ->
                val categoryOne = (elementOne.categoryItem as NewsCategory)
                val categoryTwo = (elementTwo.categoryItem as NewsCategory)
                if(categoryOne.categoryPK == categoryTwo.categoryPK) elementOne.isSelected = true
            }
        }
    }

    private fun addNoneCategory() {
        val noneCategory = NewsCategory(
            -1,
            null,
            null,
            mApplication.getString(R.string.general_none),
            mApplication.getString(R.string.general_none),
            0
        )
        categories.add(noneCategory)
    }

    private fun sortNews() {
        // Three passes: by date, then pinned against unpinned, then pinned pairs by pinPriority.
        // sortWith on a MutableList is stable, so items a pass treats as equal keep the order the
        // previous pass left.
        currentNews.sortWith { elementOne, elementTwo -> compareByDate(elementOne, elementTwo) }
        currentNews.sortWith { elementOne, elementTwo -> comparePinned(elementOne, elementTwo) }
        currentNews.sortWith { elementOne, elementTwo -> comparePinPriority(elementOne, elementTwo) }
        // Assigns the same list instance each time rather than a copy.
        newsLiveData.value = currentNews
    }

    private fun compareByDate(
        elementOne: News,
        elementTwo: News
    ): Int {
        // A missing date on either side counts as a tie. The dates are parsed crosswise, so a
        // later elementOne sorts earlier.
        if(elementOne.date.isNullOrEmpty() || elementTwo.date.isNullOrEmpty()) return 0
        val dateOne = DateUtils.parseIsoDateTimeUtc(elementTwo.date)
        val dateTwo = DateUtils.parseIsoDateTimeUtc(elementOne.date)
        return dateOne.compareTo(dateTwo)
    }

    private fun comparePinned(
        elementOne: News,
        elementTwo: News
    ): Int {
        val pinnedOne = if(elementOne.isPinned) 1 else 0
        val pinnedTwo = if(elementTwo.isPinned) 1 else 0
        // Pinned counts as 1, so a pinned first item against an unpinned one gives 0 - 1 = -1 and
        // moves ahead.
        return pinnedTwo - pinnedOne
    }

    private fun comparePinPriority(
        elementOne: News,
        elementTwo: News
    ): Int {
        // Any pair with an unpinned item ties; two pinned items compare by ascending priority,
        // e.g. 1 against 4 gives -3.
        if(!elementOne.isPinned || !elementTwo.isPinned) return 0
        return elementOne.pinPriority - elementTwo.pinPriority
    }

    fun refreshCategories() {
        fetchCategories()
    }

    fun updateTitle(
        title: String,
    ) {
        // The stored title is reused for later pages and category changes.
        this.title = title
        fetchNews(null, title)
    }

    fun setSelectedCategories(
        categorySerializable: Serializable,
        refresh: Boolean,
    ) {
        // The Serializable must be an ArrayList or this throws ClassCastException; its element
        // types are not checked here.
        val selectedCategories = categorySerializable as ArrayList<CategoryItem>
        categoryItems.clear()
        categoryItems.addAll(selectedCategories)
        // With refresh, categories are refetched first and that callback then fetches news;
        // otherwise news restarts from the first page with the stored title.
        if(refresh) refreshCategories() else fetchNews(null, title)
    }

    /**
     * Indexes the accumulated list; a position outside it throws.
     */
    fun getNews(
        position: Int,
    ): News = currentNews[position]

    /**
     * If the cursor is null while endReached is false, for example after a successful response
     * without data, this requests the first page again.
     */
    fun loadMore() {
        if(!endReached) fetchNews(lastArticlePk, title)
    }
}
