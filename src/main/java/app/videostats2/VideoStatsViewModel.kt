/*
 * Turns a JSON list of video campaign stats into chart series: loadStatsJson stores the parsed
 * list and buildChartData later reads it, so loading must come first or the charts come out empty.
 * buildChartData sorts a copy by name, collects distinct names into statNames, and counts per name
 * how many stats have no lead (views) and how many have one (leads). Both counts are laid onto x
 * positions that match statNames indices, a y-axis ceiling is derived in steps of five, and
 * everything goes to the caller's callback.
 */
package app.videostats2

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import chart.ChartEntry

class VideoStatsViewModel() : ViewModel() {

    /**
     * Rebuilt in name order on every buildChartData call; index i is the x value of both chart
     * series, so callers can use it for axis labels.
     */
    val statNames: MutableList<String> = ArrayList()

    private var stats: List<VideoCampaignStat> = ArrayList()

    fun loadStatsJson(json: String?)
    {
        try {
            val gson = Gson()
            // A null json is ignored, keeping whatever stats were loaded before.
            json?.let {
                this.stats = gson.fromJson<List<VideoCampaignStat>>(
                    it,
                    object : TypeToken<List<VideoCampaignStat>>() {}.type
                )
            }
        } catch (e: Exception) {
            // malformed JSON leaves the previous stats in place
        }
    }

    private class StatNameComparator : Comparator<VideoCampaignStat> {

        override fun compare(statA: VideoCampaignStat?, statB: VideoCampaignStat?): Int
        {
            // compareValues places null names before any non-null name.
            return compareValues(statA?.name, statB?.name)
        }
    }

    fun buildChartData(
        response : (telraTix: ArrayList<VideoCampaignStatEntry>, viewCurveData: ArrayList<ChartEntry>, leadCurveData: ArrayList<ChartEntry>, maxLevel : Int) -> Unit)
    {
        try {


            // RESET VALUES
            statNames.clear()

            // build graph objects from stats...

            var viewStats: ArrayList<VideoCampaignStatEntry> = ArrayList()
            var telraTix: ArrayList<VideoCampaignStatEntry> = ArrayList()

            var stats =  ArrayList<VideoCampaignStat>()
            // Sorting a copy leaves the loaded list in its original order between calls.
            stats.addAll(this.stats)

            if (stats.size > 1) {
                stats.sortWith(StatNameComparator())
            }

            val maxValues : Int = 5

            stats.forEachIndexed { ndx, stat ->

                var name = stat.name ?: ""

                // Because stats are sorted, names enter statNames in ascending order, with a null
                // name stored as "".
                if (!statNames.contains(name)) {
                    statNames.add(name)
                }

                // break into view and lead stats...
                if (stat.lead == null) {

                    // VIEW
                    val found =
                        viewStats.fold(false, { acc: Boolean?, f: VideoCampaignStatEntry ->
                            val equals = (stat.name == f.name)
                            if (equals) {
                                f.count = f.count + 1
                            }
                            // The fold both bumps the count of the entry with the same name and
                            // reports whether any entry matched; names are unique in the list, so
                            // at most one entry changes.
                            return@fold (equals || (acc ?: false))
                        })

                    // The first stat seen for a name starts a new entry at count 1.
                    if (!found) {
                        var viewStatEntry: VideoCampaignStatEntry = VideoCampaignStatEntry()
                        viewStatEntry.name = stat.name
                        viewStatEntry.count = 1
                        viewStats.add(viewStatEntry)
                    }

                } else {

                    // LEAD
                    val found =
                        telraTix.fold(false, { acc: Boolean?, f: VideoCampaignStatEntry ->
                            val equals = (stat.name == f.name)
                            if (equals) {
                                f.count = f.count + 1
                            }
                            return@fold (equals || (acc ?: false))
                        })
                    if (!found) {
                        var leadStatEntry: VideoCampaignStatEntry = VideoCampaignStatEntry()
                        leadStatEntry.name = stat.name
                        leadStatEntry.count = 1
                        telraTix.add(leadStatEntry)
                    }
                }
            }


            // compose chart data
            var viewChartData : ArrayList<ChartEntry> = ArrayList()
            var leadChartData : ArrayList<ChartEntry> = ArrayList()


            // SETUP DEFAULTS
            var maxLevel : Int = maxValues
            // Both series start with a zero point at every name index, so a name with only views
            // or only leads still has a point in the other series.
            var range : IntRange = 0 until statNames.size

            for (i in range) {

                var xVal = i.toFloat()
                var yVal = 0.0f

                viewChartData.add(ChartEntry(xVal, yVal))
                leadChartData.add(ChartEntry(xVal, yVal))
            }



            // BUILD VIEW CHART ENTRIES
            viewStats.forEach { vse ->

                run {
                    // match stat name to index and set data point...
                    statNames.forEachIndexed { index, name ->
                        if (vse.name == name) {
                            // Replaces the zero placeholder at the matching index with the view
                            // count.
                            viewChartData[index] = ChartEntry(index.toFloat(), vse.count.toFloat())
                        }
                    }

                    // Raises the ceiling in steps of five until it covers the count, e.g. a count
                    // of 12 takes it from 5 to 10 to 15.
                    while (vse.count > maxLevel) {
                        maxLevel = maxLevel + maxValues
                    }
                }

            }

            // BUILD LEAD CHART ENTRIES
            telraTix.forEach { lse ->

                run {
                    // match stat name to index and set data point...
                    statNames.forEachIndexed { index, name ->
                        if (lse.name == name) {
                            leadChartData[index] = ChartEntry(index.toFloat(), lse.count.toFloat())
                        }
                    }

                    while (lse.count > maxLevel) {
                        maxLevel = maxLevel + maxValues
                    }
                }

            }

            // Arguments are the per-name view entries, the two index-aligned series and the
            // ceiling; lead counts reach the caller only through leadChartData.
            response(viewStats, viewChartData, leadChartData, maxLevel)

        } catch (e: Exception) {
            // Any exception stops the build before the callback, so the caller gets no response
            // while statNames may already be partly rebuilt.
            e.printStackTrace()
        }
    }
}
