/*
 * A RecyclerView adapter that shows playlist videos as rows with a title, description, thumbnail,
 * remove button, drag handle and info icon. Taps on the remove button and info icon go to a
 * VideoActionListener with the row's current adapter position. The owner reorders rows with
 * moveVideo or replaces them with replaceVideos. Both change the shared videos list in place and
 * notify the RecyclerView.
 */
package app.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeManager2
import app.core.ImageCache
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.Video
import java.util.Collections

class VideoAdapter(
    private val context: Context,
    val videos: ArrayList<Video>,
    private val listener: VideoActionListener
) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    /**
     * Callbacks receive the row's adapter position at tap time, not the Video itself.
     */
    interface VideoActionListener {
        fun onInfoClick(position: Int)
        fun onRemoveClick(position: Int)
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val root: View
            get() = itemView

        /**
         * An unavailable video still gets its title, description, remove button and drag handle.
         * Its thumbnail is gone and its info icon is invisible but still takes up space.
         */
        fun bindVideo(position: Int, listener: VideoActionListener) {
            val video = videos[position]
            val mgr = ThemeManager2

            itemView.findViewById<TextView>(ViewIds.titleId)
                ?.text = video.name ?: ""
            ThemeStyler.applyStandardTextMedium(itemView.findViewById<TextView>(ViewIds.titleId))

            itemView.findViewById<TextView>(ViewIds.descriptionId)
                ?.text = video.description ?: ""
            ThemeStyler.applyStandardTextLight(itemView.findViewById<TextView>(ViewIds.descriptionId))

            // Thumbnail image
            val videoImageKey =
                if (video.thumbImageUrl.isNullOrEmpty()) "image_placeholder_video" else video.videoKey
            // Without a thumbnail URL the row uses the theme placeholder under a fixed cache key;
            // otherwise the video key is the cache key for its thumbnail.
            val videoImageUrl =
                if (video.thumbImageUrl.isNullOrEmpty()) mgr.images.placeholderVideo else video.thumbImageUrl
            val videoImageType =
                if (video.thumbImageUrl.isNullOrEmpty()) ImageCachedType.APPTHEME else ImageCachedType.VIDEO

            // The drawable arrives in a callback, and the ImageView is looked up again inside it
            // rather than captured here.
            ImageCache.loadImage(
                videoImageKey,
                videoImageUrl,
                videoImageType
            ) { drawable ->
                this.root.findViewById<ImageView>(ViewIds.thumbnailId)?.setImageDrawable(drawable)
            }

            // Thumbnail only for available videos
            itemView.findViewById<ImageView>(ViewIds.thumbnailId)
                ?.visibility = if (video.isAvailable) View.VISIBLE else View.GONE

            // Remove button (ignore available check)
            val removeButton = itemView.findViewById<Button>(ViewIds.actionButtonId)
            removeButton?.visibility = View.VISIBLE
            // The position is read when the click happens, so a move or removal without
            // rebinding still reports the current index.
            removeButton?.setOnClickListener {
                val currentPosition = adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    listener.onRemoveClick(currentPosition)
                }
            }

            ThemeStyler.applyLinkButtonTheme(removeButton)

            // Drag handle icon(ignore available check)
            itemView.findViewById<ImageView>(ViewIds.dragHandleId)
                ?.visibility = View.VISIBLE
            // The drag handle image comes from the theme under a fixed cache key that is the same
            // for every row.
            ImageCache.loadImage(
                "image_general_draganddrop",
                mgr.images.generalDragAndDrop,
                ImageCachedType.APPTHEME
            ) { drawable ->
                this.root.findViewById<ImageView>(ViewIds.dragHandleId)?.setImageDrawable(drawable)
            }

            // Info icon
            itemView.findViewById<ImageView>(ViewIds.infoIconId)?.setOnClickListener {
                // Like the remove button, this reads the position when tapped and ignores taps
                // while the holder has no position, such as during a removal.
                val currentPosition = adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    listener.onInfoClick(currentPosition)
                }
            }

            // The icon comes from app resources, not the theme image cache, so it is set right
            // away.
            itemView.findViewById<ImageView>(ViewIds.infoIconId)
                ?.setImageDrawable(itemView.context.getDrawable(R.drawable.icon_info))
            ThemeStyler.setFitCenterScale(itemView.findViewById<ImageView>(ViewIds.infoIconId))

            itemView.findViewById<ImageView>(ViewIds.infoIconId)
                ?.visibility = if (video.isAvailable) View.VISIBLE else View.INVISIBLE
        }

    }

    /**
     * Clears and refills the same list instance held in videos, then redraws every row.
     */
    fun replaceVideos(currentVideos: ArrayList<Video>) {
        videos.clear()
        videos.addAll(currentVideos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bindVideo(position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        val view = LayoutInflater.from(context).inflate(
            R.layout.list_item_campaign_video,
            parent,
            false
        )
        return VideoViewHolder(view)
    }

    fun onHolderAttached(viewHolder: RecyclerView.ViewHolder, position: Int) {
    }

    /**
     * Exchanges the two entries and reports a move. For adjacent positions a swap and a move give
     * the same order; example: swapping rows 2 and 3 of A,B,C,D gives A,C,B,D.
     */
    fun moveVideo(fromPosition: Int, toPosition: Int) {
        Collections.swap(videos, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }


}
