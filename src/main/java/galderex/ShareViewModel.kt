/*
 * Three loaders each make one server call, parse the answer with parseList, keep at most MAX_CARDS
 * entries and publish them as cards in their own LiveData, which the public properties expose
 * read-only. A null from parseList skips the update, so observers keep the previous value. Sample
 * pages are also kept in samplePages, so fetchSamplePage can serialise the page behind a tapped
 * position, and fetchShareItem turns that JSON back into a share item. Results go to callbacks
 * rather than return values.
 */
package galderex

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.Video

/**
 * Data of the share tab, loaded from the server: the video cards of the swipe pager
 * (swipeItems), the optimism cards of the horizontal strip (videos, the strip the share tab
 * fills from it) and the sample page cards.
 * A failed or unreadable answer leaves the cards shown before.
 */
class ShareViewModel : ViewModel() {

    companion object {
        // Each strip shows at most this many cards; the "see all" screens list the rest.
        private const val MAX_CARDS = 8
    }

    private val optimismCards = MutableLiveData<ArrayList<CardItemObject>>()
    private val videoCards = MutableLiveData<ArrayList<CardItemObject>>()
    private val samplePageCards = MutableLiveData<List<CardItemObject>>()
    /**
     * Holds the same pages as samplePageCards, in the same order, so a card's position indexes
     * into it; only loadGaldeRex writes it.
     */
    private val samplePages = ArrayList<SamplePage>()

    /** Optimism cards for the strip of the optimisms section. */
    val videos: LiveData<ArrayList<CardItemObject>> get() = optimismCards

    /** Video cards for the swipe pager of the videos section; a card's data object is its Video. */
    val swipeItems: LiveData<ArrayList<CardItemObject>> get() = videoCards

    /** Sample page cards; an empty list means there are none. */
    val galdeRex: LiveData<List<CardItemObject>> get() = samplePageCards

    /**
     * Returns null for an unsuccessful answer, missing data or text that does not parse as the
     * given list type; parsing works on data.toString().
     */
    private fun <T> parseList(response: WebAPIResponse, token: TypeToken<ArrayList<T>>): ArrayList<T>? {
        if (!response.success) return null
        val data = response.data ?: return null
        return try {
            Gson().fromJson<ArrayList<T>>(data.toString(), token.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun loadVideos() {
        // Keeps the first MAX_CARDS entries in server order, so a 12-item answer gives 8 cards.
        WebApiClient.getOptimismLibrary { response ->
            parseList(response, object : TypeToken<ArrayList<Optimism>>() {})?.let { list ->
                optimismCards.value = ArrayList(list.take(MAX_CARDS)
                    .map { CardItemObject(CardItemObject.CardItemType.TYPE_OPTIMISM, it) })
            }
        }
    }

    fun loadSwipeItems() {
        // Capped the same way; the mapped List is wrapped in a new ArrayList because the LiveData
        // holds ArrayList.
        WebApiClient.getVideos { response ->
            parseList(response, object : TypeToken<ArrayList<Video>>() {})?.let { list ->
                videoCards.value = ArrayList(list.take(MAX_CARDS)
                    .map { CardItemObject(CardItemObject.CardItemType.TYPE_VIDEO, it) })
            }
        }
    }

    fun loadGaldeRex() {
        WebApiClient.getGaldeRex { response ->
            parseList(response, object : TypeToken<ArrayList<SamplePage>>() {})?.let { list ->
                samplePages.clear()
                // Cleared just before refilling, so positions match the cards published next; an
                // empty answer empties both, which galdeRex observers read as no pages.
                samplePages.addAll(list.take(MAX_CARDS))
                samplePageCards.value = samplePages.map { CardItemObject(CardItemObject.CardItemType.TYPE_SAMPLE_PAGE, it) }
            }
        }
    }

    /** Hands the sample page card at that position as JSON; nothing when there is none. */
    fun fetchSamplePage(position: Int, response: (String) -> Unit) {
        // An out-of-range position does nothing because getOrNull returns null; otherwise the
        // callback runs at once, on the caller's thread.
        samplePages.getOrNull(position)?.let { response(Gson().toJson(it)) }
    }

    /** Builds the share item of a sample page given as JSON; nothing when it does not parse. */
    fun fetchShareItem(json: String?, response: (ShareItem) -> Unit) {
        // Null input, JSON that Gson reads as null, or a parse error (which is printed) each end
        // without calling the callback.
        if (json == null) return
        try {
            val page = Gson().fromJson(json, SamplePage::class.java) ?: return
            val item = ShareItem()
            item.init(ShareItemType.CONTENT_SAMPLE_PAGE, page)
            response(item)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
