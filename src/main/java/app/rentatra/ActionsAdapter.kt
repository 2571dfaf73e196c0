/*
 * Shows a contact's scheduled actions, each a reminder or an email campaign, as list rows and
 * hands cancel taps to an ActionsListener. The adapter backs the list view with the list it was
 * given. updateActions refills that list and redraws. Each row's cancel button reports its
 * position and item type, and the listener does the actual removal.
 */
package app.rentatra

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.LeadScheduledActionItem
import com.dornera.mainSDK.data.models.contacts.SMScheduledActionItemType
import app.core.ThemeStyler
import app.format.DateUtils

/**
 * Keeps and mutates the list passed in, so the caller's list and this adapter share contents.
 */
class ActionsAdapter(
    private val ongoingActions: ArrayList<LeadScheduledActionItem>,
    private val listener: ActionsListener
) : BaseAdapter() {

    override fun getCount(): Int = ongoingActions.size

    override fun getItem(position: Int): LeadScheduledActionItem = ongoingActions[position]

    /**
     * Ids are row positions, so they change whenever the list is refilled.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Inflates a new row on every call without a parent, then styles the three text views and the
     * cancel button before filling them by item type.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        val context = SMApplication.getContext()
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.list_item_ongoing_action, null)

        val title = v?.findViewById<TextView>(R.id.tv_title)
        ThemeStyler.applyStandardTextColorBook(title)

        val description = v?.findViewById<TextView>(R.id.tv_description)
        ThemeStyler.applyStandardTextColorBook(description)

        val date = v?.findViewById<TextView>(R.id.tv_date)
        ThemeStyler.applyStandardTextColorBook(date)

        val cancel = v?.findViewById<Button>(R.id.btn_cancel)
        ThemeStyler.applyButtonTheme(cancel)

        when (item.itemType) {
            SMScheduledActionItemType.REMINDER -> {
                val reminder = item.reminderAction
                // Shows the resource prefix, ": " and the title; a null title leaves only the
                // prefix and separator.
                title?.text = context.getString(R.string.rentatra_reminder) + ": " + (reminder.title ?: "")
                description?.text = reminder.description ?: ""
                val dateText = DateUtils.formatIsoDateTimeLocal(reminder.dateToSend) ?: ""
                date?.text = dateText
                // Captures this row's position, which indexes this adapter's list as it was when
                // bound.
                cancel?.setOnClickListener { listener.onReminderCancel(position, item.itemType) }
            }

            SMScheduledActionItemType.EMAILCAMPAIGN -> {
                val campaign = item.emailAction
                title?.text = context.getString(R.string.rentatra_emailcampaign) + ": " + campaign.name
                val num = campaign.messages.size
                var desc = ""
                // Numbers messages by their index in the campaign and skips null names without
                // renumbering, so names A, null, C show as "1. A" and "3. C" on separate lines.
                for (j in 0 until num) {
                    val name = campaign.messages[j].name
                    if (name != null) {
                        desc = desc + (j + 1) + ". " + name + "\n"
                    }
                }
                description?.text = desc
                val dateText = DateUtils.formatIsoDateTimeLocal(campaign.dateStarted) ?: ""
                date?.text = dateText
                cancel?.setOnClickListener { listener.onCampaignCancel(position, item.itemType) }
            }
        }

        return v
    }

    /**
     * Clears and refills the same list, then notifies observers so getView runs again for the new
     * rows.
     */
    fun updateActions(actions: ArrayList<LeadScheduledActionItem>) {
        ongoingActions.clear()
        ongoingActions.addAll(actions)
        notifyDataSetChanged()
    }
}
