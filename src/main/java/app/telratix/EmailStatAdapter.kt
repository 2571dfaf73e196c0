/*
 * Turns a list of email campaign stats into list rows showing when each email was sent and read
 * and how often it was read. getView inflates a new row on each call, fills four text views from
 * the item at that position and styles each one through ThemeStyler. replaceEmails swaps the
 * contents of the list given to the constructor and tells the list view to redraw.
 */
package app.telratix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat

class EmailStatAdapter(private val context: Context, private val emails: ArrayList<EmailCampaignStat>) : BaseAdapter() {

    override fun getItem(position: Int): EmailCampaignStat {
        return emails[position] }

    override fun getCount()= emails.size

    override fun getItemId(position: Int): Long { return position.toLong()  }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val li = LayoutInflater.from(context)
        val cv = li.inflate(R.layout.list_item_lead_email_stat, null)
        val item = getItem(position)
        val tvReadCount = cv?.findViewById<TextView>(R.id.tv_read_count)
        // A read count of 3 shows as "3x".
        tvReadCount?.text = item.readCount.toString() + "x"
        ThemeStyler.instance.applyLinkColor(tvReadCount)
        val tvTitle = cv?.findViewById<TextView>(R.id.tv_name)
        tvTitle?.text = item.messageSubject.toString()
        ThemeStyler.instance.applyStandardTextColorBook(tvTitle)
        val tvDateSent = cv?.findViewById<TextView>(R.id.tv_date_sent)
        // The date row is hidden when there is no date, but its text is still set, with an empty
        // date part.
        tvDateSent?.visibility = if (item.dateSent == null) View.GONE else View.VISIBLE
        val inputDateSent = item.dateSent
        val sent = if (inputDateSent != null) DateUtils.formatIsoDateTimeLocal(inputDateSent) else ""
        tvDateSent?.text = context.getString(R.string.renmenex_datesent) + ": " + sent
        ThemeStyler.instance.applyStandardTextColorBook(tvDateSent)
        val tvDateRead = cv?.findViewById<TextView>(R.id.tv_date_read)
        tvDateRead?.visibility = if (item.dateRead == null) View.GONE else View.VISIBLE
        val inputDateRead  = item.dateRead
        val read = if (inputDateRead != null) DateUtils.formatIsoDateTimeLocal(inputDateRead) else ""
        tvDateRead?.text = context.getString(R.string.renmenex_dateread) + ": " + read
        ThemeStyler.instance.applyStandardTextColorBook(tvDateRead)
        val tvTimesRead = cv?.findViewById<TextView>(R.id.tv_read)
        // For a count of 3 this reads as the read label, then ": 3: ", then the times label.
        tvTimesRead?.text = context.getString(R.string.renmenex_read) + ": " + item.readCount + ": " + context.getString(R.string.general_times)
        ThemeStyler.instance.applyStandardTextColorBook(tvTimesRead)
        return cv
    }

    fun replaceEmails( newEmails: ArrayList<EmailCampaignStat>){
        // This is the list the caller passed to the constructor, so the caller's list changes too.
        // Passing that same list here empties it before the copy, so it ends up empty.
        emails.clear()
        emails.addAll(newEmails)
        notifyDataSetChanged()
    }


}
