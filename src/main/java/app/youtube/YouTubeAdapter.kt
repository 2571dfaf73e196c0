package app.youtube

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import com.dornera.mainSDK.ui.activities.Youtube.YouTubeActivity
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView

import app.core.ThemeStyler

/**
 * YouTubeAdapter
 *
 * Adapter for displaying YouTube videos in a ListView with swipe actions
 * Supports:
 *   - Info button click (view video)
 *   - Delete button click (delete video)
 */
class YouTubeAdapter(
    private val activity: YouTubeActivity,
    private val listView: RefreshSwipeListView,
    private val videos: ArrayList<YouTubeVideo>
) : BaseAdapter() {

    /**
     * Keyed by position. Unset positions read as not selected.
     */
    private val selection = SparseBooleanArray()
    private var itemListener: ItemActionListener? = null

    // Front layout of the most recently bound row
    private var selectedLayout: LinearLayout? = null

    /**
     * Callback interface for item actions
     */
    interface ItemActionListener {
        fun onDeleteClick(position: Int, view: View)
        fun onInfoClick(position: Int, view: View)
    }

    /**
     * Sets the action listener
     */
    fun setOnItemListener(listener: ItemActionListener) {
        this.itemListener = listener
    }

    /**
     * Updates the videos list
     */
    fun updateVideos(newVideos: ArrayList<YouTubeVideo>) {
        // Passing this same list instance would clear it before copying, leaving it empty.
        videos.clear()
        videos.addAll(newVideos)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return videos.size
    }

    override fun getItem(position: Int): Any {
        return videos[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they shift after a deletion.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = activity.getSystemService(
            android.content.Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        // Inflate view if needed
        val view = convertView ?: inflater.inflate(
            R.layout.list_item_youtube_swipe_delete,
            null
        )

        // Bind data to view
        val video = videos[position]

        val title = view.findViewById<TextView>(R.id.title)
        val description = view.findViewById<TextView>(R.id.description)
        val openIcon = view.findViewById<ImageView>(R.id.btnInfo)
        val deleteButton = view.findViewById<Button>(R.id.btnDelete)

        title.text = video.name
        description.text = video.description
        openIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_info))

        // Set click listeners
        openIcon.setOnClickListener {
            dispatchInfoClick(position, it)
        }

        deleteButton.setOnClickListener {
            dispatchDeleteClick(position, it)
        }

        // Handle selection state
        val isSelected = selection.get(position, false)
        selectedLayout = view.findViewById(R.id.front)
        selectedLayout!!.isSelected = isSelected

        // Apply theme styling
        ThemeStyler.setFitCenterScale(openIcon)

        return view
    }

    /**
     * Dispatches info button click
     */
    private fun dispatchInfoClick(position: Int, view: View) {
        // setOnItemListener must be called before any click, or this throws.
        itemListener!!.onInfoClick(position, view)
    }

    /**
     * Dispatches delete button click
     */
    private fun dispatchDeleteClick(position: Int, view: View) {
        // The position is the one captured at the last bind of this row.
        itemListener!!.onDeleteClick(position, view)
    }
}
