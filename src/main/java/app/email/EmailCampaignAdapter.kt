/*
 * Binds a list of email campaigns to list rows. Each row shows the campaign name and a button,
 * plus one nested row per campaign message with its name and interval text. Taps on the button or
 * on a message row go to the optional listener, and replaceCampaigns swaps the data and asks the
 * list to redraw.
 */
package app.email

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.EmailCampaign

class EmailCampaignAdapter(
    private val context: Context?,
    emailCampaigns: MutableList<EmailCampaign>,
    private val listener: EmailCampaignListener?
) :
    BaseAdapter() {

    /**
     * Holds the list passed to the constructor itself, not a copy, so replaceCampaigns also
     * changes the caller's list.
     */
    private val campaigns: MutableList<EmailCampaign> = emailCampaigns

    override fun getItem(position: Int): EmailCampaign {
        return campaigns[position]
    }

    /**
     * Empties and refills the list in place, then notifies the list so getCount and getView
     * reflect the new campaigns.
     */
    fun replaceCampaigns(emailCampaigns: MutableList<EmailCampaign>) {
        campaigns.clear()
        campaigns.addAll(emailCampaigns)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return campaigns.size
    }

    /**
     * Positions double as ids, so an id names a slot rather than a particular campaign.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new row on each call and fills it from the campaign at position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.list_item_email_campaign, null)
        val campaign = getItem(position)

        view?.findViewById<TextView?>(ViewIds.campaignTitle)?.let { titleTextView ->
            titleTextView.text = campaign.name ?: ""
        }
        ThemeStyler.applyStandardTextMedium(view?.findViewById(ViewIds.campaignTitle))
        ThemeStyler.applyButtonTheme(view?.findViewById<Button>(ViewIds.campaignButton))

        view?.findViewById<Button?>(ViewIds.campaignButton)?.setOnClickListener {
            listener?.onCampaignClicked(campaign)
        }
        // The message container is cleared before one child is added per message, so the row ends
        // up with exactly campaign.messages.size message views.
        view?.findViewById<LinearLayout?>(ViewIds.messageContainer)?.removeAllViews()

        campaign.messages.map { message ->
            val messageView = inflater.inflate(R.layout.list_item_email_campaign_message, null)
            val titleTextView: TextView? = messageView?.findViewById(R.id.tv_title)
            ThemeStyler.applyStandardTextLight(titleTextView)
            titleTextView?.text = message.name

            val dateTextView: TextView? = messageView?.findViewById(R.id.tv_date)
            ThemeStyler.applyStandardTextMedium(dateTextView)
            // A null result from the formatter leaves the date text empty.
            dateTextView?.text = DateUtils.formatDateInHours(message.intervalHours) ?: ""

            messageView?.setOnClickListener {
                listener?.onMessageClicked(message)
            }

            view?.findViewById<LinearLayout?>(ViewIds.messageContainer)?.addView(messageView)
        }
        return view
    }
}
