/*
 * Renders a flat list of email campaign stats in which some entries are header rows and the rest
 * are per-message detail rows. The adapter owns the list it is given and refills it in place
 * through replaceStats. getView picks a layout from each entry's isHeader flag: header entries
 * show only headerTitle, while detail entries show the subject, sent and read dates and a read
 * count, all styled through ThemeStyler.
 */
package app.dormelin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat

import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds

class RenmeNexAdapter(
    private val context: Context?,
    private val renmeNex: MutableList<EmailCampaignStat>
) : BaseAdapter() {

    override fun getItem(index: Int): EmailCampaignStat {
        return renmeNex[index]
    }

    /**
     * The new stats are copied into the same list the constructor received rather than replacing
     * the reference, and notifyDataSetChanged makes the list view call getCount and getView again.
     */
    fun replaceStats(renmeNex: List<EmailCampaignStat>) {
        this.renmeNex.clear()
        this.renmeNex.addAll(renmeNex)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return renmeNex.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new view is inflated on each call, with the layout chosen by stat.isHeader, so header and
     * detail rows never share a view.
     */
    override fun getView(index: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val stat = getItem(index)
        val v: View

        if (stat.isHeader) {
            val inflater = LayoutInflater.from(SMApplication.context)
            v = inflater.inflate(R.layout.list_item_video_stat_header, null)

            val tvHeader = v.findViewById(R.id.tv_lead_name) as TextView
            tvHeader.text = stat.headerTitle ?: ""
            ThemeStyler.applyStandardTextMedium(tvHeader)
        } else {
            val inflater = LayoutInflater.from(SMApplication.context)
            v = inflater.inflate(R.layout.list_item_email_stat_detail, null)

            val tvSubject = v.findViewById(ViewIds.subjectText) as TextView?
            tvSubject?.text = stat.messageSubject ?: ""
            ThemeStyler.applyStandardTextColorBook(tvSubject)

            // Format and display datetimes.
            if (stat.dateSent == null) {
                // A missing sent date hides the whole row rather than showing an empty label.
                val tvDateSent = v.findViewById(ViewIds.dateSentText) as TextView?
                tvDateSent?.visibility = View.GONE
            } else {
                val dateSentHeader = context?.getString(R.string.renmenex_datesent) + ": "
                // Dates are ISO strings shown as a medium date in UTC, and a null result from the
                // formatter still shows the label with an empty date.
                val dateSent = DateUtils.formatIsoAsMediumDateUtc(stat.dateSent) ?: ""

                val tvDateSent = v.findViewById(ViewIds.dateSentText) as TextView?
                tvDateSent?.text = "${dateSentHeader} ${dateSent}"
                tvDateSent?.visibility = View.VISIBLE
                ThemeStyler.applyStandardTextColorBook(tvDateSent)
            }

            if (stat.dateRead == null) {
                val tvDateRead = v.findViewById(ViewIds.dateReadText) as TextView?
                tvDateRead?.visibility = View.GONE
            } else {
                val dateReadHeader = context?.getString(R.string.renmenex_dateread) + ": "
                val dateRead = DateUtils.formatIsoAsMediumDateUtc(stat.dateRead) ?: ""

                val tvDateRead = v.findViewById(ViewIds.dateReadText) as TextView?
                tvDateRead?.text = "${dateReadHeader} ${dateRead}"
                tvDateRead?.visibility = View.VISIBLE
                ThemeStyler.applyStandardTextColorBook(tvDateRead)
            }

            val headerText = context?.getString(R.string.renmenex_read) + ":"
            // The singular string is used only when the count is exactly 1, and 0 or any other
            // count uses the plural, so 3 gives the read label, then "3", then the plural word.
            val timeText = context?.getString(if (stat.readCount == 1) R.string.general_time else R.string.general_times).toString()

            val tvReadCount = v.findViewById(ViewIds.readCountText) as TextView?
            tvReadCount?.text = "${headerText} ${stat.readCount} ${timeText}"
            ThemeStyler.applyStandardTextColorBook(tvReadCount)

            // The pill repeats the count in short form, so a readCount of 3 shows "3x" in the
            // accent color.
            val tvReadTimesPill= v.findViewById(ViewIds.readCountPill) as TextView?
            tvReadTimesPill?.text = "${stat.readCount}x"
            ThemeStyler.applyAccentTextColor(tvReadTimesPill)
        }
        return v
    }
}
