/*
 * Shows campaign videos as RecyclerView rows, binding title, description and thumbnail from each
 * Video and drawing the selected look when selection mode is on. The adapter keeps the caller's
 * ArrayList, and setVideos refills that same list in place. Taps on a row, its info button and its
 * playlist button go by position to a VideoActionListener set through setClickListener. The
 * adapter never changes selection itself; it only renders Video.isSelected.
 */
package app.campaign

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.models.selection.DragSelectAdapter
import com.dornera.mainSDK.data.models.sharable.Video

class CampaignVideoAdapter(private val context: Context, private val videos: ArrayList<Video>, private var selectionMode: Boolean) :
        RecyclerView.Adapter<CampaignVideoAdapter.VideoViewHolder>(), DragSelectAdapter {

    /**
     * Row taps dereference this with !!, so setClickListener must be called before any row is
     * tapped; the other handlers skip the call while it is null.
     */
    private var clickListener: VideoActionListener? = null

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val root: View = view
        private val dragHandle: ImageView = view.findViewById(R.id.dragDropIcon)
        val thumbnail: ImageView = view.findViewById(R.id.videoImage)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val infoButton: ImageView = view.findViewById(R.id.btnInfo)
        val background: RelativeLayout = view.findViewById(R.id.background)
        val checkmark: ImageView = view.findViewById(R.id.icon_checkmark)
        private val playlistButton: Button = view.findViewById(R.id.playlistButton)

        init {
            ThemeStyler.applyStandardTextMedium(title)
            ThemeStyler.applyStandardTextLight(description)

            playlistButton.setOnClickListener { clickListener?.onPlaylistClicked(adapterPosition, it) }

            infoButton.setOnClickListener {
                // adapterPosition is RecyclerView.NO_POSITION (-1) while a row is being removed or
                // before layout; the range check drops such taps.
                val pos = adapterPosition
                if (pos in 0 until itemCount) {
                    clickListener?.onInfoClicked(pos, it)
                }
            }
            root.setOnClickListener { clickListener!!.onItemClicked(adapterPosition) }
            // The listener hears long presses only in selection mode, and returning selectionMode
            // consumes the press only then.
            root.setOnLongClickListener {
                if (selectionMode) (clickListener?.onItemLongClicked(adapterPosition))
                selectionMode
            }
        }
    }

    fun setClickListener(clickListener: VideoActionListener) {
        this.clickListener = clickListener
    }

    /**
     * Rebinds every row because onBindViewHolder picks the checkmark, info button and background
     * from this flag.
     */
    fun setSelectionMode(mode: Boolean) {
        selectionMode = mode
        notifyDataSetChanged()
    }

    /**
     * Refills the constructor's list rather than replacing it, so holders of that list see the new
     * contents too.
     */
    fun setVideos(vids: List<Video>) {
        videos.clear()
        videos.addAll(vids)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = videos.size

    /**
     * Every row can be drag-selected; setSelected records nothing, and rows show Video.isSelected
     * when rebound.
     */
    override fun isIndexSelectable(index: Int) = true

    override fun setSelected(index: Int, selected: Boolean) {}

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videos[position]
        holder.title.text = video.name.toString()
        holder.description.text = video.description.toString()
        holder.infoButton.setImageDrawable(context.getDrawable(R.drawable.icon_info))
        ThemeStyler.setFitCenterScale(holder.infoButton)

        // A null or empty URL loads the theme's video placeholder under a fixed key; otherwise the
        // thumbnail is cached under the video's key. Both set the drawable in a callback on the
        // holder.
        if (video.thumbImageUrl.isNullOrEmpty()) {
            ImageCache.loadImage(
                "image_placeholder_video",
                ThemeManager2.images.placeholderVideo,
                ImageCachedType.APPTHEME
            ) {
                holder.thumbnail.setImageDrawable(it)
            }
        } else {
            ImageCache.loadImage(
                video.videoKey,
                video.thumbImageUrl,
                ImageCachedType.VIDEO
            ) {
                holder.thumbnail.setImageDrawable(it)
            }
        }

        // Selected rows in selection mode swap the info button for the checkmark and use the
        // theme background colour; every other row shows the info button on white.
        run {
            if (selectionMode && video.isSelected) {
                holder.infoButton.visibility = View.GONE
                holder.checkmark.visibility = View.VISIBLE
                holder.background.setBackgroundColor(Color.parseColor(ThemeManager2.colors.background))
            } else {
                holder.infoButton.visibility = View.VISIBLE
                holder.checkmark.visibility = View.GONE
                holder.background.setBackgroundColor(Color.WHITE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
            VideoViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_campaign_video, parent, false)
            )

    interface VideoActionListener {
        fun onInfoClicked(index: Int, view: View)
        fun onItemClicked(index: Int)
        fun onPlaylistClicked(index: Int, view: View)
        fun onItemLongClicked(index: Int)
    }
}
