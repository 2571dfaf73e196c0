/*
 * Loads FAQ groups from the web API once, when the view model is created, and publishes them
 * through getFaqs as one flat list for the FAQ screen. fetchFaqs parses the response JSON into
 * FAQGroup objects with Gson and passes them to onFaqsLoaded. That method interleaves one header
 * item per group with the group's question items and stores the result in the LiveData.
 */
package faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.FAQ
import com.dornera.mainSDK.data.models.messages.FAQGroup
import com.dornera.mainSDK.data.models.messages.FAQItem
import com.dornera.mainSDK.data.models.messages.FAQType
import com.dornera.mainSDK.data.models.network.WebAPIResponse

class FaqViewModel : ViewModel() {
    private val faqLiveData = MutableLiveData<List<FAQItem>>()

    init {
        // Because the fetch starts in init, it runs once per view model instance, and observers
        // that subscribe later still receive the last stored list.
        fetchFaqs()
    }

    fun getFaqs(): LiveData<List<FAQItem>> = faqLiveData

    private fun fetchFaqs() {
        WebApiClient.getFaqs { response: WebAPIResponse ->
            if (response.success) {
                val data = response.data
                if (data != null) {
                    try {
                        // The TypeToken keeps the ArrayList<FAQGroup> element type at runtime, so
                        // Gson builds FAQGroup objects rather than generic maps.
                        val faqGroupListType = object : TypeToken<ArrayList<FAQGroup>>() {}.type
                        val faqGroups = Gson().fromJson<ArrayList<FAQGroup>?>(data.toString(), faqGroupListType)
                        faqGroups?.let { onFaqsLoaded(it) }
                    } catch (e: Exception) {
                        // Malformed FAQ data is ignored
                    }
                }
            }
        }
    }

    private fun onFaqsLoaded(faqGroups: ArrayList<FAQGroup>) {
        val mutableFaqList = arrayListOf<FAQItem>()

        if(faqGroups.isNotEmpty()) {
            for (faqGroup in faqGroups) {
                // Groups with no questions are dropped along with their header; for example,
                // groups A with 2 questions, B with none and C with 1 give A, q, q, C, q.
                if (!faqGroup.faqs.isEmpty()) {
                    val newGroupHeader = FAQItem(FAQType.FAQ_TYPE_HEADER, faqGroup.groupName)
                    mutableFaqList.add(newGroupHeader)

                    for (faq in faqGroup.faqs) {
                        mutableFaqList.add(FAQItem(FAQType.FAQ_TYPE_FAQ, faq.question, faq.answer))
                    }
                }
            }
        }

        // An empty list is still stored when the response holds no groups or every group is empty.
        faqLiveData.value = mutableFaqList
    }
}
