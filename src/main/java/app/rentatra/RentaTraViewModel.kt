/*
 * Loads a contact's reminders and ongoing email campaigns, merges them into one date-sorted list
 * and publishes it through actionsLiveData. setContact stores the contact and starts two separate
 * fetches. Each callback parses its own list, then rebuilds the merged list from both current
 * lists, so the published list is complete once both have returned. removeReminder and
 * removeCampaign take a position in the published list, send a delete or stop request, drop the
 * entry locally and publish again.
 */
package app.rentatra

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecReminder
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadScheduledActionItem
import com.dornera.mainSDK.data.models.contacts.SMScheduledActionItemType
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.EmailCampaign
import app.format.DateUtils
import app.network.WebApiClient
import java.io.Serializable

class RentaTraViewModel : ViewModel() {

    private val actionsLive = MutableLiveData<List<LeadScheduledActionItem>>()
    /**
     * Stays a blank Contact until setContact supplies one; both fetches read its leadPK.
     */
    private var contact: Contact = Contact()

    val actionsLiveData: LiveData<List<LeadScheduledActionItem>>
        get() = actionsLive

    /**
     * Cleared and refilled in place, and published as the same instance each time.
     */
    private val scheduledItems = ArrayList<LeadScheduledActionItem>()
    private var reminders = ArrayList<PelraTecReminder>()
    private var campaigns = ArrayList<EmailCampaign>()

    /**
     * TypeToken subclasses keep the generic element type so Gson can build typed lists.
     */
    private class ReminderListType : TypeToken<ArrayList<PelraTecReminder>>()

    private class EmailCampaignListType : TypeToken<ArrayList<EmailCampaign>>()

    /**
     * Null is ignored; any other value must be a Contact, or the cast throws.
     */
    fun setContact(contact: Serializable?) {
        contact?.let {
            this@RentaTraViewModel.contact = it as Contact
            loadAll()
        }
    }

    fun loadAll() {
        fetchReminders()
        fetchCampaigns()
    }

    private fun fetchReminders() {
        // Emptied before the request, so a failed response leaves no entries from the previous
        // contact.
        reminders.clear()

        val leadPK = contact.leadPK.toString()
        WebApiClient.getReminders(leadPK) { response ->
            if (response.success && response.data != null) {
                try {
                    // Replaces the list reference; on a parse error the cleared list stays.
                    reminders = Gson().fromJson(response.data.toString(), ReminderListType().type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs on failure too, so the other fetch's results are still published.
            rebuildItems()
        }
    }

    private fun fetchCampaigns() {
        campaigns.clear()

        val leadFK = contact.leadPK.toString()
        WebApiClient.getOngoingEmailCampaigns(leadFK) { response ->
            if (response.success && response.data != null) {
                try {
                    campaigns = Gson().fromJson(response.data.toString(), EmailCampaignListType().type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            rebuildItems()
        }
    }

    // Rebuilds the combined list after each fetch completes.
    private fun rebuildItems() {
        // Starting from empty keeps the two rebuild calls from duplicating entries.
        scheduledItems.clear()
        for (reminder in reminders) {
            scheduledItems.add(LeadScheduledActionItem().apply {
                reminderAction = reminder
                itemType = SMScheduledActionItemType.REMINDER
            })
        }
        for (campaign in campaigns) {
            scheduledItems.add(LeadScheduledActionItem().apply {
                emailAction = campaign
                itemType = SMScheduledActionItemType.EMAILCAMPAIGN
            })
        }
        sortItems()
        actionsLive.value = scheduledItems
    }

    private fun sortItems() {
        scheduledItems.sortWith { o1, o2 -> compareItems(o1, o2) }
    }

    /**
     * Orders by reminder dateToSend or campaign dateStarted, earliest first; a missing date goes
     * to the parser as an empty string.
     */
    private fun compareItems(o1: LeadScheduledActionItem, o2: LeadScheduledActionItem): Int {
        val o1Date = when (o1.itemType) {
            SMScheduledActionItemType.REMINDER -> o1.reminderAction.dateToSend ?: ""
            SMScheduledActionItemType.EMAILCAMPAIGN -> o1.emailAction.dateStarted ?: ""
        }
        val o2Date = when (o2.itemType) {
            SMScheduledActionItemType.REMINDER -> o2.reminderAction.dateToSend ?: ""
            SMScheduledActionItemType.EMAILCAMPAIGN -> o2.emailAction.dateStarted ?: ""
        }
        val date1 = DateUtils.parseIsoDateTimeUtc(o1Date)
        val date2 = DateUtils.parseIsoDateTimeUtc(o2Date)
        return date1.compareTo(date2)
    }

    fun removeCampaign(position: Int) {
        // Position indexes scheduledItems, so it must match the order last published.
        val campaign = scheduledItems[position].emailAction
        val leadPK = campaign.leadFK.toString()

        // Fetches the lead first because the stop request needs its entityFK and typeFK.
        loadContact(leadPK) { loadedContact ->
            WebApiClient.stopEmailCampaignForContact(
                loadedContact.entityFK,
                loadedContact.typeFK,
                campaign.emailCampaignPK,
                IgnoreResponseHandler
            )
            // Removes every campaign entry with this PK, not just the one at position, whatever
            // the stop request returns, since IgnoreResponseHandler discards it.
            scheduledItems.removeAll {
                it.itemType == SMScheduledActionItemType.EMAILCAMPAIGN &&
                    it.emailAction.emailCampaignPK == campaign.emailCampaignPK
            }
            actionsLive.value = scheduledItems
        }
    }

    fun removeReminder(position: Int) {
        val reminderFilter = ArrayList<String>()
        // A null key is sent as an empty entry in the one-item filter.
        val reminderPK: String? = scheduledItems[position].reminderAction.reminderPK
        val required = reminderPK ?: ""
        reminderFilter.add(required)
        WebApiClient.deleteReminders(reminderFilter, DismissResponseHandler)
        // Removed right away by position, without regard to the delete result.
        scheduledItems.removeAt(position)
        actionsLive.value = scheduledItems
    }

    private fun loadContact(leadPK: String, callback: (Contact) -> Unit) {
        WebApiClient.getUserLead(leadPK, false) { response ->
            var fetchedContact = Contact()
            if (response.success && response.data != null) {
                try {
                    fetchedContact = Gson().fromJson(response.data.toString(), Contact::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs on failure too, with a blank Contact, so removeCampaign always goes on to its
            // stop request.
            callback(fetchedContact)
        }
    }

    companion object {
        private val DismissResponseHandler: (WebAPIResponse) -> Unit = { _ -> }

        private val IgnoreResponseHandler: (WebAPIResponse) -> Unit = { _ -> }
    }
}
