/*
 * Backs a list view with a fixed list of survey entries and builds one row per entry. Entries
 * marked as headers get a themed header row showing the name. All other entries get a themed cell
 * row with a title, an optional subtitle and a disclosure arrow image. The list and context are
 * stored once in init, and every adapter method reads from them.
 */
package survey

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSurvey

class SurveyListAdapter(context: Context, surveys: ArrayList<EventSurvey>) : BaseAdapter() {
    private val surveys: ArrayList<EventSurvey>
    private val context: Context
    /**
     * Indexes straight into the list, so a position outside 0 until getCount throws.
     */
    override fun getItem(position: Int): EventSurvey {
        return surveys[position]
    }

    override fun getCount(): Int {
        return surveys.size
    }

    /**
     * The position itself serves as the id, so an id follows its slot in the list, not its survey.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Get a View that displays the data at the specified position in the data set.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var rowView: View?
        val thisSurvey = getItem(position)
        rowView = null
        val inflater = LayoutInflater.from(context)
        // An identity check against the HEADER constant picks the header layout; every other item
        // type gets the cell layout.
        if (thisSurvey.surveyItem === EventSurvey.SurveyItem.HEADER) {
            rowView = inflater.inflate(R.layout.list_item_event_header, null)
            val themer = ThemeManager
            themer.styleTableHeaderBackground(rowView)
            val headerText = if (rowView != null) rowView.findViewById(R.id.headerText) as TextView? else null
            headerText?.text = thisSurvey.name ?: ""
            themer.styleTableHeaderText(headerText)
        } else {
            rowView = inflater.inflate(R.layout.list_item_event_survey, null)
            val themer = ThemeManager
            themer.styleTableCellBackground(rowView)
            val titleText = if (rowView != null) rowView.findViewById(R.id.titleText) as TextView? else null
            titleText?.text = thisSurvey.name ?: ""
            themer.styleTableCellTitle(titleText)
            val descriptionText = if (rowView != null) rowView.findViewById(R.id.subtitleText) as TextView? else null
            // A null or empty description hides the subtitle with GONE, so the row collapses to
            // the title alone; otherwise the subtitle is made VISIBLE, filled and styled.
            if ((thisSurvey.description ?: "").length == 0) {
                if (descriptionText != null) {
                    descriptionText.visibility = View.GONE
                }
            } else {
                if (descriptionText != null) {
                    descriptionText.visibility = View.VISIBLE
                }
                descriptionText?.text = thisSurvey.description ?: ""
                themer.styleTableCellSubtitle(descriptionText)
            }
            val arrowView = if (rowView != null) rowView.findViewById(R.id.img_arrow) as ImageView? else null
            // The arrow drawable is handed to a callback, which sets it on the row's image view
            // whenever the theme image load delivers it.
            themer.loadThemeImageByKey(themer.detailDisclosureKey) { img: Drawable? -> arrowView?.setImageDrawable(img) }
        }
        return rowView
    }

    /**
     * Stores the constructor arguments in the private fields used by every adapter method.
     */
    init {
        this@SurveyListAdapter.surveys = surveys
        this@SurveyListAdapter.context = context
    }
}
