/*
 * Turns parsed video campaign stats into chart points of views per day. parseStats must run first
 * to fill the stats list. buildChartData then counts qualifying stats, sorts them by date and
 * merges them into one entry per UTC day. It hands back the total, a y-axis maximum and the
 * points, and fills dates with the matching x-axis labels.
 */
package ui.stats

import androidx.lifecycle.ViewModel
import app.format.DateUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import chart.PointEntry
import java.lang.reflect.Type
import java.util.Date

class VideoStatsViewModel : ViewModel() {

    private var stats: List<VideoCampaignStat> = ArrayList()

    /**
     * Label for each chart point, where index i matches x = i; it is cleared and refilled on every
     * buildChartData call.
     */
    val dates = ArrayList<String>()

    /**
     * A missing date compares as the current moment.
     */
    private fun compareByDate(a: VideoCampaignStatEntry, b: VideoCampaignStatEntry): Int {
        val dateA = a.date ?: Date()
        val dateB = b.date ?: Date()
        return dateA.compareTo(dateB)
    }

    fun buildChartData(response: (totalViews: Int, max: Int, chartData: ArrayList<PointEntry>) -> Unit) {
        try {
            dates.clear()
            val entries = ArrayList<PointEntry>()
            val firstEntries = ArrayList<VideoCampaignStatEntry>()
            val secondEntries = ArrayList<VideoCampaignStatEntry>()

            var totalViews = 0

            val now = DateUtils.formatIsoDateTime(Date())

            if (stats.isNotEmpty()) {
                stats.forEach {
                    if (it.viewCount > 0 && it.dateCreated != null) {
                        val sce = VideoCampaignStatEntry()
                        sce.dateCreated = it.dateCreated
                        // Each stat with views counts as exactly one view, whatever its own
                        // viewCount.
                        sce.viewCount = 1
                        sce.date = DateUtils.parseIsoDateTimeUtc(it.dateCreated) ?: Date()
                        firstEntries.add(sce)
                        totalViews++
                    }

                }

                firstEntries.sortWith { a, b -> compareByDate(a, b) }

                // Sum the views of entries that fall on the same day
                firstEntries.forEachIndexed { index, it ->
                    val current = firstEntries[index]
                    current.dateParsed = DateUtils.formatIsoAsMediumDateUtc(current.dateCreated ?: now)

                    var wasSummed = false

                    // Day labels are unique within secondEntries, so at most one entry matches;
                    // for example, three stats on two days give counts 2 and 1.
                    for (entry in secondEntries) {
                        if (entry.dateParsed == current.dateParsed) {
                            entry.count += current.viewCount
                            wasSummed = true
                        }
                    }

                    if (!wasSummed) {
                        current.count = current.viewCount
                        secondEntries.add(current)
                    }
                }

                // Grows in steps of 5 until it covers the largest day count: a count of 12 lifts
                // it to 15, and counts up to 5 keep it at 5.
                var max = 5

                secondEntries.forEachIndexed { index, it ->
                    val current = secondEntries[index]
                    entries.add(PointEntry(index.toFloat(), current.count.toFloat()))
                    dates.add(current.dateParsed ?: "")

                    // Round the axis maximum up to the next multiple of 5
                    while (current.count > max) {
                        max += 5
                    }
                }

                response(totalViews, max, entries)



            } else {
                // With no stats there is one point at (0, 0), zero views and max 5, and dates is
                // left empty.
                entries.add(PointEntry(0F, 0F))
                response(0, 5, entries)
            }



        } catch (e: Exception) {
            // Any exception means the callback is never invoked.
            e.printStackTrace()
        }
    }

    fun parseStats(json: String?) {
        json?.let { value ->
            try {
                val type: Type = object : TypeToken<List<VideoCampaignStat>>() {}.getType()
                // Invalid JSON leaves the previous stats in place.
                stats = Gson().fromJson(value, type)
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
