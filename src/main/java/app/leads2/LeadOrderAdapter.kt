/*
 * Supplies one list row per LeadOrder in the given list, showing its order number, a
 * slash-formatted date, a total re-rendered as a dollar amount and a themed disclosure arrow.
 * getCount, getItem and getItemId all index the same backing list, so positions and ids stay
 * aligned. getView builds each row from getItem and styles every text field through ThemeStyler
 * after setting it.
 */
package app.leads2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.LeadOrder
import com.dornera.mainSDK.data.models.images.ImageCachedType
import java.text.DecimalFormat

internal class LeadOrderAdapter(private val orders: ArrayList<LeadOrder>) : BaseAdapter() {

    override fun getCount(): Int = orders.size

    override fun getItem(position: Int): LeadOrder = orders[position]

    /**
     * The row id is the order number itself, so two orders with the same number share an id.
     */
    override fun getItemId(position: Int): Long = orders[position].order

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val inflater = LayoutInflater.from(SMApplication.context)
        // A fresh row is inflated on every call with no parent, so convertView is never reused;
        // the null root is what the lint suppression covers.
        val eventView = inflater.inflate(R.layout.list_item_lead_order, null)
        val item = getItem(position)

        // apply UI data...

        var orderTitle: TextView? = eventView?.findViewById<View>(R.id.tv_order) as TextView?
        if (orderTitle != null) {
            orderTitle.text = "#" + item.order
        }
        ThemeStyler.applyStandardTextColorBook(orderTitle)

        var orderDate: TextView? = eventView?.findViewById<View>(R.id.tv_date) as TextView?
        item.date?.let {
            val formatted = DateUtils.formatIsoToSlashDate(it)
            // When formatting yields null the date is blanked; when item.date is null the field
            // keeps whatever text the layout gives it.
            orderDate?.text = formatted ?: ""
        }
        ThemeStyler.applyStandardTextColorBook(orderDate)

        var orderTotal: TextView? = eventView?.findViewById<View>(R.id.tv_total) as TextView?
        var amount: Double?
        try {
            var price : String? = item.total
            amount = price?.let {
                // drop the leading currency symbol before parsing
                val s1 : String = price.drop(1)
                // drop(1) removes the first character, then the value is rounded through
                // DecimalFormat, e.g. "$12.3456" becomes "12.3456", then 12.3456, then "12.35",
                // then 12.35. An empty or non-numeric total throws here and leaves amount null.
                var next : Double = s1.toDouble()
                val df = DecimalFormat("#.##")
                val rounded = df.format(next).toDouble()
                rounded
            }
        } catch (nfe: NumberFormatException) {
            amount = null
            nfe.printStackTrace()
        }

        amount?.let {
            // The parsed double prints without trailing zeros, so a total of "$12.50" displays as
            // "$12.5".
            orderTotal?.text = "$" + it

        } ?: run {
            // Fallback shows the raw total text, or blank when there is none.
            orderTotal?.text = item.total ?: ""
        }
        ThemeStyler.applyStandardTextColorBook(orderTotal)


        // load image asynchronously from cache...
        val imgArrow = eventView?.findViewById<ImageView>(R.id.img_arrow)
        ImageCache.loadImage("image_general_disclosureindicator", ThemeManager2.getImages().generalDisclosureIndicator, ImageCachedType.APPTHEME) { drawable ->
            imgArrow?.setImageDrawable(drawable)
        }

        return eventView
    }
}
