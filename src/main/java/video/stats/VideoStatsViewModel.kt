/*
 * Keeps a list of video campaign stats in LiveData and turns it into chart data grouped by day,
 * video name, state or lead. Stats arrive in two ways. StatsListCallback delivers the list that
 * ContactApi loads. StatsResponseCallback parses the network result for the DateRange period and
 * saves it through ContactApi. Either callback replaces the whole list. Each compute method reads
 * the current list and passes its results to a caller-supplied callback instead of returning them;
 * the date labels, state entries and video names fields are cleared and refilled by their compute
 * call, so their getters only match a chart after that call has run.
 */
package video.stats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.core.DateRange
import app.core.UserSessionManager
import app.format.DateUtils
import app.network.WebApiClient
import chart.ChartEntry
import chart.CountLabel
import chart.PointEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import java.util.Date
import java.util.Locale

class VideoStatsViewModel : ViewModel() {

    /**
     * Every compute method reads from this list; they build new entry objects instead of changing
     * the stats themselves.
     */
    private val stats = MutableLiveData<List<VideoCampaignStat>>()
    /**
     * Labels for the date chart from the last computeDateChart call; index i labels the point at x
     * = i.
     */
    private val dateLabels = ArrayList<String>()
    /**
     * Unique video names in name order from the last computeLeadBarChart call; index i labels both
     * lead series at x = i.
     */
    private val videoNames = ArrayList<String>()
    /**
     * Per-state counts from the last computeStateBarChart call, in state order; position i matches
     * the bar at x = i * 10.
     */
    private val stateEntries = ArrayList<VideoCampaignStatEntry>()

    /**
     * Set to true by the first network response, whether it succeeded or not, and never cleared,
     * so after that every reloadIfPending call fetches again.
     */
    private var needsReload = false

    /**
     * The ContactApi list is requested before the network fetch; both callbacks overwrite stats,
     * so observers see whichever list was set last.
     */
    init {
        observeStats()
        fetchStats()
    }

    private fun observeStats() {
        ContactApi.loadVideoStats(StatsListCallback())
    }

    private fun fetchStats() {
        val client = WebApiClient
        // DateRange is read at call time, so a fetch after the range has changed asks for the new
        // period.
        val dateRange = DateRange
        client.getUserVideoStats(
            dateRange.startDate,
            dateRange.endDate,
            StatsResponseCallback()
        )
    }

