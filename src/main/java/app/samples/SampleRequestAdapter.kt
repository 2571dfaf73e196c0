/*
 * Builds list rows for sample orders held in the list passed to the constructor. Each getView call
 * inflates a new row, clears the product image, then fills it later through ImageCache, and sets
 * the requester, product name, request date and fulfilment date. The fulfilment line is shown only
 * for fulfilled orders. replaceOrders swaps the list contents in place and notifies the ListView
 * so every row is rebuilt.
 */
package app.samples

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sample.SampleOrder

/**
 * List adapter for sample requests
 */
class SampleRequestAdapter
(
    private val context: Context?,
    private val sampleOrders: ArrayList<SampleOrder>
): BaseAdapter()
{
    /***********/
    /* Methods */
    /***********/

    override fun getItem(i : Int) : SampleOrder = sampleOrders[i]

    // Clears and refills the ArrayList given to the constructor, so the caller's instance changes
    // too, then notifies the ListView to redraw every row.
    fun replaceOrders(sampleOrders: ArrayList<SampleOrder>) {
        this.sampleOrders.clear()
        this.sampleOrders.addAll(sampleOrders)
        this.notifyDataSetChanged()
    }

    // Row ids are just positions, so an id does not follow an order after replaceOrders or a
    // re-sort.
    override fun getItemId(i : Int) = i.toLong()

    override fun getCount() = sampleOrders.count()


    // vReuse is ignored, so each image callback below writes only to the row created in this call
    // and never to a recycled row showing another order.
    override fun getView(i : Int, vReuse : View?, vParent : ViewGroup?) : View {

        // Data item shown in this row

        val item = getItem(i)

        // Inflater for the row layout

        val li = LayoutInflater.from(context)

        // A fresh row view is inflated every time

        val view = li.inflate(R.layout.list_item_sample_request, null)

        // Clear the product image until it has been loaded

        if (true)
        {

            // Cleared first so the row shows no image until ImageCache delivers one; if the
            // product is null no load starts and the image stays empty.
            val iv : ImageView? = view?.findViewById<ImageView>(ViewIds.ivSampleImage)
            iv?.setImageDrawable(null)

        }

        // Load the product image into the row once it is available

        item.product
            ?.getImage { identififer : String, imageURL : String ->
                ImageCache.loadImage(
                    identififer,
                    imageURL,
                    ImageCachedType.SAMPLE_PAGE,
                    {  bd ->

                        val iv : ImageView? = view?.findViewById<ImageView>(ViewIds.ivSampleImage)
                        iv?.setImageDrawable(bd)

                    }
                )
            }




       (view?.findViewById(ViewIds.tvRequestedBy) as TextView?)?.text =  (item.contactInfo?.displayName ?: "") + " " + context?.getString(R.string.galderex_hasrequestedsample)
        // The text above starts with the display name, or is empty when contactInfo is null,
        // followed by a space and the requested-sample string; a null contactInfo therefore shows
        // a leading space.
        ThemeStyler.applyStandardTextMedium(view?.findViewById(ViewIds.tvRequestedBy))


        (view?.findViewById(ViewIds.tvProductName) as TextView?)?.text =  item?.product?.name ?: ""
        ThemeStyler.applyStandardTextLight(view?.findViewById(ViewIds.tvProductName))

        (view?.findViewById(ViewIds.tvRequestedOn) as TextView?)?.text = "${context?.getString(R.string.galderex_requestedon)}: ${DateUtils.formatIsoAsMediumDateUtc(item.dateRequested)}"
        ThemeStyler.applyStandardTextLight(view?.findViewById(ViewIds.tvRequestedOn))



        (view?.findViewById(ViewIds.tvFulfilledOn) as TextView?)?.text = "${context?.getString(R.string.galderex_fulfilledon)}: ${DateUtils.formatIsoAsMediumDateUtc(item.dateFulfilled)}"
        ThemeStyler.applyStandardTextLight(view?.findViewById(ViewIds.tvFulfilledOn))

        // The fulfilled-on text is set for every order, but only fulfilled ones show it; GONE also
        // frees its space in the row.
        view?.findViewById<TextView?>(ViewIds.tvFulfilledOn)
            ?.visibility = if(item.isFulfilled()) View.VISIBLE else View.GONE

        return view
    }

}
