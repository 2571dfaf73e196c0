/*
 * Holds one SamplePage and a page key, converting the page to and from JSON with Gson.
 * loadSamplePage replaces the page only when parsing succeeds, and exportSamplePage serialises
 * whatever page is current.
 */
package samples

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.sample.SamplePage

class SamplePageViewModel : ViewModel() {
    private var samplePage: SamplePage = SamplePage()
    private var pageKey: String? = null

    fun getPageKey(): String? {
        return pageKey
    }

    fun getSamplePage(): SamplePage {
        return samplePage
    }

    /**
     * response is called only if serialisation succeeds; after an exception nothing is called.
     */
    fun exportSamplePage(response: (String) -> Unit) {
        try {
            val json = Gson().toJson(samplePage)
            response(json)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Null input or a parse error keeps the previous page.
     */
    fun loadSamplePage(jsonString: String?) {
        jsonString?.let {
            try {
                samplePage = Gson().fromJson(it, SamplePage::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun setPageKey(pk: String?) {
        pageKey = pk
    }
}
