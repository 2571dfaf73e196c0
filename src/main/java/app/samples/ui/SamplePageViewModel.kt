/*
 * Holds the sample pages and publishes them through the pages LiveData. On creation it asks
 * ContactApi for the stored copy and also requests the list from WebApiClient. A parsed response
 * replaces both the stored copy and the published list, while a failure republishes the current
 * list. refresh repeats only the remote request, and getPageJson serialises one page by position.
 */
package app.samples.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sample.SamplePage

class SamplePageViewModel : ViewModel() {
    /**
     * pageList is shared by storePages and getPageJson. pages is set to this same instance, so
     * observers see any later changes to it.
     */
    private val pageList = ArrayList<SamplePage>()
    val pages = MutableLiveData<List<SamplePage>>()

    init {
        loadInitialPages()
    }

    private fun loadInitialPages() {
        ContactApi.instance.loadGaldeRex { galdeRex ->
            storePages(galdeRex)
        }

        loadRemotePages()
    }

    private fun loadRemotePages() {
        WebApiClient.getGaldeRex { response ->
            var list = ArrayList<SamplePage>()
            var parsed = false
            // On failure or bad JSON the stored pages are kept and posted again (which stops the
            // refresh spinner), and the cache is not overwritten.
            if(response.success)
            {
                response.data?.let { data ->
                    try {
                        // TypeToken keeps the generic element type, so Gson builds SamplePage
                        // objects rather than maps.
                        val turnsType = object : TypeToken<ArrayList<SamplePage>>() {}.type
                        list.addAll(Gson().fromJson(data.toString(), turnsType) as ArrayList<SamplePage>)
                        ContactApi.instance.saveGaldeRex(list)
                        parsed = true
                    }
                    catch(ex: Exception)
                    {
                        ex.printStackTrace()
                    }
                }
            }
            // ArrayList(pageList) copies the current pages first, because storePages clears
            // pageList before adding the given list. Passing pageList itself would leave it empty.
            storePages(
                if (parsed) list else ArrayList(pageList)
            )
        }
    }

    private fun storePages(list: List<SamplePage>) {
        pageList.clear()
        pageList.addAll(list)

        // LiveData's value setter must be called on the main thread, so every path into storePages
        // has to run there.
        pages.value = pageList
    }
    fun getPageJson(position: Int, response: (String) -> Unit)
    {
        try {
            // An out-of-range position is caught, and response is then never called.
            val page = pageList.get(position)
            response(Gson().toJson(page))
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }
    fun refresh() {
        loadRemotePages()
    }
}
