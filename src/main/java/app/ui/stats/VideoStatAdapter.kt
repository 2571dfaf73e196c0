/*
 * ListView adapter for the grouped stats list. Header rows show a lead name; detail rows show the
 * video name, view count, watched seconds with a percentage, and the creation date. Each getView
 * call inflates a new row from the application context without using convertView. updateStats
 * replaces the contents of the list given at construction.
 */
package app.ui.stats

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import kotlin.math.roundToInt

/**
 * The adapter keeps the caller's list itself, so updateStats changes that same list for the caller
 * too.
 */
class VideoStatAdapter(private val videoStats: ArrayList<VideoCampaignStat>) : BaseAdapter() {

    override fun getCount(): Int = videoStats.size

    override fun getItem(position: Int): VideoCampaignStat = videoStats[position]

    override fun getItemId(position: Int): Long = videoStats[position].statPK

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val stat = getItem(position)

        // isHeader picks the layout: a header row shows only the title, and any other entry gets
        // the detail layout.
        return if (stat.isHeader) {
            val view = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_video_stat_header, null)

            view.findViewById<TextView>(R.id.tv_lead_name).apply {
                text = stat.headerTitle ?: ""
            }.also { ThemeStyler.instance.applyStandardTextMedium(it) }

            view
        } else {
            val view = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_video_stat_detail, null)

            view.findViewById<TextView>(R.id.tv_name).apply {
                text = stat.name
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view.findViewById<TextView>(R.id.tv_watched_title)?.also {
                // Adds a colon to the title text the layout already holds, so a title X reads X:;
                // since each row is newly inflated, the colon is added only once.
                it.text = "${it.text}:"
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view.findViewById<TextView>(R.id.tv_watched)?.apply {
                text = "${stat.viewCount}x"
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view.findViewById<TextView>(R.id.tv_duration_title)?.also {
                it.text = "${it.text}:"
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view.findViewById<TextView>(R.id.tv_duration)?.apply {
                // The watched seconds are divided by the video length, scaled by 100 and rounded,
                // then shown after the seconds in the form seconds s - percent %.
                val percent = ((stat.videoDuration / stat.videoLength) * 100f).roundToInt()
                text = "${stat.videoDuration}s - $percent%"
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view.findViewById<TextView>(R.id.tv_date).apply {
                text = DateUtils.formatIsoAsDateUtc(stat.dateCreated)
            }.also { ThemeStyler.instance.applyStandardTextColorBook(it) }

            view
        }
    }

    /**
     * Clears and refills the same list the adapter reads from, then tells the ListView to redraw
     * its rows.
     */
    fun updateStats(videoStats: ArrayList<VideoCampaignStat>) {
        this.videoStats.clear()
        this.videoStats.addAll(videoStats)
        notifyDataSetChanged()
    }
}
