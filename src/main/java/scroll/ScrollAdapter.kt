/*
 * Shows card thumbnails in a RecyclerView and reports taps to a listener. setItems copies the
 * given cards and redraws every row. Each bind clears the image, tags the view with the card's key
 * and asks ImageCache for the thumbnail. A tap passes the card, its position, the view and the
 * fixed clickType to the listener.
 */
package scroll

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

/**
 * Horizontal strip of optimism thumbnails on the share tab; a tap hands the card to the listener
 * with the click type the adapter was built with.
 */
class ScrollAdapter(private val context: Context, private val clickType: Int) :
    RecyclerView.Adapter<ScrollAdapter.CardViewHolder>() {

    interface ScrollItemListener {
        fun onOptimismItemClick(o: Any?, position: Int, itemView: View, clickType: Int)
    }

    class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_item_scroll)
    }

    private val items = ArrayList<CardItemObject>()
    private var listener: ScrollItemListener? = null

    fun setListener(listener: ScrollItemListener) {
        this.listener = listener
    }

    fun setItems(newItems: ArrayList<CardItemObject>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(LayoutInflater.from(context).inflate(R.layout.card_item_scroll, parent, false))

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = items[position]
        // Cleared first so that a recycled row does not show the previous card's thumbnail while
        // the new one loads.
        holder.imageView.setImageDrawable(null)
        holder.imageView.tag = card.itemKey
        ImageCache.loadImage(card.itemKey, card.thumbImageUrl, ImageCachedType.OPTIMISM_THUMB) {
            // The load can finish after the view has been rebound to another card, so an image is
            // applied only while the tag still holds this card's key; two cards sharing one key
            // would both pass this check.
            if (holder.imageView.tag == card.itemKey) holder.imageView.setImageDrawable(it)
        }
        holder.imageView.setOnClickListener { view -> listener?.onOptimismItemClick(card, position, view, clickType) }
    }
}
