/*
 * Shows lead log entries in a RecyclerView, each row with an icon from the image cache, the entry
 * text and its formatted creation date. The adapter owns its list: updateLogs replaces what it
 * holds and redraws every row, and each view holder reads its entry from that list by position
 * when it is bound.
 */
package app.ui.lead

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.LeadLog
import com.dornera.mainSDK.data.models.images.ImageCachedType

class LeadLogAdapter(
    private val context: Context?,
    private val logs: ArrayList<LeadLog> = ArrayList()
) : RecyclerView.Adapter<LeadLogAdapter.LeadLogViewHolder>() {

    override fun getItemCount(): Int = logs.size

    override fun onBindViewHolder(holder: LeadLogViewHolder, position: Int) = holder.bind(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeadLogViewHolder {
        return LeadLogViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_lead_log, parent, false))
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping currentLogs, so later
     * changes to the caller's list do not show until this is called again; notifyDataSetChanged
     * makes every visible row rebind.
     */
    fun updateLogs(currentLogs: ArrayList<LeadLog>) {
        logs.clear()
        logs.addAll(currentLogs)
        notifyDataSetChanged()
    }

    inner class LeadLogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(position: Int) {
            val log = logs[position]

            // The log type's string is the cache key under the LEAD_LOG category; the drawable
            // arrives in a callback and is set on this holder's icon view.
            ImageCache.loadImage(log.logType.toString(), log.iconUrl, ImageCachedType.LEAD_LOG) { drawable: Drawable ->
                itemView.findViewById<ImageView>(ViewIds.leadLogIcon)?.setImageDrawable(drawable)
            }

            itemView.findViewById<TextView>(ViewIds.leadLogContent)?.apply {
                // A null content is shown as empty text rather than the word null.
                text = log.content ?: ""
            }.also { ThemeStyler.instance.applyStandardTextMedium(itemView.findViewById(ViewIds.leadLogContent)) }

            itemView.findViewById<TextView>(ViewIds.leadLogDate)?.apply {
                // The creation date goes through DateUtils to become the text shown under the
                // entry.
                text = DateUtils.formatIsoDateTimeLocal(log.dateCreated)
            }.also { ThemeStyler.instance.applyStandardTextLight(itemView.findViewById(ViewIds.leadLogDate)) }
        }
    }
}
