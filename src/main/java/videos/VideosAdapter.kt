/*
 * Binds videos to rows and turns row events into Callback calls. setVideos clears and refills the
 * very ArrayList passed to the constructor, so the caller's list changes too. Taps, long presses
 * and info clicks are reported only for a valid adapter position. DragSelectAdapter's setSelected
 * becomes a tap only when the picked state would change. Picked rows in a selectable list show a
 * checkmark and the theme background instead of the info button.
 */
package videos

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.models.selection.DragSelectAdapter

/**
 * Rows of the videos screen: thumbnail, name, description and a button that opens the video. When
 * the list is selectable a long press starts a drag selection and picked rows show a checkmark;
 * the rows a drag covers are reported to the callback like taps.
 */
class VideosAdapter(
    private val context: Context,
    private val videos: ArrayList<Video>,
    private var selectable: Boolean
) : RecyclerView.Adapter<VideosAdapter.VideoViewHolder>(), DragSelectAdapter {

    interface Callback {
        fun onItemClick(index: Int)
        fun onItemLongClick(position: Int, v: View)
        fun onDragSelectStart(position: Int)
        fun onItemShareClick(position: Int, v: View)
    }

    /**
     * Null until setCallback is called; while it is null, every event is dropped without effect.
     */
    private var callback: Callback? = null

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val background: View = view.findViewById(R.id.background)
        val thumbnail: ImageView = view.findViewById(R.id.videoImage)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val infoButton: ImageView = view.findViewById(R.id.btnInfo)
        val checkmark: ImageView = view.findViewById(R.id.icon_checkmark)

        init {
            ThemeStyler.applyStandardTextMedium(title)
            ThemeStyler.applyStandardTextLight(description)

            view.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) while a row is being removed or before the
                // next layout after notifyDataSetChanged; the range check drops such taps.
                if (adapterPosition in 0 until itemCount) callback?.onItemClick(adapterPosition)
            }
            view.setOnLongClickListener { v ->
                val position = adapterPosition
                // Returning false leaves the long press unconsumed when the row has no valid
                // position.
                if (position !in 0 until itemCount) return@setOnLongClickListener false
                if (selectable) callback?.onDragSelectStart(position) else callback?.onItemLongClick(position, v)
                true
            }
            infoButton.setOnClickListener { v ->
                if (adapterPosition in 0 until itemCount) callback?.onItemShareClick(adapterPosition, v)
            }
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        // Every row is rebound because the checkmark, the info button and the background all
        // depend on selectable.
        notifyDataSetChanged()
    }

    fun setVideos(videos: List<Video>) {
        this.videos.clear()
        this.videos.addAll(videos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = videos.size

    /**
     * Refuses out-of-range indexes, and every index while selection is off, so a drag over empty
     * space or over a non-selectable list picks nothing.
     */
    override fun isIndexSelectable(index: Int): Boolean = selectable && index in 0 until videos.size

    /** The picked state lives in the view model, so a change is passed on as a tap on the row. */
    override fun setSelected(index: Int, selected: Boolean) {
        val video = videos.getOrNull(index) ?: return
        // Nothing is sent when the video is already in the wanted state, so a drag passing the
        // same row twice with the same state reports it only once.
        if (video.isSelected != selected) callback?.onItemClick(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
        VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_video, parent, false))

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videos[position]
        holder.title.text = video.name ?: ""
        holder.description.text = video.description ?: ""

        // Cleared first so that a recycled row does not show the previous video's image while the
        // new one loads.
        holder.thumbnail.setImageDrawable(null)
        if (video.thumbImageUrl.isNullOrEmpty()) {
            // Every video without a thumbnail URL shares one placeholder image, cached under a
            // fixed key in the theme category.
            ImageCache.loadImage("image_placeholder_video", ThemeManager2.images.placeholderVideo, ImageCachedType.APPTHEME) {
                holder.thumbnail.setImageDrawable(it)
            }
        } else {
            ImageCache.loadImage(video.videoKey, video.thumbImageUrl, ImageCachedType.VIDEO) {
                holder.thumbnail.setImageDrawable(it)
            }
        }

        // isSelected counts only in a selectable list, so turning selection off hides the
        // checkmarks without clearing the flags.
        val picked = selectable && video.isSelected
        holder.checkmark.visibility = if (picked) View.VISIBLE else View.GONE
        holder.infoButton.visibility = if (picked) View.GONE else View.VISIBLE
        if (picked) {
            // The theme colour is a string parsed on every bind; Color.parseColor throws for a
            // value it cannot read.
            holder.background.setBackgroundColor(Color.parseColor(ThemeManager2.colors.background))
        } else {
            holder.background.setBackgroundColor(Color.WHITE)
        }
    }
}
