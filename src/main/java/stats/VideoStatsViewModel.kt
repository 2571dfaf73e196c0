/*
 * Turns parsed video campaign stats into per-state counts for a chart. loadCampaignStats fills
 * campaignStats from a JSON array. buildStateChart then counts the stats whose location country
 * matches the current user's country, sorts the counts by state code, and returns chart points
 * spaced 10 apart on the x axis. getStateEntries exposes the counts from the most recent build.
 */
package stats

import androidx.lifecycle.ViewModel
import chart.ChartEntry
import app.core.UserSessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import java.util.Locale

class VideoStatsViewModel : ViewModel() {
    private var campaignStats: List<VideoCampaignStat> = ArrayList()
    /**
     * Cleared and rebuilt on each buildStateChart call; getStateEntries returns this same mutable
     * list.
     */
    private var stateEntries: MutableList<VideoCampaignStatEntry> = ArrayList()

    fun buildStateChart(response: (ArrayList<ChartEntry>) -> Unit) {
        try {
            stateEntries.clear()
            val newStats = ArrayList<VideoCampaignStat>()
            newStats.addAll(campaignStats)

            // Count stats per state, only for locations in the current user's country
            for (stat in newStats) {
                val locCountryCode = stat.location?.countryCode
                if (locCountryCode != null) {
                    // Falls back to "US" when there is no current user or the user has no country.
                    var currentCountryCode = UserSessionManager.getCurrentUser()?.country ?: "US"

                    // Case-insensitive match, so a location code of "us" counts for a user country
                    // of "US".
                    if (locCountryCode.lowercase(Locale.getDefault()) == currentCountryCode.lowercase(Locale.getDefault())) {
                        val stateCode = stat.location?.stateCode
                        if (stateCode != null) {
                            var stateFound = false
                            // Adds one to the existing entry for this state instead of creating a
                            // duplicate.
                            for (entry in stateEntries) {
                                if (stateCode == entry.state) {
                                    entry.count += 1
                                    stateFound = true
                                }
                            }

                            if (!stateFound) {
                                val newEntry = VideoCampaignStatEntry().apply {
                                    state = stateCode
                                    count = 1
                                }
                                stateEntries.add(newEntry)
                            }
                        }
                    }
                }
            }

            if (stateEntries.size > 1) {
                // Orders the entries by state code, so chart positions follow alphabetical state
                // order.
                stateEntries.sortWith(StateComparator())
            }

            val chartEntries = ArrayList<ChartEntry>()
            // Example: after sorting, CA with 3 and TX with 1 give the points (0, 3) and (10, 1).
            var xValue = 0.0f
            for (i in 0 until stateEntries.size) {
                val entry = stateEntries[i]
                chartEntries.add(ChartEntry(xValue, entry.count.toFloat()))
                xValue += 10.0f
            }

            // An exception anywhere above skips this callback entirely.
            response(chartEntries)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getStateEntries(): List<VideoCampaignStatEntry> {
        return stateEntries
    }

    fun getCampaignStats(): List<VideoCampaignStat> {
        return campaignStats
    }

    /**
     * Null input or a parse error leaves campaignStats as it was.
     */
    fun loadCampaignStats(jsonString: String?) {
        jsonString?.let {
            try {
                campaignStats = Gson().fromJson(it, VideoStatListType().type)
            } catch (ex: Exception) {
            }
        }
    }

    private class StateComparator : Comparator<VideoCampaignStatEntry> {
        override fun compare(o1: VideoCampaignStatEntry, o2: VideoCampaignStatEntry): Int {
            // compareValues puts entries with a null state before all others.
            return compareValues(o1.state, o2.state)
        }
    }

    /**
     * The anonymous subclass keeps the generic List<VideoCampaignStat> type, so Gson builds
     * VideoCampaignStat elements rather than maps.
     */
    private class VideoStatListType : TypeToken<List<VideoCampaignStat>>()
}
