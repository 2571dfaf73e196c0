/*
 * Shows rows of optimism thumbnails in a RecyclerView. Each row's type picks both the layout and
 * the view holder. Every image slot in a row is bound to one Optimism: the slot shows its
 * selection state, is tagged with the item's key and starts an asynchronous thumbnail load.
 * Tapping a slot flips that Optimism's isSelected flag, redraws the whole list and reports the
 * object to the listener. The adapter clears and refills the list it was given, so the caller's
 * list and the adapter's list are the same object.
 */
package app.optimism

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.jeunesseglobal.JMobile.R
import app.core.ImageCache
import app.ids.ViewIds
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.OptimismItem
import com.dornera.mainSDK.data.models.sharable.OptimismType
import com.dornera.mainSDK.ui.components.SquaredImageView

class OptimismAdapter(private val optimisms: MutableList<OptimismItem>,
                      private val clickListener: OnOptimismClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder and used only for inflating; as a lateinit it
     * throws if read before the first holder is created.
     */
    private lateinit var context: Context

    /**
     * The enum's integer value is the view type, so onCreateViewHolder and onBindViewHolder both
     * branch by comparing against the OptimismType values.
     */
    override fun getItemViewType(position: Int) = optimisms[position].type.value

    override fun getItemCount() = optimisms.size

    fun replaceItems(optimismItems: MutableList<OptimismItem>) {
        optimisms.clear()
        optimisms.addAll(optimismItems)
        // Every visible row is rebound, because no per-item change is reported.
        notifyDataSetChanged()
    }

    /**
     * The flag lives on the shared Optimism object, so it survives recycling and rebinding. The
     * whole list is redrawn so that the alpha and overlay match the new state. The listener is
     * called last and so sees the updated flag.
     */
    private fun toggleSelection(optimism: Optimism) {
        optimism.isSelected = !optimism.isSelected
        notifyDataSetChanged()
        clickListener.onOptimismClick(optimism)
    }

    private fun bindOptimism(view: View, optimism: Optimism, onClick: (Optimism) -> Unit) {
        // A selected item is drawn at alpha 0.5 with its overlay visible, and an unselected one at
        // 1.0 with the overlay gone. These lookups are nullable, so a slot without one of these
        // children just skips that step.
        view.findViewById<SquaredImageView?>(ViewIds.optimismImage)?.run { alpha = if (optimism.isSelected) 0.5f else 1.0f }
        view.findViewById<RelativeLayout?>(ViewIds.selectedOverlay)?.run { visibility = if (optimism.isSelected) View.VISIBLE else View.GONE }
        // The view is tagged with the item it shows, so a slow load for an item that was rebound
        // meanwhile is dropped by the callback.
        view.tag = optimism.optimismKey
        // The load is keyed by optimismKey. ThumbnailCallback gets the same key, so it can compare
        // that key against the tag set above.
        ImageCache.loadImage(
            optimism.optimismKey,
            optimism.imageLinkThumbnail,
            ImageCachedType.OPTIMISM_THUMB,
            ThumbnailCallback(view, optimism.optimismKey)
        )
        // Only the image child is clickable. Each bind replaces the previous listener, so a
        // recycled view acts on the item it currently shows.
        view.findViewById<SquaredImageView?>(ViewIds.optimismImage)?.run { setOnClickListener { onClick(optimism) } }
    }

    /**
     * Types 1–5 each get their own layout and holder. Any other value falls through to the type-5
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (viewType == OptimismType.TYPE_1.value) {
            // The layout is inflated with no parent, so the layout_ attributes on the XML root are
            // not resolved against the RecyclerView.
            val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_1, null, false)
            return Type1ViewHolder(root)
        } else if (viewType == OptimismType.TYPE_2.value) {
            val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_2, null, false)
            return Type2ViewHolder(root)
        } else if (viewType == OptimismType.TYPE_3.value) {
            val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_3, null, false)
            return Type3ViewHolder(root)
        } else if (viewType == OptimismType.TYPE_4.value) {
            val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_4, null, false)
            return Type4ViewHolder(root)
        } else if (viewType == OptimismType.TYPE_5.value) {
            val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_5, null, false)
            return Type5ViewHolder(root)
        }
        val root = LayoutInflater.from(context).inflate(R.layout.list_item_optimism_type_5, null, false)
        return Type5ViewHolder(root)
    }

    /**
     * Each type expects a fixed slot count in arrayOptimisms: five for types 1–3, two for type 4
     * and four for type 5. A shorter array throws IndexOutOfBoundsException, and extra entries are
     * ignored. A type outside 1–5 binds nothing.
     */
    override fun onBindViewHolder(parentHolder: RecyclerView.ViewHolder, position: Int) {
        val item = optimisms[position]

        if (item.type.value == OptimismType.TYPE_1.value) {
            // This cast holds because getItemViewType and onCreateViewHolder key on the same type
            // value. A holder created for a different type would throw ClassCastException here.
            val holder = parentHolder as Type1ViewHolder
            val optimism1 = item.arrayOptimisms[0]
            val optimism2 = item.arrayOptimisms[1]
            val optimism3 = item.arrayOptimisms[2]
            val optimism4 = item.arrayOptimisms[3]
            val optimism5 = item.arrayOptimisms[4]

            // Each lambda captures its own Optimism, so tapping slot 3 toggles only the third
            // entry.
            bindOptimism(holder.image1, optimism1) { toggleSelection(optimism1) }
            bindOptimism(holder.image2, optimism2) { toggleSelection(optimism2) }
            bindOptimism(holder.image3, optimism3) { toggleSelection(optimism3) }
            bindOptimism(holder.image4, optimism4) { toggleSelection(optimism4) }
            bindOptimism(holder.image5, optimism5) { toggleSelection(optimism5) }

        } else if (item.type.value == OptimismType.TYPE_2.value) {
            val holder = parentHolder as Type2ViewHolder
            val optimism1 = item.arrayOptimisms[0]
            val optimism2 = item.arrayOptimisms[1]
            val optimism3 = item.arrayOptimisms[2]
            val optimism4 = item.arrayOptimisms[3]
            val optimism5 = item.arrayOptimisms[4]

            bindOptimism(holder.image1, optimism1) { toggleSelection(optimism1) }
            bindOptimism(holder.image2, optimism2) { toggleSelection(optimism2) }
            bindOptimism(holder.image3, optimism3) { toggleSelection(optimism3) }
            bindOptimism(holder.image4, optimism4) { toggleSelection(optimism4) }
            bindOptimism(holder.image5, optimism5) { toggleSelection(optimism5) }

        } else if (item.type.value == OptimismType.TYPE_3.value) {
            val holder = parentHolder as Type3ViewHolder
            val optimism1 = item.arrayOptimisms[0]
            val optimism2 = item.arrayOptimisms[1]
            val optimism3 = item.arrayOptimisms[2]
            val optimism4 = item.arrayOptimisms[3]
            val optimism5 = item.arrayOptimisms[4]

            bindOptimism(holder.image1, optimism1) { toggleSelection(optimism1) }
            bindOptimism(holder.image2, optimism2) { toggleSelection(optimism2) }
            bindOptimism(holder.image3, optimism3) { toggleSelection(optimism3) }
            bindOptimism(holder.image4, optimism4) { toggleSelection(optimism4) }
            bindOptimism(holder.image5, optimism5) { toggleSelection(optimism5) }

        } else if (item.type.value == OptimismType.TYPE_4.value) {
            // Type 4 rows show only two slots.
            val holder = parentHolder as Type4ViewHolder
            val optimism1 = item.arrayOptimisms[0]
            val optimism2 = item.arrayOptimisms[1]

            bindOptimism(holder.image1, optimism1) { toggleSelection(optimism1) }
            bindOptimism(holder.image2, optimism2) { toggleSelection(optimism2) }

        } else if (item.type.value == OptimismType.TYPE_5.value) {
            // Type 5 rows show four slots.
            val holder = parentHolder as Type5ViewHolder
            val optimism1 = item.arrayOptimisms[0]
            val optimism2 = item.arrayOptimisms[1]
            val optimism3 = item.arrayOptimisms[2]
            val optimism4 = item.arrayOptimisms[3]

            bindOptimism(holder.image1, optimism1) { toggleSelection(optimism1) }
            bindOptimism(holder.image2, optimism2) { toggleSelection(optimism2) }
            bindOptimism(holder.image3, optimism3) { toggleSelection(optimism3) }
            bindOptimism(holder.image4, optimism4) { toggleSelection(optimism4) }
        }
    }

    /**
     * Each slot is looked up once, when the holder is built. The properties are non-null View, so
     * a layout that lacks one of these ids fails at construction rather than at bind time.
     */
    class Type1ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image1: View = itemView.findViewById(ViewIds.image1Type1)
        val image2: View = itemView.findViewById(ViewIds.image2Type1)
        val image3: View = itemView.findViewById(ViewIds.image3Type1)
        val image4: View = itemView.findViewById(ViewIds.image4Type1)
        val image5: View = itemView.findViewById(ViewIds.image5Type1)
    }

    class Type2ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image1: View = itemView.findViewById(ViewIds.image1Type2)
        val image2: View = itemView.findViewById(ViewIds.image2Type2)
        val image3: View = itemView.findViewById(ViewIds.image3Type2)
        val image4: View = itemView.findViewById(ViewIds.image4Type2)
        val image5: View = itemView.findViewById(ViewIds.image5Type2)
    }

    class Type3ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image1: View = itemView.findViewById(ViewIds.image1Type3)
        val image2: View = itemView.findViewById(ViewIds.image2Type3)
        val image3: View = itemView.findViewById(ViewIds.image3Type3)
        val image4: View = itemView.findViewById(ViewIds.image4Type3)
        val image5: View = itemView.findViewById(ViewIds.image5Type3)
    }

    class Type4ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image1: View = itemView.findViewById(ViewIds.image1Type4)
        val image2: View = itemView.findViewById(ViewIds.image2Type4)
    }

    class Type5ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image1: View = itemView.findViewById(ViewIds.image1Type5)
        val image2: View = itemView.findViewById(ViewIds.image2Type5)
        val image3: View = itemView.findViewById(ViewIds.image3Type5)
        val image4: View = itemView.findViewById(ViewIds.image4Type5)
    }

    /**
     * The object passed is the one whose isSelected was just flipped. The adapter always passes a
     * non-null value.
     */
    interface OnOptimismClickListener {
        fun onOptimismClick(optimism: Optimism?)
    }

}
