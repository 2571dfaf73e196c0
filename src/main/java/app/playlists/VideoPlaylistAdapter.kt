/*
 * Renders playlists in a swipeable list, where each row shows the name and video count and has an
 * edit button plus rename and delete buttons in the swiped-open bottom view. The swipe base class
 * calls generateView to inflate a row and fillValues to bind it. Each tap closes the row's swipe
 * and forwards the bound position to the PlaylistActionListener, which owns the actual action.
 */
package app.playlists

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeStyler
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.VideoPlaylist
import com.daimajia.swipe.adapters.BaseSwipeAdapter

class VideoPlaylistAdapter(private val context: Context, private val playlists: ArrayList<VideoPlaylist>,
                           private val listener: PlaylistActionListener): BaseSwipeAdapter() {
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    /**
     * A new holder is built with findViewById on every bind. Click listeners are reset on each
     * bind, so a reused row reports its current position, not an old one.
     */
    override fun fillValues(position: Int, convertView: View) {
        val holder = createViewHolder(convertView)
        val playListVideo = playlists[position]
        // Closing on bind keeps a reused row from showing open because an earlier item was swiped.
        holder.swipeLayout.close()
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById<View>(R.id.bottom))
        holder.swipeLayout.setLeftSwipeEnabled(false)
        holder.tvTitle.text = playListVideo?.name ?: ""
        ThemeStyler.applyStandardTextMedium(holder.tvTitle)

        // The count is the number of keys, not of loaded videos, e.g. three keys give "3 "
        // followed by the string resource.
        holder.tvCount.text = "${playListVideo.videoKeys.size} ${context.getString(R.string.videoplaylist_videocount)}"
        holder.btEdit.setOnClickListener {
            holder.swipeLayout.close()
            listener.onEditClick(position)
        }
        holder.swipeLayout.getSurfaceView()?.setOnClickListener {
            holder.swipeLayout.close()
            listener.onItemClick(position)
        }
        // The bottom view may be absent; the safe calls then leave rename and delete without
        // handlers.
        val renameBtn = holder.swipeLayout.getCurrentBottomView()?.findViewById<TextView>(R.id.bt_rename)
        renameBtn?.setOnClickListener {
            holder.swipeLayout.close()
            listener.onRenameClick(position)
        }
        val deleteBtn = holder.swipeLayout.getCurrentBottomView()?.findViewById<TextView>(R.id.bt_delete)
        deleteBtn?.setOnClickListener {
            holder.swipeLayout.close()
            listener.onDeleteClick(position)
        }
    }

    override fun generateView(position: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.component_list_item_playlist, null)
        return view
    }

    override fun getCount(): Int {
        return playlists.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): VideoPlaylist {
        return playlists[position]
    }

    /**
     * Copies into the list passed to the constructor, so the caller's list is changed too.
     */
    fun updatePlaylists(playlists: ArrayList<VideoPlaylist>) {
        this.playlists.clear()
        this.playlists.addAll(playlists)
        notifyDataSetChanged()
    }

    private fun createViewHolder(convertView: View): ViewHolder {
        val viewHolder = ViewHolder()
        viewHolder.tvTitle = convertView.findViewById(R.id.tv_title)
        viewHolder.tvCount = convertView.findViewById(R.id.tv_count)
        viewHolder.swipeLayout = convertView.findViewById(R.id.swipe)
        viewHolder.btEdit = convertView.findViewById(R.id.bt_edit)
        return viewHolder
    }

    private inner class ViewHolder {
        lateinit var tvTitle: TextView
        lateinit var tvCount: TextView
        lateinit var swipeLayout: SwipeLayout
        lateinit var btEdit: ImageView
    }
}
