/*
 * Shows badge collections as rows, each with a title and its own horizontal list of badges. Each
 * bind builds a new BadgeAdapter over that collection's badges and passes it the same listener. As
 * a result, taps in every nested row reach one callback.
 */
package badges

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.BadgeCollection

class BadgeCollectionAdapter(
    private val context: Context?,
    private val collections: ArrayList<BadgeCollection>,
    private val listener: BadgeClickListener
) : RecyclerView.Adapter<BadgeCollectionAdapter.CollectionViewHolder>() {

    override fun getItemCount(): Int = collections.size

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        holder.bindCollection(position, listener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CollectionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.component_badge_collection, parent, false)
        return CollectionViewHolder(view)
    }

    inner class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * A new adapter and layout manager are set on each bind, so a recycled row throws away its
         * previous nested list instead of reusing it.
         */
        fun bindCollection(position: Int, listener: BadgeClickListener) {
            val collection = collections[position]

            itemView.findViewById<TextView>(ViewIds.collectionName)?.text = collection.name.orEmpty()
            ThemeStyler.applyStandardTextMedium(itemView.findViewById(ViewIds.collectionName))

            // The nested adapter receives collectionBadges by reference, so its replaceBadges
            // would rewrite the collection's own list.
            val adapter = BadgeAdapter(itemView.context, collection.collectionBadges, listener)
            // The layout is horizontal and not reversed, so badges run left to right in list
            // order.
            itemView.findViewById<RecyclerView>(ViewIds.collectionBadgesList)?.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(ViewIds.collectionBadgesList)?.adapter = adapter
        }
    }
}
