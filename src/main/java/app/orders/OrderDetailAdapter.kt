/*
 * Shows the products of one lead order as list rows with name, quantity, a reformatted total and a
 * product image. The list reads count and items from the products list, and getView inflates a new
 * row from the application context on each call. The total text is parsed and rounded for display,
 * with a fallback to the raw text when parsing fails. Product images are fetched through
 * ImageCache with a key built from the adapter's cacheSeed and the product name, and are set on
 * the row when the load callback runs.
 */
package app.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.LeadOrderProdcut
import com.dornera.mainSDK.data.models.images.ImageCachedType
import java.text.DecimalFormat

// Create custom adapater (extends BaseAdapter)
class OrderDetailAdapter(private val cacheSeed:Long,private val products:ArrayList<LeadOrderProdcut>):BaseAdapter(){
    override fun getItem(position: Int): LeadOrderProdcut {
        return products[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return products.count()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        //Layout Inflater
        val mInflater = LayoutInflater.from(SMApplication.context);
        //Geting UI Compnent from lay out
        val v = mInflater.inflate(R.layout.list_item_order_detail, null)
        val value = getItem(position)

        val nameView = v?.findViewById<TextView>(R.id.tv_product_title)
        nameView?.text = value.name?: ""
        ThemeStyler.applyStandardTextColorBook(nameView)

        val quantityView = v?.findViewById<TextView>(R.id.tv_quantity)
        // The label comes from string resources and the quantity is appended as is; for example a
        // quantity of 3 shows "<label>: 3".
        quantityView?.text = SMApplication.context.getString(R.string.leadorders_quantity) + ": "+value.quantity
        ThemeStyler.applyStandardTextColorBook(quantityView)

        val totalView = v?.findViewById<TextView>(R.id.tv_total)

        // round/format total to two places for display
        var roundedDoubleOptional:Double? = null
        try {
            val rawDollarTotal = value.total
            if (rawDollarTotal != null) {
                // The first character is dropped as the currency sign; for "$19.999" this leaves
                // "19.999", and an empty total makes substring throw
                // StringIndexOutOfBoundsException, which is caught below.
                val numericTotal = rawDollarTotal.substring(1, rawDollarTotal.count())
                val doubleDollarTotal = numericTotal.toDouble()
                val df = DecimalFormat("#.##")
                roundedDoubleOptional = df.format(doubleDollarTotal).toDouble()
            }
        } catch (e:NumberFormatException){
            e.printStackTrace()
        } catch (e:StringIndexOutOfBoundsException){
            e.printStackTrace()
        }

        if (roundedDoubleOptional != null) {
            totalView?.text =  "$" + roundedDoubleOptional
        }
        else{
            // When parsing failed or the total was null, the original total text is shown
            // unchanged, or empty text for null.
            totalView?.text = value.total?: ""
        }

        ThemeStyler.applyStandardTextColorBook(totalView)

        val imageUrl = value.image
        if (imageUrl != null) {
            //Get imageview from custom layout
            var imageView:ImageView? = null
            if (v != null) {
                imageView = v.findViewById<ImageView>(R.id.img_product)
            }

            // The cache key is the seed followed by the name, so seed 42 and name "Tea" give
            // "42Tea", and a null name gives "42null".
            ImageCache.loadImage(cacheSeed.toString() + value.name, imageUrl, ImageCachedType.ORDER) { drawable ->
                imageView?.setImageDrawable(drawable)
            }
        }

        return v;
    }
}
