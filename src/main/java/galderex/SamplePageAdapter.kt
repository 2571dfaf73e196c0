/*
 * Shows sample pages as cards with a cached image and title, and reports taps by list position to
 * the optional listener. setGaldeRex replaces the list and rebinds every card; each item's
 * dataObject should be a SamplePage. Taps are enabled once the image arrives, or at once when
 * there is no image URL.
 */
package galderex

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sample.SamplePage

class SamplePageAdapter(private var context: Context?, private var listener: SamplePageClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val galdeRex = ArrayList<CardItemObject>()

    override fun getItemCount(): Int {
        return galdeRex.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item: CardItemObject = galdeRex.get(position)
        var samplePage: SamplePage = SamplePage()

        try {
            // A failed cast is printed and the fresh SamplePage above is used.
            samplePage = item.dataObject as SamplePage
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Pages with samplePagePK 0 are not bound, so a recycled card keeps what it showed before.
        if (samplePage.samplePagePK == 0) {
            return
        }

        var holder: SamplePageViewHolder? = null

        try {
            holder = viewHolder as SamplePageViewHolder?
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (holder != null) {
            //reset
            holder.cardView.setOnClickListener(null)
            holder.imageView.setImageDrawable(null)
            // The image callback compares this tag, so a card rebound to another page drops the
            // late image.
            holder.cardView.tag = samplePage
            //load image
            ImageCache.loadImage(
                    samplePage.name, samplePage.imageUrl, ImageCachedType.SAMPLE_PAGE
            ) { drawable: Drawable? ->
                if (holder.cardView.tag !== samplePage) return@loadImage
                holder.imageView.setImageDrawable(drawable)
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // position is fixed at bind time; setGaldeRex rebinds all, keeping it in step.
                holder.cardView.setOnClickListener(View.OnClickListener { view: View -> dispatchClick(position, view) })
            }
            if (samplePage.imageUrl.isNullOrEmpty()) {
                holder.cardView.setOnClickListener(View.OnClickListener { view: View -> dispatchClick(position, view) })
            }
            ThemeStyler.applyStandardTextBook(holder.titleView)
            holder.titleView.text = samplePage.name ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_sample_page_card, parent, false)
        return SamplePageViewHolder(view)
    }

    fun setGaldeRex(galdeRex: List<CardItemObject>) {
        this.galdeRex.clear()
        this.galdeRex.addAll(galdeRex)
        notifyDataSetChanged()
    }

    private fun dispatchClick(selectedIndex: Int, view: View) {
        if (listener != null) {
            listener!!.onSamplePageClick(selectedIndex)
        }
    }

    //
// Classes
//
    interface SamplePageClickListener {
        /**
         * selectedIndex is a position in the list last passed to setGaldeRex.
         */
        fun onSamplePageClick(selectedIndex: Int)
    }

    class SamplePageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardView: CardView
        val imageView: ImageView
        val titleView: TextView

        /**
         * Views are found once per card; the casts throw if the layout lacks them.
         */
        init {
            cardView = v.findViewById<View>(R.id.cv_sample_page) as CardView
            imageView = v.findViewById<View>(R.id.img_sample_page) as ImageView
            titleView = v.findViewById<View>(R.id.tv_title) as TextView
        }
    }
}
