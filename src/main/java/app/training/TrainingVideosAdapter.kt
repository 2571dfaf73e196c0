/*
 * Adapts training videos to a ListView. Each bind fills in the name and description and starts a
 * cached thumbnail load, whose callback checks the ImageView's tag before showing the image.
 * updateItems refills the list in place.
 */
package app.training

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.help.TrainingVideo
import com.dornera.mainSDK.data.models.images.ImageCachedType

/**
 * Rows of the training videos list: thumbnail, name and description of each video.
 */
class TrainingVideosAdapter(private val items: ArrayList<TrainingVideo>) : BaseAdapter() {

    fun updateItems(videos: ArrayList<TrainingVideo>) {
        items.clear()
        items.addAll(videos)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): TrainingVideo = items[position]

    /**
     * The position doubles as the row id, so ids are not stable across updates.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused, and all its views are set again.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_training_video, parent, false)
        val video = items[position]

        val title = view.findViewById<TextView>(R.id.videoTitle)
        title.text = video.name.orEmpty()
        ThemeStyler.applyStandardTextMedium(title)

        val description = view.findViewById<TextView>(R.id.videoDescription)
        description.text = video.description.orEmpty()
        ThemeStyler.applyStandardTextLight(description)

        // The row may be recycled: the old thumbnail is cleared and the tag tells a late callback
        // whether the row still shows the same video.
        val image = view.findViewById<ImageView>(R.id.videoImage)
        image.setImageDrawable(null)
        image.tag = video.trainingVideoKey
        // A late answer for a rebound row is dropped. A row moved from video A to video B ignores
        // A's drawable, because its tag now holds B's key.
        ImageCache.loadImage(video.trainingVideoKey, video.imageLink, ImageCachedType.VIDEO) { drawable ->
            if (image.tag == video.trainingVideoKey) image.setImageDrawable(drawable)
        }
        return view
    }
}
