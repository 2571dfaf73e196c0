/*
 * Shows card thumbnails in a RecyclerView and hands a tapped card to a listener for sharing.
 * setItems replaces the cards and redraws every row. Each bind clears the old image, sets the
 * card's description as the accessibility text, tags the view with the card object itself and
 * loads the thumbnail from ImageCache. A tap passes the card, its position, the view and the fixed
 * actionType.
 */
package scrollcards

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
 * Horizontal strip of card thumbnails; a tap hands the card to the listener to share it, with the
 * action type the adapter was built with.
 */
class ScrollAdapter(private val context: Context, private val actionType: Int) :
    RecyclerView.Adapter<ScrollAdapter.CardViewHolder>() {

    interface ScrollItemListener {
        fun onCardShare(item: Any?, position: Int, view: View, actionType: Int)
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
        holder.imageView.setImageDrawable(null)
        holder.imageView.contentDescription = card.description
        // The card object, not its key, is the tag, so the identity check below rejects a late
        // image even when another card has the same key.
        holder.imageView.tag = card
        ImageCache.loadImage(card.itemKey, card.thumbImageUrl, ImageCachedType.OPTIMISM_THUMB) {
            if (holder.imageView.tag === card) {
                holder.imageView.setImageDrawable(it)
                // The scale type changes only when a matching image is applied, so a row whose
                // load never matches keeps the scale type from its layout.
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
        holder.imageView.setOnClickListener { view -> listener?.onCardShare(card, position, view, actionType) }
    }
}
