/*
 * Turns a list of event announcements into list rows, where each item is either a section header
 * or an announcement cell depending on its announcement item kind. The list view asks for the row
 * count and items by position through the adapter overrides, and getView builds a fresh row for
 * each request. Header rows show only the title, while announcement rows show a priority color
 * swatch, a title and a description. All colors and fonts come from ThemeManager styling calls
 * made right after each row is inflated.
 */
package app.events2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventAnnouncement
import com.dornera.mainSDK.ui.components.ProgressImage
import com.dornera.mainSDK.ui.components.RoundedProgressImage

/**
 * Positions map straight onto indexes of the list passed in, so the list order is the display
 * order.
 */
class EventAnnouncementAdapter(private val context: Context, private val announcements:ArrayList<EventAnnouncement>):
    BaseAdapter(){

    /**
     * A new row is inflated on every call and convertView is not used, so no state carries over
     * from a previous row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val value = getItem(position)

        var itemView: View?
        if (value.announcementItem == EventAnnouncement.AnnouncementItem.HEADER) {
            // header row
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_event_header, null)
            ThemeManager.styleTableHeaderBackground(itemView)

            val headerView = itemView?.findViewById<TextView>(R.id.headerText)
            headerView?.text = value.title ?: ""

            ThemeManager.styleTableHeaderText(headerView)
        }
        else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_event_announcement, null)
            ThemeManager.styleTableCellBackground(itemView)

            // The swatch is reset to no progress spinner and no image first, so an announcement
            // without a priority color shows an empty swatch.
            val priorityView: ProgressImage? = itemView?.findViewById<RoundedProgressImage>(R.id.rdpimg_severityIcon)
            priorityView?.hideProgress()
            priorityView?.imageView?.setImageDrawable(null)

            val priority = value.priority
            val hexColor = priority?.hexColor
            if (hexColor != null && priorityView != null)
            {
                // The stored hex has no leading '#', so one is added; for example "FF0000" becomes
                // "#FF0000" and gives a solid red drawable, while text that Color.parseColor
                // cannot read makes it throw IllegalArgumentException.
                priorityView.imageView?.setImageDrawable(ColorDrawable(Color.parseColor("#$hexColor")))
            }

            val announcementView = itemView?.findViewById<TextView>(R.id.tv_title)
            // A null title or description is shown as empty text rather than the word "null".
            announcementView?.text = value.title ?: ""
            ThemeManager.styleTableCellTitle(announcementView)

            val descriptionView = itemView?.findViewById<TextView>(R.id.tv_subtitle)
            descriptionView?.text = value.description ?: ""
            ThemeManager.styleTableCellSubtitle(descriptionView)
        }

        return itemView
    }


    override fun getItem(position: Int): EventAnnouncement {
        return announcements[position]
    }

    override fun getCount(): Int {
        return announcements.count()
    }

    /**
     * The row id is just the position, so ids are not tied to a particular announcement.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
