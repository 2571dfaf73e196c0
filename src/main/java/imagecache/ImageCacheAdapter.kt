/*
 * Backs a swipeable list of cached images for ImageCacheActivity. generateView inflates
 * list_item_image_cache, and fillValues binds each row: it gathers the row's views into an
 * ItemHolder, resets the swipe layout, writes the identifier and last-access date, loads the image
 * through ImageCache with a callback, and shows a checkmark or an arrow from the selection state.
 * Selection is kept in a SparseBooleanArray keyed by row position. setItemSelected and
 * toggleSelection change it and then refresh, while clearSelection and setSwipeEnabled only change
 * state that the next bind reads. Taps on the row surface and on the delete button go to the
 * registered ItemClickListener with the row position.
 */
package imagecache

import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCached
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.activities.ImageCache.ImageCacheActivity
import com.daimajia.swipe.adapters.BaseSwipeAdapter
import java.util.ArrayList

internal class ImageCacheAdapter(
    private val activity: ImageCacheActivity,
    private var items: ArrayList<ImageCached>

) : BaseSwipeAdapter() {


    /**
     * Holds only the positions that are currently selected; deselected entries are removed rather
     * than stored as false.
     */
    private var selectedPositions: SparseBooleanArray? = SparseBooleanArray()
    private var clickListener: ItemClickListener? = null
    private var swipeEnabled: Boolean = true

    /**
     * Receives row positions, not item ids, for row taps and delete taps.
     */
    interface ItemClickListener {
        fun onItemClicked(position: Int)
        fun onDeleteClicked(position: Int)
    }

    inner class ItemHolder {
        var cacheImage: ImageView? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
        var deleteButton: TextView? = null

        var arrowImage: ImageView? = null
        var checkmarkImage: ImageView? = null

        var swipeLayout: SwipeLayout? = null

    }

    /**
     * Creates a fresh holder on every bind; this code does not store the holder on the view, so
     * each bind repeats the lookups.
     */
    private fun findHolder(v: View): ItemHolder {
        val holder = ItemHolder()

        with(holder) {
            cacheImage = v.findViewById(R.id.imageCache) as ImageView
            titleView = v.findViewById(R.id.imageCacheTitle) as TextView
            descriptionView =
                v.findViewById(R.id.imageCacheDescription) as TextView
            deleteButton = v.findViewById(R.id.btnDelete) as TextView
            arrowImage = v.findViewById(R.id.arrowImage) as ImageView
            checkmarkImage = v.findViewById(R.id.icon_checkmark) as ImageView
            swipeLayout = v.findViewById(R.id.swipe) as SwipeLayout
        }

        return holder
    }

    // Id of the swipe layout inside each row
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    // Fills a row view with the item at the given position
    override fun fillValues(position: Int, convertView: View) {
        val holder = findHolder(convertView)

        val item = items[position]

        with(holder) {
            with(swipeLayout) {
                // Closes any swipe left open on a recycled row before reconfiguring it.
                this?.close()
                this?.setShowMode(SwipeLayout.ShowMode.PullOut)
                this?.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.bottom))
                this?.isLeftSwipeEnabled = false
            }
        }

        item.identifier?.let { identifier -> with(holder.titleView) { this?.text = identifier } }
        item.dateLastAccessed?.let { date -> with(holder.descriptionView) { this?.text = date.toString() } }

        // Clears the old picture first, so a recycled row shows nothing until the load callback
        // sets the new drawable.
        with(holder.cacheImage) { this?.setImageDrawable(null) }

        // item.type is used as an ordinal into ImageCachedType.values(), so it must lie between
        // zero and the number of constants minus one.
        ImageCache.loadImage(
            uniqueIdentifier = item.identifier,
            url = item.url,
            type = ImageCachedType.values()[item.type]
        ) { drawable ->
            with(holder.cacheImage) { this?.setImageDrawable(drawable) }
        }

        // Set arrow, checkmark
        val selected = selectedPositions?.get(position)
        // SparseBooleanArray.get yields false for absent positions, so unselected rows show the
        // arrow; after setItemSelected(2, true), row 2 shows the checkmark instead.
        if (selected != null) {
            if (selected) {
                with(holder.arrowImage) { this?.visibility = View.GONE }
                with(holder.checkmarkImage) { this?.visibility = View.VISIBLE }
            } else {
                with(holder.arrowImage) { this?.visibility = View.VISIBLE }
                with(holder.checkmarkImage) { this?.visibility = View.GONE }
            }
        }

        // Read at bind time, so a setSwipeEnabled change appears only once the rows are rebound.
        with(holder.swipeLayout) { this?.isSwipeEnabled = swipeEnabled }

        // Set listener
        with(holder.swipeLayout) {
            this?.surfaceView?.setOnClickListener {
                clickListener?.onItemClicked(position)
            }
        }

        with(holder.deleteButton) {
            this?.setOnClickListener {
                clickListener?.onDeleteClicked(position)
            }
        }
    }

    // Inflates a new row view
    override fun generateView(position: Int, group: ViewGroup?): View {
        val v = activity.layoutInflater.inflate(
            R.layout.list_item_image_cache,
            null
        )
        return v
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Does not refresh the list; rows keep their marks until the next rebind.
     */
    fun clearSelection() {
        selectedPositions!!.clear()
    }

    /**
     * Storing true and deleting on false keeps the array limited to selected positions; every row
     * is then rebound.
     */
    fun setItemSelected(position: Int, selected: Boolean) {

        if (selected) {
            selectedPositions!!.put(position, selected)
        } else {
            selectedPositions!!.delete(position)
        }

        notifyDataSetChanged()
    }

    fun toggleSelection(position: Int) {
        // An absent position reads as false, so toggling position 4 while it is unselected selects
        // it, and a second toggle removes it.
        setItemSelected(position, !selectedPositions!![position])
    }

    fun setSwipeEnabled(isSwipe: Boolean) {
        swipeEnabled = isSwipe
    }

    fun setClickListener(itemClickListener: ItemClickListener) {
        this.clickListener = itemClickListener
    }
}
