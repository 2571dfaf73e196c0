/*
 * Keeps one video campaign stat parsed from JSON; a null string or parse error leaves the previous
 * value, initially an empty VideoCampaignStat.
 */
package app.videostats

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

internal class VideoStatsViewModel : ViewModel() {
    var videoStats = VideoCampaignStat()
        private set

    fun loadVideoStats(json: String?) {
        json?.let {
            try {
                videoStats = Gson().fromJson(it, VideoCampaignStat::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
