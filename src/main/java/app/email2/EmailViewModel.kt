/*
 * Keeps the email list's state: cached categories and messages are restored, then fresh ones are
 * fetched and filtered into the LiveData the UI observes. The initial load is chained: init
 * restores the cache, loadCategories rebuilds the category items, and its callback starts
 * loadMessages, whose callback filters again. Positions passed to getMessage refer to the filtered
 * list. With a contact set, that lead's messages are requested and are not cached.
 */
package app.email2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.messages.EmailMessageCategory
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import app.core.ContactApi
import app.core.LocaleManager
import app.core.UserSessionManager
import app.network.WebApiClient

class EmailViewModel(application: Application) : AndroidViewModel(application) {

    // MARK: - State
    private var contact: Contact? = null
    private val messages = mutableListOf<EmailMessage>()
    private val messagesLive = MutableLiveData<List<EmailMessage>>()

    /**
     * Server categories plus a None entry with categoryPK -1; when this list is empty, applyFilter
     * passes every message.
     */
    private val categories = mutableListOf<EmailMessageCategory>()
    /**
     * Items read by applyFilter for their isSelected flag; each must wrap an EmailMessageCategory
     * or its casts fail.
     */
    private val categoryItems = mutableListOf<CategoryItem>()

    init {
        // Runs inside the constructor, so contact is still null and cached messages are always
        // restored.
        loadInitialData()
    }

    // MARK: - Categories
    private fun loadCategories() {
        WebApiClient.getEmailMessageCategories(LocaleManager.getLocale()) { response ->
            if (response.success && response.data != null) {
                try {
                    val gson = Gson()
                    val typeToken = object : TypeToken<List<EmailMessageCategory>>() {}
                    val apiCategories = gson.fromJson<List<EmailMessageCategory>>(response.data.toString(), typeToken.type)

                    // An empty or null result leaves the cached categories and items untouched.
                    if (!apiCategories.isNullOrEmpty()) {
                        categories.clear()
                        categories.addAll(apiCategories)

                        // Add "None" category
                        categories.add(noneCategory())

                        // Store the loaded categories (without "None")
                        ContactApi.saveEmailCategories(ArrayList(apiCategories))
                        // Replaces any items given to setCategoryItems, so earlier selections are
                        // lost on each successful load.
                        buildCategoryItems()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Runs even when the request or parsing fails, so cached categories still drive the
            // filter; messages are requested only once the categories have settled.
            applyFilter()
            loadMessages()
        }
    }

    private fun buildCategoryItems() {
        categoryItems.clear()
        categories.forEach { category ->
            categoryItems.add(
                CategoryItem(
                    category,
                    category.name,
                    true,
                    CategoryTypes.CATEGORY_TYPE_EMAIL
                )
            )
        }
    }

    // MARK: - Messages
    private fun loadMessages() {
        val leadId = contact?.let { it.leadPK.toString() } ?: ""
        val userId = UserSessionManager.currentUser?.mainPK.toString()

        WebApiClient.getEmailMessages(leadId, userId) { response ->
            messages.clear()

            // The list was already cleared, so a failed response publishes an empty result.
            if (response.success && response.data != null) {
                val gson = Gson()
                val typeToken = object : TypeToken<List<EmailMessage>>() {}
                val apiMessages = gson.fromJson<List<EmailMessage>>(response.data.toString(), typeToken.type)

                apiMessages?.let {
                    messages.addAll(it)

                    // Store only when no contact is set
                    if (contact == null) {
                        // Messages fetched for a specific contact are kept out of the shared
                        // cache.
                        ContactApi.saveEmailMessages(ArrayList(it))
                    }
                }
            }

            applyFilter()
        }
    }

    // MARK: - Filter
    fun applyFilter() {
        val filteredMessages = mutableListOf<EmailMessage>()

        if (categories.size == 0) {
            filteredMessages.addAll(messages)
        } else {
            // Keep messages matching any selected category
            for (categoryItem in categoryItems) {
                // Output order follows the category items, not the messages: with messages A[k1],
                // B[no categories], C[k1,k2] and items k1, k2 and None all selected, the k1 pass
                // adds A and C, the k2 pass skips C as already present, and the None pass adds B,
                // giving [A, C, B]. With nothing selected the result is empty.
                if (categoryItem.isSelected) {
                    for (emailMessage in messages) {
                        if (emailMessage.categories == null || emailMessage.categories!!.isEmpty()) {
                            // None category
                            if ((categoryItem.categoryItem as EmailMessageCategory).categoryPK == -1) {
                                filteredMessages.add(emailMessage)
                            }
                        } else {
                            for (category in emailMessage.categories!!) {
                                if ((categoryItem.categoryItem as EmailMessageCategory).categoryKey == category) {
                                    if (!filteredMessages.contains(emailMessage)) {
                                        filteredMessages.add(emailMessage)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // LiveData value assignment must happen on the main thread, so this path expects the API
        // callbacks to arrive there.
        messagesLive.value = filteredMessages
    }

    /**
     * The -1 categoryPK is the marker applyFilter uses to let uncategorised messages through; both
     * text fields use the same localized string.
     */
    private fun noneCategory() = EmailMessageCategory(
        getApplication<Application>().getString(R.string.general_none),
        getApplication<Application>().getString(R.string.general_none),
        0
    ).apply { categoryPK = -1 }

    // MARK: - Initial Data Loading
    private fun loadInitialData() {
        // Load categories
        categories.clear()
        ContactApi.loadEmailCategories { loadedCategories ->
            categories.addAll(loadedCategories)
            // The cache may lack the "None" entry that lets uncategorised messages through.
            if (categories.isNotEmpty() && categories.none { it.categoryPK == -1 }) {
                categories.add(noneCategory())
            }
        }

        // Load messages (only if no contact)
        messages.clear()
        if (contact == null) {
            ContactApi.loadEmailMessages { loadedMessages ->
                messages.addAll(loadedMessages)
            }
        }

        buildCategoryItems()

        // Show stored data right away when there is some
        if (categories.isNotEmpty() && messages.isNotEmpty()) {
            applyFilter()
        }

        loadCategories()
    }

    // MARK: - Accessors
    fun getCategoryItems(): ArrayList<CategoryItem> {
        // Copies the list but not the items, so changing an item's flags also changes the item
        // held here.
        val items = ArrayList<CategoryItem>()
        items.addAll(categoryItems)
        return items
    }

    fun getMessagesLive(): LiveData<List<EmailMessage>> = messagesLive

    fun getMessage(position: Int, response: ((EmailMessage) -> Unit)) {
        // The position indexes the filtered list; an out-of-range position is caught and the
        // callback is not called.
        messagesLive.value?.let {
            try {
                response.invoke(it[position])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null or unparsable string leaves the current contact unchanged; nothing is reloaded, so
     * refreshMessages must be called to fetch that contact's messages.
     */
    fun setContactFromJson(contactJson: String?) {
        contactJson?.let {
            try {
                val gson = Gson()
                val contact = gson.fromJson(it, Contact::class.java)
                this@EmailViewModel.contact = contact
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Calls back at once only when a contact is already set; otherwise the callback is dropped.
     */
    fun whenContactReady(response: ((Contact) -> Unit)) {
        contact?.let {
            response.invoke(it)
        }
    }

    // MARK: - Refresh Messages
    fun refreshMessages() {
        loadMessages()
    }

    // MARK: - Category Items Update
    fun setCategoryItems(categories: ArrayList<CategoryItem>) {
        // Does not refilter; call applyFilter afterwards so the new selection reaches
        // messagesLive.
        categoryItems.clear()
        categoryItems.addAll(categories)
    }
}
