/*
 * Shows event speakers as list rows with a portrait, a name, a title/company subtitle and an
 * optional follow icon. The adapter keeps the list it was given and refills it in place through
 * replaceSpeakers. When showFollowIcon is set, tapping the icon passes the speaker to the
 * SpeakerSelectListener and then redraws the icon from the speaker's isFavorite flag.
 */
package app.speakers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.jeunesseglobal.JMobile.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.events.EventSpeaker
import com.dornera.mainSDK.ui.components.RoundedProgressImage

import app.core.ThemeManager

class SpeakerListAdapter(
    private var speakers: ArrayList<EventSpeaker>,
    private val showFollowIcon: Boolean,
    private val listener: SpeakerSelectListener?
) : BaseAdapter() {

    override fun getItem(index: Int): EventSpeaker {
        return speakers[index]
    }

    /**
     * Chooses the active or inactive favorite theme image from isFavorite. The drawable is applied
     * in the callback, and a null icon view is skipped.
     */
    fun updateFollowIcon(followIcon: ImageView?, speaker: EventSpeaker) {
        if (speaker.isFavorite) {
            ThemeManager.loadThemeImageByKey(
                ThemeManager.favoriteActiveKey
            ) { followIcon?.setImageDrawable(it) }
        } else {
            ThemeManager.loadThemeImageByKey(
                ThemeManager.favoriteInactiveKey
            ) { followIcon?.setImageDrawable(it) }
        }
    }

    fun replaceSpeakers(speakers: ArrayList<EventSpeaker>) {
        this.speakers.clear()
        this.speakers.addAll(speakers)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return speakers.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The icon is refreshed after the listener runs, so a change to isFavorite made there shows
     * without rebuilding the row.
     */
    private fun onFollowClick(speaker: EventSpeaker, followIcon: ImageView?, v: View) {
        listener?.onSpeakerSelected(speaker)
        updateFollowIcon(followIcon, speaker)
    }

    /**
     * A new row is inflated on every call and styled through ThemeManager before the speaker data
     * is bound.
     */
    override fun getView(index: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val speaker = getItem(index)

        val inflater = LayoutInflater.from(SMApplication.context)
        val speakerView = inflater.inflate(R.layout.list_item_event_speaker, null)

        val speakerImage = speakerView.findViewById(R.id.speakerImage) as RoundedProgressImage?
        val titleText = speakerView.findViewById(R.id.titleText) as TextView?
        val subTitleText = speakerView.findViewById(R.id.subTitleText) as TextView?
        val arrowIcon = speakerView.findViewById(R.id.arrowIcon) as ImageView?
        val followIcon = speakerView.findViewById(R.id.followIcon) as ImageView?

        ThemeManager.styleTableCellTitle(titleText)
        ThemeManager.styleTableCellSubtitle(subTitleText)
        ThemeManager.styleTableCellBackground(speakerView)

        // With no portrait URL, the image is cleared and its spinner stopped here, since no
        // Picasso callback will run to do it.
        if (speaker.portraitURL == null && speakerImage != null) {
            speakerImage.imageView?.setImageDrawable(null)
            speakerImage.hideProgress()
        }

        speaker.portraitURL?.let { url ->
            Picasso.get().load(url).fit().centerCrop().into(speakerImage?.imageView, object : Callback {
                override fun onSuccess() {
                    speakerImage?.hideProgress()
                }
                override fun onError(e: Exception) {
                    speakerImage?.hideProgress()
                }
            })
        }
        if(showFollowIcon) {
            followIcon?.visibility = View.VISIBLE
            updateFollowIcon(followIcon, speaker)
            followIcon?.setOnClickListener { v -> onFollowClick(speaker, followIcon, v) }
        }
        else {
            followIcon?.visibility = View.GONE
        }

        titleText?.text = speaker.name ?: ""
        var subTitle = speaker.title ?: ""
        val company = speaker.company
        // For example, title "Host" with company "Studio" gives "Host - Studio", no title gives
        // "Studio", and no company leaves just the title or an empty string.
        if (company != null) {
            subTitle = if (subTitle.isNotEmpty()) {
                "$subTitle - $company"
            }
            else {
                company
            }
        }
        subTitleText?.text = subTitle
        ThemeManager.loadThemeImageByKey(
            ThemeManager.detailDisclosureKey
        ) { arrowIcon?.setImageDrawable(it) }
        return speakerView
    }
}
