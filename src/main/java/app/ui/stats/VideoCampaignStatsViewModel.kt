/*
 * Turns a JSON list of video campaign stats into a grouped list for display. Each stat gets a
 * header title from its lead's display name or a default, the stats are sorted by that title, and
 * a header entry is put before the first stat of each title. loadStats must run first: it parses
 * the payload and calls buildList, which publishes the result; requestStatJson then reads
 * positions in that published list, header rows included.
 */
package app.ui.stats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

class VideoCampaignStatsViewModel : ViewModel() {

    private val liveStats = MutableLiveData<List<VideoCampaignStat>>()
    private val headerTitles: MutableList<String> = ArrayList()
    private var stats: MutableList<VideoCampaignStat> = ArrayList()
    private var defaultHeader = ""

    /**
     * Example: stats whose leads are named bob and Amy, plus one with no lead and default Other,
     * sort as Amy, bob, Other, giving header Amy, its stat, header bob, its stat, header Other,
     * its stat.
     */
    private fun buildList() {

        val nstats: MutableList<VideoCampaignStat> = ArrayList()

        // initialize
        headerTitles.clear()

        // assign headers
        for (svcs in stats) {

            // try lead headers
            if (svcs.lead != null && !svcs.lead?.displayName.isNullOrEmpty()) {
                svcs.headerTitle = svcs.lead?.displayName
            } else {
                // default fall back
                svcs.headerTitle = defaultHeader
            }
        }

        // sort list
        stats.sortWith(Comparator { stat1: VideoCampaignStat, stat2: VideoCampaignStat -> compareHeaders(stat1, stat2) })

        // create interleave list with headers
        for (vcs in stats) {
            // headerTitles holds the titles already emitted, so each distinct title gets a header
            // only on the first stat that has it in sorted order.
            if (!headerTitles.contains(vcs.headerTitle)) {
                headerTitles.add(vcs.headerTitle ?: "")
                // The true flag marks this entry as a header, which the adapter checks through
                // isHeader.
                nstats.add(VideoCampaignStat(vcs.headerTitle, true))
            }
            nstats.add(vcs)
        }

        // update
        liveStats.value = nstats
    }

    private fun compareHeaders(stat1: VideoCampaignStat, stat2: VideoCampaignStat): Int {
        // Null titles compare as empty strings, and letter case is ignored.
        return (stat1.headerTitle ?: "").compareTo(stat2.headerTitle ?: "", ignoreCase = true)
    }

    /**
     * Header rows produce no callback, and exceptions such as an out-of-range position are
     * swallowed, so the callback simply does not run.
     */
    fun requestStatJson(position: Int, response: (String) -> Unit) {
        try {
            val stat = liveStats.value?.get(position)
            stat?.let {
                if (!it.isHeader)
                    response(Gson().toJson(it))
            }
        } catch (ignored: Exception) { }
    }

    fun getStats(): LiveData<List<VideoCampaignStat>> {
        return liveStats
    }

    /**
     * A null payload leaves the published list as it is, and so does a payload that fails to
     * parse, since buildList is then skipped.
     */
    fun loadStats(payload: String?, defaultHeader: String?) {

        // Header Fall Back Default
        this.defaultHeader = defaultHeader ?: ""

        // Parse View Model Data
        payload?.let {
            try {
                stats = Gson().fromJson(it, object : TypeToken<MutableList<VideoCampaignStat>>() {}.type)
                buildList()
            } catch (ignored: Exception) {}
        }
    }
}
