/*
 * Shows a strip or grid of card thumbnails. setItems replaces the backing list and redraws,
 * onCreateViewHolder inflates each cell, and onBindViewHolder loads the card's thumbnail through
 * ImageCache. Each cell's tag marks which card it currently shows, so a late image load for a
 * recycled cell is dropped. Clicks are wired only after the image arrives, and they go to one
 * listener held in the companion object, which every instance shares.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType

class ScrollAdapter constructor(private var context: Context, val spanCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: ArrayList<CardItemObject> = ArrayList()

    class CardViewHolder(view: View, private var spanCount: Int) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.image_item_scroll) as ImageView
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder.
        val holder = holder1 as ScrollAdapter.CardViewHolder
        val cardItem: CardItemObject
        try {
            // An index outside the list leaves the cell unbound, keeping whatever it showed
            // before.
            cardItem = items[position]
        } catch (ex: Exception) {
            return
        }

        // Clearing the old listener stops a recycled cell from opening its previous card before
        // the new image loads.
        if (holder.imageView.hasOnClickListeners()) {
            holder.imageView.setOnClickListener(null)
        }
        // Tagging before the async load lets the callback see that the cell was rebound to another
        // card in the meantime.
        holder.imageView.tag = cardItem
        cardItem.thumbImageUrl.let { ImageCache.loadImage(cardItem.itemKey, it, ImageCachedType.OPTIMISM_THUMB) {
            if (holder.imageView.tag !== cardItem) return@loadImage
            holder.imageView.setImageDrawable(it)
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The click reports the position captured at bind time, together with this adapter's
            // spanCount.
            holder.imageView.setOnClickListener { view -> itemClickListener?.onItemClick(cardItem, position, view, spanCount) }
        } }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.card_item_scroll, parent, false)
        return CardViewHolder(cellLayout, spanCount)
    }

    fun setItems(arr: ArrayList<CardItemObject>) {
        items.clear()
        if (arr.isNotEmpty())
            items.addAll(arr)
        this.notifyDataSetChanged()
    }

    interface ScrollItemListener {
        fun onItemClick(optimismItem: Any, position: Int, view: View, spanCount: Int)
    }

    companion object {
        // item activity listener
        private var itemClickListener: ScrollItemListener? = null
    }

    fun setOnItemClickListener(itemClickListener: ScrollItemListener) {
        // This replaces the listener for every ScrollAdapter, since the field is shared.
        ScrollAdapter.itemClickListener = itemClickListener
    }
}
