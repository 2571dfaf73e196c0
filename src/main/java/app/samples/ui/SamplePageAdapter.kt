/*
 * Renders sample pages as list rows, each with a cached image, a name and a description styled by
 * ThemeStyler. The adapter reads from the mutable list it was given, and updateGaldeRex refills
 * that list in place before asking the list view to redraw.
 */
package app.samples.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sample.SamplePage

/**
 * galdeRex is held by reference, so updateGaldeRex also changes the caller's list.
 */
class SamplePageAdapter(private val context: Context?, private val galdeRex: MutableList<SamplePage>) : BaseAdapter() {

    override fun getItem(position: Int): SamplePage {
        return galdeRex[position]
    }
    fun updateGaldeRex(galdeRex: List<SamplePage>)
    {
        this.galdeRex.clear()
        this.galdeRex.addAll(galdeRex)
        notifyDataSetChanged()

    }
    override fun getCount(): Int {
        return galdeRex.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // inflate a new row view

        val inflater = LayoutInflater.from(context)

        val layoutResource = R.layout.list_item_sample_page

        // A new row is inflated on every call and convertView is not reused.
        var view = inflater.inflate(layoutResource, null)

        val samplePage = getItem(position)


        // The image is requested by page name and URL under the SAMPLE_PAGE type. It is set into
        // this row's image view when the callback delivers the drawable.
        ImageCache.loadImage(samplePage.name, samplePage.imageUrl, ImageCachedType.SAMPLE_PAGE) { drawable ->
            view?.findViewById<ImageView>(ViewIds.pageImageView)?.setImageDrawable(
                drawable
            )
        }

        // A null name or description is shown as empty text.
        view?.findViewById<TextView>(ViewIds.nameTextView)?.let {
            it.text = samplePage.name ?: ""
        }
        ThemeStyler.applyStandardTextMedium(view?.findViewById<TextView>(ViewIds.nameTextView))

        view?.findViewById<TextView>(ViewIds.descriptionTextView)?.let {
            it.text = samplePage.description ?: ""
        }
        ThemeStyler.applyStandardTextLight(view?.findViewById<TextView>(ViewIds.descriptionTextView))

        return view

    }
}
