/*
 * Requests the FAQ groups once, when the view model is created, and exposes them as one flat list
 * of FAQItem rows for display. fetchFaqs decodes the response into groups, and buildFaqItems then
 * flattens them and performs the only write to faqItems. A failed response, missing data or a
 * parse error returns early, so items stays without a value.
 */
package com.dornera.mainSDK.viewmodels.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.messages.FAQGroup
import com.dornera.mainSDK.models.messages.FAQItem
import com.dornera.mainSDK.models.messages.FAQType
import com.dornera.mainSDK.network.ApiClient

class FAQViewModel : ViewModel() {
    private val faqItems = MutableLiveData<List<FAQItem>>()

    val items: LiveData<List<FAQItem>> get() = faqItems

    init {
        fetchFaqs()
    }

    private fun fetchFaqs() {
        ApiClient.loadFaqs { response ->
            if (!response.success) return@loadFaqs
            val json = response.data ?: return@loadFaqs
            try {
                val gson = Gson()
                val list = gson.fromJson<ArrayList<FAQGroup>?>(
                    json.toString(),
                    FaqGroupListTypeToken().type
                )
                list?.let { buildFaqItems(it) }
            } catch (_: Exception) { }
        }
    }

    // Flattens the groups into a header row followed by one row per question
    private fun buildFaqItems(list: ArrayList<FAQGroup>) {
        val result = mutableListOf<FAQItem>()
        // Even an empty group list publishes an empty result, so observers still receive a value.
        if (list.isEmpty()) {
            faqItems.value = result
            return
        }

        for (group in list) {
            // A group with no questions is dropped entirely, header included. For example, group A
            // with 2 questions and group B with 0 yield 3 rows: header A followed by its two
            // questions.
            if (group.faqs.isEmpty()) {
                continue
            }

            result.add(FAQItem(FAQType.FAQ_TYPE_HEADER, group.groupName))

            for (faq in group.faqs) {
                result.add(FAQItem(FAQType.FAQ_TYPE_FAQ, faq.question, faq.answer))
            }
        }
        faqItems.value = result
    }
}
