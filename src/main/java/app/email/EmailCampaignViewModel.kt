/*
 * Holds email campaigns and their categories for a screen, and publishes through LiveData the
 * campaigns that pass the selected categories. On creation it fills both lists from the ContactApi
 * cache, then fetches categories from the server and, once that answer arrives, fetches campaigns,
 * rerunning the filter after each step. Until setContactFromJson loads a contact, the campaigns
 * are the general list and are written back to the cache. With a contact they are that contact's
 * campaigns and are not cached. The category list carries an extra "None" entry with categoryPK
 * -1, which admits campaigns that have no categories.
 */
package app.email

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.LocaleManager
import app.core.UserSessionManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.messages.EmailMessageCategory
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import com.dornera.mainSDK.data.models.sharable.EmailCampaign

class EmailCampaignViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    private val application: Application = mApplication

    private val campaigns: MutableList<EmailCampaign> = mutableListOf()
    private val categories: MutableList<EmailMessageCategory> = mutableListOf()
    /**
     * One selectable wrapper per category, whose isSelected flags applyCategoryFilter reads. Each
     * wrapped value must be an EmailMessageCategory, or the filter's cast fails.
     */
    private var categoryItems: MutableList<CategoryItem> = mutableListOf()

    private var contact: Contact? = null
    private val campaignsLiveData: MutableLiveData<MutableList<EmailCampaign>> = MutableLiveData()
    /**
     * True until a contact is loaded, and nothing sets it back.
     */
    private var unfiltered: Boolean = true

    init {
        initialize()
    }

    private fun initialize() {
        categories.clear()
        // Only a non-empty cached list gets "None". An empty one leaves categories empty, which
        // makes the filter pass every campaign.
        ContactApi.loadEmailCategories {
            categories.addAll(it)
            // A cache written by CorporateEmailsActivity already holds "None".
            if (categories.isNotEmpty() && categories.none { c -> c.categoryPK == -1 }) {
                categories.add(noneCategory())
            }
            rebuildCategoryItems()
        }

        campaigns.clear()
        // contact is still null while init runs, so the cached general campaigns are always loaded
        // here.
        if (contact == null) {
            ContactApi.loadEmailCampaigns { campaigns.addAll(it) }
        }
        rebuildCategoryItems()
        applyCategoryFilter()

        // Starts the server refresh. The campaign fetch is chained from its callback, so
        // categories are current when campaigns are filtered.
        fetchEmailCategories()
    }

    /** The virtual "None" category (categoryPK -1), which lets campaigns with no categories pass. */
    private fun noneCategory() = EmailMessageCategory(
        application.getString(R.string.general_none),
        application.getString(R.string.general_none),
        0
    ).apply { categoryPK = -1 }

    private fun fetchEmailCategories() {
        val locale = LocaleManager.getLocale()
        WebApiClient.getEmailCampaignCategories(locale) { response ->
            if (response.success && response.data != null) {
                try {
                    val gson = Gson()
                    val listType = object : TypeToken<ArrayList<EmailMessageCategory>>() {}.type
                    val categoryList = gson.fromJson<ArrayList<EmailMessageCategory>>(
                        response.data.toString(), listType
                    )

                    // A null or empty answer keeps the cached categories and the user's
                    // selections, because rebuildCategoryItems runs only on this path.
                    if (categoryList != null && !categoryList.isEmpty()) {
                        categories.clear()
                        categories.addAll(categoryList)

                        // Add the virtual "None" category. It is added after caching, so the saved
                        // list never holds it.
                        categories.add(noneCategory())

                        ContactApi.saveEmailCategories(categoryList)
                        // Rebuilding marks every category selected again, dropping earlier
                        // choices.
                        rebuildCategoryItems()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            applyCategoryFilter()

            fetchContactCampaigns()
        }
    }

    private fun fetchContactCampaigns() {
        // With no contact, the id is an empty string and the acting user id may be null; both are
        // passed through as they are.
        val contactId = contact?.leadPK?.toString() ?: ""
        val currentUser = UserSessionManager.currentUser
        val actingUserId = currentUser?.mainPK?.toString()

        WebApiClient.getEmailCampaigns(contactId, actingUserId) { response ->
            campaigns.clear()
            if (response.success && response.data != null) {
                try {
                    val gson = Gson()
                    val listType = object : TypeToken<ArrayList<EmailCampaign>>() {}.type
                    val campaignList = gson.fromJson<ArrayList<EmailCampaign>>(
                        response.data.toString(), listType
                    )
                    campaignList?.let {
                        campaigns.addAll(it)
                        // Only the general list, fetched without a contact, is cached.
                        if (contact == null) {
                            ContactApi.saveEmailCampaigns(it)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            applyCategoryFilter()
        }
    }

    /**
     * For each selected category item, collects the campaigns whose category keys include that
     * item's categoryKey, adding each campaign once. Campaigns with no categories pass only
     * through the "None" item (categoryPK -1). Example: with items A (key "a") and None selected,
     * campaigns with ["a","b"], [] and ["c"] give the first two. No selected item yields an empty
     * list, while no categories at all yields every campaign.
     */
    fun applyCategoryFilter() {
        val filteredCampaigns: MutableList<EmailCampaign> = ArrayList()

        if (categories.isEmpty()) {
            filteredCampaigns.addAll(campaigns)

        } else {
            for (item in categoryItems) {
                if (item.isSelected) {
                    for (campaign in campaigns) {
                        if (campaign.categories.isNotEmpty()) {
                            for (campaignCategoryKey in campaign.categories) {
                                val categoryItem = item.categoryItem as EmailMessageCategory
                                if (categoryItem.categoryKey == campaignCategoryKey) {
                                    if (!filteredCampaigns.contains(campaign)) {
                                        filteredCampaigns.add(campaign)
                                    }
                                }
                            }

                        } else {
                            val categoryItem = item.categoryItem as EmailMessageCategory
                            if (categoryItem.categoryPK == -1) {
                                filteredCampaigns.add(campaign)
                            }
                        }
                    }
                }
            }
        }
        campaignsLiveData.value = filteredCampaigns
    }

    private fun rebuildCategoryItems() {
        categoryItems.clear()
        for (category in categories) {
            categoryItems.add(
                CategoryItem(
                    category,
                    category.name,
                    true,
                    CategoryTypes.CATEGORY_TYPE_EMAILCAMPAIGN
                )
            )
        }
    }

    /**
     * Replaces the items without refiltering, so call applyCategoryFilter afterwards to publish
     * the new selection.
     */
    fun setCategoryItems(categories: ArrayList<CategoryItem>) {
        categoryItems.clear()
        categoryItems.addAll(categories)
    }

    /**
     * Returns a new list holding the same item objects, so reordering it leaves the ViewModel's
     * list alone while the items themselves are shared.
     */
    fun getCategoryItems(): ArrayList<CategoryItem> {
        return ArrayList(categoryItems)
    }

    fun getCampaignsLiveData(): LiveData<MutableList<EmailCampaign>> {
        return campaignsLiveData
    }

    val isUnfiltered: Boolean
        get() = unfiltered

    /**
     * A null string is ignored, and a parse error is only logged, leaving the contact unchanged.
     * The campaign list is not refetched here, so call refreshContactCampaigns next.
     */
    fun setContactFromJson(json: String?) {
        try {
            json?.let {
                val gson = Gson()
                val loadedContact = gson.fromJson(json, Contact::class.java)
                this.contact = loadedContact
                loadedContact?.let {
                    this.unfiltered = false
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshContactCampaigns() {
        fetchContactCampaigns()
    }

    /**
     * Returns without calling response when no contact is loaded or the campaign has no
     * emailCampaignPK. Otherwise response gets (true, null) on success or (false, the server's
     * user message) on failure.
     */
    fun sendCampaignEmail(campaign: EmailCampaign, response: (Boolean, String?) -> Unit) {
        val contact = contact ?: return
        val contactCid = contact.leadPK.toString()
        val contactTypeFK = contact.typeFK.toString()
        campaign.emailCampaignPK?.let { emailCampaignPK ->
            WebApiClient.startEmailCampaignForContact(
                contactCid,
                contactTypeFK,
                emailCampaignPK
            ) { result ->
                if (result.success) {
                    response(true, null)
                } else {
                    response(false, result.userMessage)
                }

            }
        }
    }
}
