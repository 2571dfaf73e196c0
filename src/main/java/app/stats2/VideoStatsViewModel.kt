/*
 * Turns a JSON list of video campaign stats into grouped data for charts. setStatsJson parses the
 * list and stores the label for the catch-all group, then aggregateStats merges stats by name,
 * folds those under 3% of all views into that catch-all entry, sorts by views descending and posts
 * the result to LiveData. getChartEntries works from the same stored stats but counts entries
 * instead of views, and passes the groups to its callback as CountLabel values with shortened
 * names.
 */
package app.stats2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import chart.CountLabel
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

class VideoStatsViewModel : ViewModel() {

    /**
     * Empty until setStatsJson parses, so getChartEntries called earlier yields an empty list.
     */
    private var stats: List<VideoCampaignStat> = ArrayList()
    private var otherLabel: String = ""
    private var statsLiveData = MutableLiveData<List<VideoCampaignStat>>()
    val statsLiveDataProp: LiveData<List<VideoCampaignStat>>
        get() = statsLiveData



    private fun compareViewsDesc(lhs: VideoCampaignStat, rhs: VideoCampaignStat): Int = rhs.viewCount.compareTo(lhs.viewCount)

    private fun aggregateStats() {
        var total = 0

        val items = ArrayList<VideoCampaignStat>()

        for (item in stats) {
            total += item.viewCount
            var existingItemFound = false
            for (existing in items) {
                if (item.name == existing.name) {
                    // items holds the same objects as stats, so merged views are added to the
                    // parsed stats in place.
                    existing.viewCount += item.viewCount
                    existingItemFound = true
                }
            }
            if (!existingItemFound) {
                items.add(item)
            }
        }

        // Group items below 3% of the total into the other entry
        val filtered = ArrayList<VideoCampaignStat>()

        val otherStat = VideoCampaignStat()
        otherStat.name = otherLabel
        otherStat.viewCount = 0

        for (stat in items) {
            // With 1000 views in total, a name with 25 views is 2.5% and goes to the catch-all
            // entry, while 30 views is exactly 3% and is kept. If the total is 0, the division
            // gives NaN, NaN < 3 is false, and every item is kept.
            val percentage = (stat.viewCount.toFloat() / total.toFloat()) * 100.toFloat()
            if (percentage < 3.toFloat()) otherStat.viewCount += stat.viewCount else filtered.add(stat)
        }

        // The catch-all entry appears only when something was folded into it.
        if (otherStat.viewCount > 0) filtered.add(otherStat)

        filtered.sortWith{lhs, rhs -> compareAggregatedViewsDesc(lhs, rhs) }
        statsLiveData.value = filtered
    }

    private fun compareAggregatedViewsDesc(lhs: VideoCampaignStat, rhs: VideoCampaignStat): Int = rhs.viewCount.compareTo(lhs.viewCount)

    fun getChartEntries(label: String?, response: (entries: ArrayList<CountLabel>) -> Unit) {
        var total = 0

        val collapsed = ArrayList<VideoCampaignStat>()
        val grouped = ArrayList<VideoCampaignStat>()
        val parsedData = ArrayList<VideoCampaignStat>()

        parsedData.addAll(stats)

        // Copy the stats that have views
        for (item in parsedData) {
            // Working on copies keeps the stored stats unchanged; entries with no views drop out
            // here.
            val newStat = VideoCampaignStat()
            newStat.name = item.name
            newStat.viewCount = item.viewCount
            if (newStat.viewCount > 0) {
                collapsed.add(newStat)
            }
        }

        // Count each entry once, merge entries with the same name and get the total
        for (item in collapsed) {
            // Each entry counts as one, so three entries named A and one named B give A = 3, B = 1
            // and total 4.
            item.viewCount = 1
            total += item.viewCount
            var existingItemFound = false
            for (existing in grouped) {
                if (item.name == existing.name) {
                    existing.viewCount += item.viewCount
                    existingItemFound = true
                }
            }
            if (!existingItemFound) {
                grouped.add(item)
            }
        }

        // Group items below 3% of the total into the other entry
        val filtered = ArrayList<VideoCampaignStat>()

        val otherStat = VideoCampaignStat()
        // A null label gives the catch-all entry a null name, which shows as empty text below.
        otherStat.name = label
        otherStat.viewCount = 0

        for (item in grouped) {
            // Each grouped item adds at least one to total, so total is never 0 inside this loop;
            // with 40 entries, a name with 1 entry is 2.5% and is folded.
            val percentage =  (item.viewCount.toFloat() / total) * 100f
            if (percentage < 3.toFloat()) otherStat.viewCount += item.viewCount else filtered.add(item)
        }

        if (otherStat.viewCount > 0) filtered.add(otherStat)

        filtered.sortWith { lhs, rhs -> compareViewsDesc(lhs, rhs) }

        grouped.clear()
        // grouped now holds the filtered list, sorted by count descending, ready for conversion.
        grouped.addAll(filtered)

        val chartData = ArrayList<CountLabel>()

        for (item in grouped) {
            var name = item.name ?: ""
            // A name longer than 12 characters becomes its first 11 plus "...", so a 15-character
            // name shows as 14; a 12-character name stays whole.
            if (name.length > 12) {
                name = name.substring(0, 11)
                name = "$name..."
            }
            val groupValue = CountLabel(item.viewCount, name)
            chartData.add(groupValue)
        }

        response(chartData)
    }


    // PUBLIC

    fun setStatsJson(jsonData: String?, otherLabel : String?) {
        // The label is stored even when parsing below fails.
        this.otherLabel = otherLabel ?: ""
        if (jsonData != null) {
            try {
                val gson = Gson()
                // A parse failure, or null input, leaves the previous stats and posted list
                // unchanged.
                stats = gson.fromJson(jsonData, VideoCampaignStatListType().type)
                aggregateStats()
            } catch (ex: Exception) {}
        }
    }
}
