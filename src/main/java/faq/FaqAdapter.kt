/*
 * Displays a flat list of FAQ entries in a RecyclerView, where each entry is either a group header
 * or a question whose HTML answer can be expanded. getItemViewType maps each item's FAQType to one
 * of two private view-type codes. onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder casts the holder back by the same code before filling it. The constructor's
 * list is kept as the backing store by reference, so replaceItems clears and refills that same
 * list and then asks the RecyclerView to redraw every row.
 */
package faq

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.FAQItem
import com.dornera.mainSDK.data.models.messages.FAQType

/**
 * Adapter used by the FAQs list. It shows group headers and expandable question/answer items;
 * tapping an item toggles the visibility of its answer.
 */
class FaqAdapter(
    private var context: Context?,
    faqList: ArrayList<FAQItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * The two code values are arbitrary but must differ, because getItemViewType,
     * onCreateViewHolder and onBindViewHolder all compare against these same fields.
     */
    private val faqViewType = 25
    private val headerViewType = 35
    /**
     * This holds the caller's list itself, so the clear in replaceItems also empties the list that
     * was passed to the constructor.
     */
    private var items: ArrayList<FAQItem> =  faqList

    /**
     * View holder for list item
     */
    inner class FaqItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These lookups are nullable but are later dereferenced with !!, so the faq_item_view
         * layout has to contain all five ids.
         */
        val questionView: TextView? = view.findViewById(R.id.tv_question)
        val answerView: WebView? = view.findViewById(R.id.wv_answer)
        val arrowView: ImageView? = view.findViewById(R.id.arrowImage)
        val bottomLine: View? = view.findViewById(R.id.bottom_line)
        val container: LinearLayout? = view.findViewById(R.id.faq_item_container)
    }

    /**
     * View holder for header item
     */
    inner class FaqHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById(R.id.tv_header_faq)
    }

    /**
     * Binds the view item within the list to the provided position
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The view type is recomputed from the item so the cast below matches the holder that
        // onCreateViewHolder built for the same code.
        val viewType = getItemViewType(position)
        if (viewType == faqViewType){
            val faqHolder = holder as FaqItemHolder
            faqHolder.questionView!!.text = item.question
            // The asset folder is the base URL, so relative references inside the answer HTML
            // resolve against the app's bundled assets.
            faqHolder.answerView!!.loadDataWithBaseURL("file:///android_asset/",item.formatAnswerHTML(),"text/html; charset=utf-8", "UTF-8", null)

            // The answer's visibility is the only expanded or collapsed state: opening shows the
            // answer and divider and turns the arrow 90 degrees, and closing hides both and resets
            // the arrow to 0.
            fun toggleAnswer(view: View){
                if(faqHolder.answerView!!.visibility == View.GONE){
                    faqHolder.answerView!!.visibility = View.VISIBLE
                    faqHolder.bottomLine!!.visibility = View.VISIBLE
                    holder.arrowView!!.rotation = 90f
                }
                else {
                    faqHolder.answerView!!.visibility = View.GONE
                    faqHolder.bottomLine!!.visibility = View.GONE
                    holder.arrowView!!.rotation = 0f
                }
            }


            // A new listener is set on every bind, replacing the one left over from the item this
            // holder showed before.
            faqHolder.container!!.setOnClickListener(::toggleAnswer)

            val styler = ThemeStyler
            styler.applyStandardTextLight(faqHolder.questionView)
        }
        else if(viewType == headerViewType){
            val headerHolder = holder as FaqHeaderHolder
            // Header items only need their group name here, since headers have no answer or arrow.
            headerHolder.titleView!!.text = item.header

            val styler = ThemeStyler
            styler.applyStandardTextMedium(holder.titleView)
        }
    }

    /**
     * Returns the amount of items within the adapter data list
     */
    override fun getItemCount(): Int { return items.size }

    /**
     * Returns the view type of the item at given position (faq or header)
     */
    override fun getItemViewType(position: Int): Int {
        // Items whose type is neither FAQ nor header keep this value of 0.
        var viewType = 0
        val item = items.get(position)
        if(item.type == FAQType.FAQ_TYPE_FAQ)
        {
            viewType = faqViewType
        }
        else if(item.type == FAQType.FAQ_TYPE_HEADER)
        {
            viewType = headerViewType
        }
        return viewType
    }

    /**
     * Creates holder for list item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        // The holder stays null unless viewType is one of the two codes, and the !! on return
        // throws in that case.
        var holder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == faqViewType){
            val faqView = inflater.inflate(R.layout.faq_item_view, parent, false)
            holder = FaqItemHolder(faqView)
        }
        else if (viewType == headerViewType){
            val headerView = inflater.inflate(R.layout.faq_header_item, parent, false)
            holder = FaqHeaderHolder(headerView)
        }

        return holder!!
    }

    /**
     * Replaces the adapter data and refreshes the list
     */
    fun replaceItems(faqGroups: MutableList<FAQItem>) {
        // Clearing first means items from earlier calls never pile up, and notifyDataSetChanged
        // redraws every row because no finer change is computed.
        items.clear()
        items.addAll(faqGroups)
        notifyDataSetChanged()
    }
}
