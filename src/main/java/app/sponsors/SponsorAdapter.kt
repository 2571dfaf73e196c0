/*
 * Supplies rows for a list of event sponsors to an AdapterView, each showing a logo, a name, a
 * description and a disclosure arrow. Each getView call inflates a fresh row and fills it. The
 * logo and arrow images arrive through ThemeManager callbacks that set them on that row's views,
 * and the text views get the theme's title and subtitle styles.
 */
package app.sponsors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSponsor

class SponsorAdapter(
    private val context: Context,
    private val sponsors: ArrayList<EventSponsor>
) : BaseAdapter() {

    override fun getCount(): Int = sponsors.size

    override fun getItem(position: Int): EventSponsor = sponsors[position]

    /**
     * Row ids are positions, so they change when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val sponsor = getItem(position)

        val view = LayoutInflater.from(context).inflate(R.layout.list_item_event_sponsor, null)

        val iconImageView = view?.findViewById<ImageView>(R.id.img_icon)
        ThemeManager.loadThemeImage(sponsor.key, sponsor.logoURL) { drawable ->
            iconImageView?.setImageDrawable(drawable)
        }

        // A missing name or description shows as empty text.
        val titleTextView = view?.findViewById<TextView>(R.id.tv_title).apply {
            this?.text = sponsor.name ?: ""
        }
        ThemeManager.styleTableCellTitle(titleTextView)

        val descriptionTextView = view?.findViewById<TextView>(R.id.tv_description).apply {
            this?.text = sponsor.description ?: ""
        }
        ThemeManager.styleTableCellSubtitle(descriptionTextView)

        val arrowImageView = view?.findViewById<ImageView>(R.id.img_arrow)
        ThemeManager.loadThemeImageByKey(ThemeManager.detailDisclosureKey) { drawable ->
            arrowImageView?.setImageDrawable(drawable)
        }

        return view
    }
}
