/*
 * Shows a list of event resources as rows, each with a file name, an icon chosen by the resource's
 * mimeType and a download icon whose tap goes to the listener. updateResources refills the backing
 * list in place and then tells the list view to redraw, and getView builds every row fresh from
 * that list.
 */
package app.events.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.events.EventResource

/**
 * resources is held by reference, so updateResources also changes the list the caller passed in.
 * The listener may be null, and then download taps do nothing.
 */
class EventResourceAdapter(
    private val resources: ArrayList<EventResource>,
    private val eventResourceListener: EventResourceListener?
) : BaseAdapter() {

    override fun getItem(position: Int): EventResource = resources[position]

    fun updateResources(currentRsources: ArrayList<EventResource>) {
        this.resources.clear()
        this.resources.addAll(currentRsources)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = resources.size

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // get resource for this position
        val resouce: EventResource = getItem(position)

        // inflate a new row view
        val inflater = LayoutInflater.from(SMApplication.getAppContext())
        val layoutResource = R.layout.list_item_event_resource
        // A new row is inflated on every call and convertView is never reused. Because the parent
        // is null, layout parameters from the row's root are not applied.
        val view = inflater.inflate(layoutResource, null)

        val fileName = view?.findViewById<TextView>(R.id.titleTextView)
        val iconImageView = view?.findViewById<ImageView>(R.id.materialIcon)
        val downloadButton = view?.findViewById<ImageView>(R.id.downloadIcon)

        // The click captures this row's resource, so the listener receives the item at the
        // position the row was built for.
        downloadButton?.setOnClickListener(View.OnClickListener {
            eventResourceListener?.onResourceClick(resouce)
        })

        ThemeManager.styleStandardText(fileName)
        ThemeManager.styleTableCellBackground(view)

        fileName?.setText(resouce.fileName ?: "" )

        // mimeType is compared as an exact string to an extension. Any other value, including null
        // or a different case such as ".PNG", falls through to the basic file icon.
        if(resouce.mimeType ==  ".png")
        {
            ThemeManager.loadThemeImageByKey(ThemeManager.imageFileKey) { drawable -> iconImageView?.setImageDrawable(drawable) }
        }
        else if(resouce.mimeType ==  ".wav")
        {
            ThemeManager.loadThemeImageByKey(ThemeManager.audioFileKey) { drawable -> iconImageView?.setImageDrawable(drawable) }
        }
        else if(resouce.mimeType ==  ".mp4")
        {
            ThemeManager.loadThemeImageByKey(ThemeManager.videoFileKey) { drawable -> iconImageView?.setImageDrawable(drawable) }
        }
        else if(resouce.mimeType ==  ".pdf")
        {
            ThemeManager.loadThemeImageByKey(ThemeManager.pdfFileKey) { drawable -> iconImageView?.setImageDrawable(drawable) }
        }
        else
        {
            ThemeManager.loadThemeImageByKey(ThemeManager.basicFileKey) { drawable -> iconImageView?.setImageDrawable(drawable) }

        }

        // Every row gets the same themed download icon, whatever its type.
        ThemeManager.loadThemeImageByKey(ThemeManager.downloadKey) { drawable -> downloadButton?.setImageDrawable(drawable) }

        return view
    }
}