    /**
     * Builds a views-per-day line in which every stat with a positive viewCount and a dateCreated
     * counts as one view, whatever its viewCount is. The callback gets (totalViews, maxY,
     * entries); if anything throws, the trace is printed and the callback is not called.
     */
    fun computeDateChart(callback: Function3<Int, Int, ArrayList<PointEntry>, Unit>) {
        try {
            dateLabels.clear()
            var maxY = 5
            val entries: ArrayList<PointEntry> = ArrayList<PointEntry>()

            val viewsList: ArrayList<VideoCampaignStatEntry> = ArrayList<VideoCampaignStatEntry>()
            val dates: ArrayList<VideoCampaignStatEntry> = ArrayList<VideoCampaignStatEntry>()
            var totalViews = 0
            val todayDate: String = DateUtils.formatIsoDateTime(Date())

            // With no stats the chart gets one point at (0,0), totalViews 0 and maxY 5; if stats
            // exist but none qualify, entries stays empty.
            val statsList: List<VideoCampaignStat> = stats.value ?: ArrayList()
            if (!statsList.isEmpty()) {
                for (stat in statsList) {
                    if (stat.viewCount > 0 && stat.dateCreated != null) {
                        val se = VideoCampaignStatEntry()
                        se.dateCreated = stat.dateCreated
                        se.viewCount = 1
                        // The parsed UTC date is only used for ordering; grouping below uses the
                        // dateCreated string.
                        val parsed = DateUtils.parseIsoDateTimeUtc(stat.dateCreated)
                        se.date = parsed ?: Date()
                        viewsList.add(se)
                        totalViews++
                    }
                }

                viewsList.sortWith { a, b ->
                    // Entries without a date sort as if dated now.
                    val dateA = a.date ?: Date()
                    val dateB = b.date ?: Date()
                    dateA.compareTo(dateB)
                }
                // Sorting first makes dates hold one bucket per day in date order: the first entry
                // of each day becomes its bucket and later ones add to its count. Example: three
                // views on one day and one view the next give counts 3 and 1.
                for (entry in viewsList) {
                    val day: String = entry.dateCreated ?: todayDate
                    entry.dateParsed = DateUtils.formatIsoAsMediumDateUtc(day)
                    var found = false
                    for (e in dates) {
                        if (e.dateParsed == entry.dateParsed) {
                            e.count+=entry.viewCount
                            found = true
                        }
                    }
                    if (!found) {
                        entry.count = entry.viewCount
                        dates.add(entry)
                    }
                }

                // maxY starts at 5 and rises in steps of 5 until it covers the largest day, so a
                // count of 12 gives 15 and a count of 5 leaves 5.
                var ind  = 0
                for (e in dates) {
                    // x is the day's position, not a date value, so gaps between days are not
                    // shown; dateLabels gets the matching label at the same index.
                    entries.add(PointEntry(ind.toFloat(), e.count.toFloat()))
                    dateLabels.add(e.dateParsed ?: "")

                    // Round the axis maximum up to the next multiple of 5
                    while (e.count > maxY) maxY += 5

                    ind++
                }
            } else {
                entries.add(PointEntry(0f, 0f))
            }

            callback.invoke(totalViews, maxY, entries)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns the field itself, so its contents change on the next computeDateChart call.
     */
    fun getDateLabels() : ArrayList<String> {
        return dateLabels
    }

    /**
     * Builds label and count pairs showing how many qualifying stats each video name has. Each
     * stat with a positive viewCount counts once; names under 3 percent of the total are pooled
     * under otherLabel. There is no try block, so exceptions reach the caller.
     */
    fun computeTopVideos(otherLabel: String?, callback: Function1<ArrayList<CountLabel>, Unit>) {
        val bins: ArrayList<VideoCampaignStat> = ArrayList()
        val ordered: ArrayList<VideoCampaignStat> = ArrayList()
        val originals: ArrayList<VideoCampaignStat> = ArrayList()

        var total = 0
        originals.addAll(stats.value ?: ArrayList<VideoCampaignStat>())
        for (s in originals) {
            // Copies are made because viewCount is overwritten with 1 below, and this way the
            // stats held in the LiveData keep their values.
            val binItem = VideoCampaignStat()
            binItem.name = s.name
            binItem.viewCount = s.viewCount
            if (binItem.viewCount > 0) ordered.add(binItem)
        }

        // total ends as the number of qualifying stats, so a bin's viewCount divided by total is
        // its share. Bins are matched by name with ==, so all null names share one bin.
        for (o in ordered) {
            o.viewCount = 1
            total++

            var found = false
            for (b in bins) {
                if (o.name == b.name) {
                    b.viewCount++
                    found = true
                }
            }
            if (!found) {
                bins.add(o)
            }
        }

        // Compute percentages

        val entries: ArrayList<VideoCampaignStat> = ArrayList<VideoCampaignStat>()

        val others = VideoCampaignStat()
        others.name = otherLabel
        others.viewCount = 0


        for (b in bins) {
            // Example: with 40 qualifying stats, a name with 1 is 2.5 percent and goes to others,
            // while a name with 2 is 5 percent and keeps its own entry. With no qualifying stats,
            // bins is empty and this division never runs.
            val pct = (b.viewCount.toFloat() / total.toFloat()) * 100f

            if (pct < 3f) {
                others.viewCount += b.viewCount
            } else {
                entries.add(b)
            }
        }

        // The others entry is added only when something was pooled; the sort places it by its
        // count like any other entry, largest first.
        if (others.viewCount > 0) entries.add(others)
        entries.sortWith { one, two -> compareByViewCount(one, two) }
        bins.clear()
        bins.addAll(entries)

        val top: ArrayList<CountLabel> = ArrayList<CountLabel>()

        for (r in bins) {
            var mname = r.name ?: ""
            // Names longer than 12 characters are cut to 11 characters plus an ellipsis, so a
            // 20-character name becomes 14 characters.
            if (mname.length > 12) {
                mname = mname.substring(0, 11) + "..."
            }

            top.add(CountLabel(r.viewCount, mname))
        }

        callback.invoke(top)
    }

    /**
     * Counts stats per state code, keeping only stats whose country code matches the current
     * user's country, or US when there is no user or no country, ignoring case. Stats with a null
     * state code are skipped.
     */
    fun computeStateBarChart(callback: Function1<ArrayList<ChartEntry>, Unit>) {
        try {
            stateEntries.clear()
            val originals: ArrayList<VideoCampaignStat> = ArrayList<VideoCampaignStat>()
            val stats  = stats.value
            if (stats != null) originals.addAll(stats)

            for (o in originals) {
                if (o.location?.countryCode != null &&
                            o.location?.countryCode?.lowercase(Locale.getDefault()) ==
                            (UserSessionManager.currentUser?.country ?: "US")
                                .lowercase(
                                    Locale.getDefault()
                                )
                    ) {
                        val st = o.location?.stateCode
                        if (st != null) {
                            var found = false
                            for (cand in stateEntries) {
                                if (st == cand.state) {
                                    cand.count++
                                    found = true
                                }
                            }
                            if (!found) {
                                val e: VideoCampaignStatEntry = VideoCampaignStatEntry()
                                e.state = st
                                e.count = 1
                                stateEntries.add(e)
                            }
                        }
                }
            }

            // Sorting by state code keeps getStateEntries in the same order as the bars in result.
            if (stateEntries.size > 1) stateEntries.sortWith(StateComparator())

            val result: ArrayList<ChartEntry> = ArrayList<ChartEntry>()
            for (i in stateEntries.indices) {
                val res = stateEntries.get(i)
                // Bars sit 10 x-units apart, so the third state is at x = 20.
                result.add(ChartEntry(i * 10f, res.count.toFloat()))
            }

            callback.invoke(result)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The same list the chart was built from; callers read state labels and counts from it by bar
     * index.
     */
    fun getStateEntries(): ArrayList<VideoCampaignStatEntry> {
        return stateEntries
    }

    /**
     * Builds two bar series over the same sorted, de-duplicated video names: for each name, how
     * many stats have no lead and how many have one. The callback gets the no-lead counts, both
     * chart series and one shared y maximum.
     */
    fun computeLeadBarChart(
        callback: Function4<ArrayList<VideoCampaignStatEntry>, ArrayList<ChartEntry>, ArrayList<ChartEntry>, Int, Unit>
    ) {
        try {
            videoNames.clear()
            val sortedVideoLeads = ArrayList<VideoCampaignStatEntry>()
            val sortedInfoLeads = ArrayList<VideoCampaignStatEntry>()

            val originals: ArrayList<VideoCampaignStat> = ArrayList<VideoCampaignStat>()
            val stats = stats.value
            if (stats != null) originals.addAll(stats)

            // Sorting by name first makes videoNames alphabetical, which fixes every bar's x
            // position.
            if (originals.size > 1) originals.sortWith(NameComparator())

            for (o in originals) {
                val name = o.name ?: ""

                if (!videoNames.contains(name)) {
                    videoNames.add(name)
                }

                // Stats with no lead go to the video series and those with a lead to the info
                // series; countTelraTix splits on lead first name instead, so the totals can
                // differ.
                if (o.lead == null) {
                    var found = false
                    for (b in sortedVideoLeads) {
                        if (o.name == b.name) {
                            b.count++
                            found = true
                        }
                    }
                    if (!found) {
                        val bo = VideoCampaignStatEntry()
                        bo.name = o.name
                        bo.count = 1
                        sortedVideoLeads.add(bo)
                    }
                } else {
                    var found = false
                    for (b in sortedInfoLeads) {
                        if (o.name == b.name) {
                            b.count++
                            found = true
                        }
                    }
                    if (!found) {
                        val bo = VideoCampaignStatEntry()
                        bo.name = o.name
                        bo.count = 1
                        sortedInfoLeads.add(bo)
                    }
                }
            }

            //Video Leads
            val sortedVideoLeadsChart = ArrayList<ChartEntry>()
            val sortedInfoLeadsChart = ArrayList<ChartEntry>()

            // Both series start with a zero bar for every name, so a name found in only one series
            // still has a bar at its index in the other.
            for (i in videoNames.indices) {
                sortedVideoLeadsChart.add(ChartEntry(i.toFloat(), 0f))
                sortedInfoLeadsChart.add(ChartEntry(i.toFloat(), 0f))
            }

            // maxY covers the largest count in either series, rounded up to a multiple of 5:
            // counts of 7 and 11 give 15.
            var maxY = 5
            for (o in sortedVideoLeads) {
                for (x in videoNames.indices) {
                    val v = videoNames[x]

                    if (o.name == v) {
                        sortedVideoLeadsChart[x] = ChartEntry(x.toFloat(), o.count.toFloat())
                    }

                    while (o.count > maxY) maxY += 5
                }
            }

            for (o in sortedInfoLeads) {
                for (x in videoNames.indices) {
                    val v = videoNames[x]
                    if (o.name == v) {
                        sortedInfoLeadsChart[x] = ChartEntry(x.toFloat(), o.count.toFloat())
                    }
                }
                while (o.count > maxY) maxY += 5
            }

            // Only the no-lead list is passed back; the caller gets the lead counts only through
            // the second chart series.
            callback.invoke(sortedVideoLeads, sortedVideoLeadsChart, sortedInfoLeadsChart, maxY)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Produces two counts over all stats: first the stats whose lead has a first name, labeled
     * videoLabel, then those with no lead or no first name, labeled infoLabel.
     */
    fun countTelraTix(
        videoLabel: String?,
        infoLabel: String?,
        callback: Function1<ArrayList<CountLabel>, Unit>
    ) {
        val originals: ArrayList<VideoCampaignStat> = ArrayList<VideoCampaignStat>()
        val stats = stats.value
        if (stats != null) originals.addAll(stats)

        var videoLeads = 0
        var infoLeads = 0
        for (o in originals) {
            if (o.lead?.firstName == null) {
                infoLeads++
            } else {
                videoLeads++
            }
        }

        val videoEntry =
            CountLabel(videoLeads, videoLabel)
        val infoEntry =
            CountLabel(infoLeads, infoLabel)

        val entries = ArrayList<CountLabel>()
        entries.add(videoEntry)
        entries.add(infoEntry)
        callback.invoke(entries)
    }

    /**
     * Counts all stats, including ones the charts filter out.
     */
    val statsCount: Int
        get() {
            val stats = stats.value
            return stats?.size ?: 0
        }

    /**
     * With no stats the callback is never called; if serialization fails, the trace is printed and
     * the callback is skipped.
     */
    fun getStatsJson(callback: Function1<String?, Unit>) {
        val stats = stats.value
        if (stats == null || stats.isEmpty()) return

        try {
            val statsJson = Gson().toJson(stats)
            callback.invoke(statsJson)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getStatsLiveData(): LiveData<List<VideoCampaignStat>> {
        return stats
    }

    fun getVideoNames(): ArrayList<String> {
        return videoNames
    }

    /**
     * The arguments are swapped so that larger counts come first.
     */
    private fun compareByViewCount(one: VideoCampaignStat, two: VideoCampaignStat): Int {
        return two.viewCount.compareTo(one.viewCount)
    }

    /**
     * Does nothing until the first network response has arrived.
     */
    fun reloadIfPending() {
        if (needsReload) {
            fetchStats()
        }
    }

    /**
     * False for both a null list and an empty one.
     */
    fun hasStats(): Boolean {
        return !(stats.value.isNullOrEmpty())
    }

    /**
     * Any response marks a reload as pending; a failed response or missing data leaves the current
     * stats alone, and a parsed list is saved through ContactApi before it replaces the LiveData
     * value.
     */
    private inner class StatsResponseCallback: Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            needsReload = true
            if (!response.success) {
                return
            }

            val `object` = response.data
            if (`object` == null) {
                return
            }

            try {
                // response.data is turned back into JSON text with toString and parsed as a list;
                // if that fails, the trace is printed and nothing is saved or set.
                val statsList: ArrayList<VideoCampaignStat> = Gson().fromJson(
                    `object`.toString(),
                    object : TypeToken<ArrayList<VideoCampaignStat>>() {}.type
                )
                ContactApi.saveVideoStats(statsList)
                // LiveData's setValue must be called on the main thread.
                stats.setValue(statsList)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Receives the list loaded by ContactApi.loadVideoStats and sets it as the stats value without
     * changing it.
     */
    internal inner class StatsListCallback : Function1<ArrayList<VideoCampaignStat>, Unit> {
        override fun invoke(entries: ArrayList<VideoCampaignStat>) {
            updateStats(entries)
        }

        fun updateStats(stats: ArrayList<VideoCampaignStat>) {
            this@VideoStatsViewModel.stats.value = stats
        }
    }

    /**
     * compareValues puts a null before any value, then uses natural String order.
     */
    class StateComparator : Comparator<VideoCampaignStatEntry> {
        override fun compare(o1: VideoCampaignStatEntry, o2: VideoCampaignStatEntry): Int {
            return compareValues(o1.state, o2.state)
        }
    }

    /**
     * Orders stats by name the same way, with null names first.
     */
    class NameComparator : Comparator<VideoCampaignStat> {
        override fun compare(o1: VideoCampaignStat, o2: VideoCampaignStat): Int {
            return compareValues(o1.name, o2.name)
        }
    }

}
