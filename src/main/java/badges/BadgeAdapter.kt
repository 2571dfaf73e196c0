/*
 * Shows a list of badges as RecyclerView rows, binding each row's name, image and tap handling
 * from one list the adapter shares with its holders. onCreateViewHolder inflates the row layout,
 * and onBindViewHolder hands the position to the inner holder. The holder reads the badge at that
 * position from the adapter's list and routes image taps to the listener. replaceBadges swaps the
 * list contents in place and then rebinds everything.
 */
package badges

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.Badge
import com.dornera.mainSDK.ui.components.ProgressBarImages

/**
 * The badges list is kept by reference, so replaceBadges also changes the list object the caller
 * passed in.
 */
class BadgeAdapter(
    private val context: Context?,
    private val badges: ArrayList<Badge>,
    private val listener: BadgeClickListener
) : RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder>() {

    override fun getItemCount(): Int = badges.size

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        holder.bindBadge(position, listener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BadgeAdapter.BadgeViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.list_item_badge_profile, parent, false)
        return BadgeViewHolder(view)
    }

    /**
     * Copies into the held list instead of reassigning it. notifyDataSetChanged then rebinds every
     * visible row, because no per-item change is reported.
     */
    fun replaceBadges(currentBadges: ArrayList<Badge>) {
        badges.clear()
        badges.addAll(currentBadges)
        notifyDataSetChanged()
    }

    inner class BadgeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Returns the safe-call result of setOnClickListener: Unit when the image view exists, and
         * null when the layout has no such view.
         */
        fun bindBadge(position: Int, listener: BadgeClickListener): Unit? {
            val badge = badges[position]

            itemView.findViewById<TextView>(ViewIds.badgeName)?.text = badge.name.orEmpty()
            ThemeStyler.applyStandardTextMedium(itemView.findViewById(ViewIds.badgeName))
            // Earned badges show their icon, the rest their silhouette
            if (badge.isEarned) {
                itemView.findViewById<ProgressBarImages>(ViewIds.badgeImage)?.loadUrl(badge.badgeIcon)
            } else {
                itemView.findViewById<ProgressBarImages>(ViewIds.badgeImage)?.loadUrl(badge.badgeSihouetteIcon)
            }

            // The click lambda captures the badge from this bind, so a recycled holder reports the
            // badge it was bound to most recently.
            return itemView.findViewById<ProgressBarImages>(ViewIds.badgeImage)?.setOnClickListener { view ->
                dispatchClick(listener, badge, view)
            }
        }

        private fun dispatchClick(
            listener: BadgeClickListener,
            badge: Badge,
            view: View?
        ) {
            listener.onBadgeClick(badge)
        }
    }
}
