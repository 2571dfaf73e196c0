/*
 * Callback that a badge list uses to report which badge was tapped.
 */
package badges

import com.dornera.mainSDK.data.models.user.Badge

interface BadgeClickListener {
    fun onBadgeClick(badge: Badge)
}
