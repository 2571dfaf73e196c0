/*
 * Holds a list of email campaign statistics in LiveData and turns it into chart data: a subject
 * ranking, read and unread bars per culture and per subject, and a line of reads per day.
 * Construction loads the locally saved list through ContactApi and then requests the server list
 * for DateRange; whichever callback sets the value last wins, and a successful server list is also
 * saved locally. Each build method reads the current list, tallies records into buckets and passes
 * the result to a callback. Three builds refill a shared label list (dateLabels, subjects,
 * cultureNames) that callers read through the getters. An exception thrown before a callback is
 * printed and swallowed, so that build delivers nothing.
 */
package app.renmenex

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat
import com.dornera.mainSDK.data.models.stats.EmailCampaignStatEntry

import app.core.ContactApi
import app.core.DateRange
import app.core.LocaleManager
import app.format.DateUtils
import app.network.WebApiClient

import java.util.ArrayList
import java.util.Date

import chart.ChartEntry
import chart.PointEntry
import chart.CountLabel

class RenmeNexViewModel : ViewModel() {

    /**
     * Single source for every build method. It is null until a load delivers a list, and each
     * build then works on an empty list, except exportStatsJson, which does nothing.
     */
    private val statsLiveData = MutableLiveData<List<EmailCampaignStat>>()

    /**
     * Axis labels filled by buildDateEntries, one per point in the same order, so label i belongs
     * to the point with x = i.
     */
    private val dateLabels: MutableList<String> = mutableListOf()

    /**
     * Distinct non-empty subjects in sorted order after buildSubjectEntries; index i matches the x
     * value in both of its entry lists.
     */
    private var subjects: MutableList<String> = mutableListOf()

    /**
     * compareValues puts null subjects before any string.
     */
    private class SubjectComparator : Comparator<EmailCampaignStat> {
        override fun compare(o1: EmailCampaignStat, o2: EmailCampaignStat): Int {
            return compareValues(o1.messageSubject, o2.messageSubject)
        }
    }

    /**
     * The local load starts first so a saved list can appear before the server answers; if its
     * callback fires after the server one, it replaces the newer list.
     */
    init {
        loadLocalStats()
        loadStats()
    }

    /**
     * Reversing the arguments sorts larger read counts first, giving a descending ranking.
     */
    private fun compareByReadCountDesc(o1: EmailCampaignStat, o2: EmailCampaignStat): Int {
        return o2.readCount.compareTo(o1.readCount)
    }

    /**
     * A null date becomes the current time at comparison, so an undated entry sorts after every
     * earlier date.
     */
    private fun compareByDate(o1: EmailCampaignStatEntry, o2: EmailCampaignStatEntry): Int {
        val d1 = o1.date ?: Date()
        val d2 = o2.date ?: Date()
        return d1.compareTo(d2)
    }

    /**
     * A failed response or null data leaves the current list as it is, and a JSON error is printed
     * without publishing. On success the parsed list is saved through ContactApi and then
     * published.
     */
    private fun loadStats() {
        WebApiClient.getUserRenmeNex(DateRange.startDate, DateRange.endDate) { response ->
            if (response.success) {
                val jsonObject = response.data
                if (jsonObject != null) {
                    try {
                        val gson = Gson()
                        val listType = object : TypeToken<List<EmailCampaignStat>>() {}.type
                        val result: List<EmailCampaignStat> = gson.fromJson(jsonObject.toString(), listType)
                        val newStats = ArrayList<EmailCampaignStat>()
                        newStats.addAll(result)
                        ContactApi.saveRenmeNex(newStats)
                        statsLiveData.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun loadLocalStats() {
        ContactApi.loadRenmeNex { result ->
            statsLiveData.value = result
        }
    }

    /**
     * Returns the backing list itself, so its contents change on the next buildDateEntries call.
     */
    fun getDateLabels(): List<String> {
        return dateLabels
    }

    /**
     * When no list is loaded yet, the callback is never invoked.
     */
    fun exportStatsJson(response: (String) -> Unit) {
        statsLiveData.value?.let { stats ->
            response.invoke(Gson().toJson(stats))
        }
    }

    fun observeStats(): LiveData<List<EmailCampaignStat>> {
        return statsLiveData
    }

    /**
     * Ranks subjects by how many records with at least one read carry them, not by summed reads:
     * each such record counts as one. Records are copied first so overwriting readCount leaves the
     * published list alone.
     */
    fun buildSubjectRanking(budgetText: String?, response: (List<CountLabel>) -> Unit) {
        try {
            val emails = ArrayList<EmailCampaignStat>()
            val emailReads = ArrayList<EmailCampaignStat>()

            statsLiveData.value?.map { email ->
                val copy = EmailCampaignStat().apply {
                    messageSubject = email.messageSubject
                    readCount = email.readCount
                }
                if (copy.readCount > 0) {
                    emailReads.add(copy)
                }
            }
            // Ends as the number of records with reads, the denominator of the percentage below.
            var count = 0
            emailReads.map { subject ->
                subject.readCount = 1
                var exists = false
                count++
                emails.map { e ->
                    if (subject.messageSubject == e.messageSubject) {
                        exists = true
                        e.readCount = e.readCount + 1
                    }
                }

                if (!exists) {
                    emails.add(subject)
                }
            }

            // Subjects with less than 3% of all reads are grouped under the given label
            val newEmails = ArrayList<EmailCampaignStat>()
            val other = EmailCampaignStat().apply {
                messageSubject = budgetText
                readCount = 0
            }
            // Example: with count 50, a subject on 1 record is 2% and joins the grouped entry,
            // while one on 2 records is 4% and stays.
            emails.map { email ->
                val percentile = (email.readCount.toFloat() / count.toFloat()) * 100.0f
                if (percentile < 3) {
                    other.readCount = other.readCount + email.readCount
                }
                else {
                    newEmails.add(email)
                }
            }
            // The grouped entry is added only when something fell below the threshold, and it is
            // then sorted by its summed count like any other entry.
            if (other.readCount > 0) {
                newEmails.add(other)
            }
            newEmails.sortWith { o1, o2 -> compareByReadCountDesc(o1, o2) }
            emails.clear()
            emails.addAll(newEmails)

            val labels = ArrayList<CountLabel>()
            emails.map { r ->
                var label = r.messageSubject ?: ""
                // Labels over 12 characters keep their first 11 plus three dots: a 15-character
                // subject becomes 14 characters, and a 12-character one stays whole.
                if (label.length > 12) {
                    val shortLabel = label.substring(0, 11)
                    label = "$shortLabel..."
                }
                labels.add(CountLabel(r.readCount.toFloat(), label))
            }
            response.invoke(labels)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns the backing list itself, which buildSubjectEntries clears and refills.
     */
    fun getSubjects(): MutableList<String> {
        return subjects
    }

    /**
     * Holds culture codes after the tally in buildCultureChart, then language names once
     * fetchLanguages answers; a code with no match stays as it is.
     */
    private var cultureNames: MutableList<String> = mutableListOf()

    fun getCultureNames(): MutableList<String> {
        return cultureNames
    }

    /**
     * Counts, per non-empty culture, the unread records (readCount 0) and the read records, so a
     * record with 10 reads adds 1 to the read bar. The response gets the culture count, a y-axis
     * maximum, and the read and unread entries, indexed like cultureNames.
     */
    fun buildCultureChart(response: (Int, Int, List<ChartEntry>, List<ChartEntry>) -> Unit) {
        try {
            val emails = ArrayList<EmailCampaignStat>()
            val emailReads = ArrayList<EmailCampaignStat>()
            val emailUnreads = ArrayList<EmailCampaignStat>()

            // Full copies are needed because the first record of each culture becomes its bucket
            // and has its readCount overwritten.
            statsLiveData.value?.map { email ->
                val copy = EmailCampaignStat().apply {
                    statPK = email.statPK
                    messageKey = email.messageKey
                    cultureName = email.cultureName
                    messageSubject = email.messageSubject
                    readCount = email.readCount
                    dateRead = email.dateRead
                    dateSent = email.dateSent
                    headerTitle = email.headerTitle
                    isHeader = email.isHeader
                    lead = email.lead
                }
                emails.add(copy)
            }

            // Names are kept in order of first appearance, and that order fixes each culture's x
            // position.
            cultureNames.clear()
            emails.map { r ->
                val cultureName = r.cultureName ?: ""
                if (cultureName.isNotEmpty()) {
                    if (!cultureNames.contains(cultureName)) {
                        cultureNames.add(cultureName)
                    }
                    if (r.readCount == 0) {
                        var exists = false
                        emailUnreads.map { e ->
                            if (r.cultureName == e.cultureName) {
                                exists = true
                                e.readCount = e.readCount + 1
                            }
                        }
                        if (!exists) {
                            r.readCount = 1
                            emailUnreads.add(r)
                        }
                    }
                    else {
                        var exists = false
                        emailReads.map { e ->
                            if (r.cultureName == e.cultureName) {
                                exists = true
                                e.readCount = e.readCount + 1
                            }
                        }
                        if (!exists) {
                            r.readCount = 1
                            emailReads.add(r)
                        }
                    }
                }
            }

            // Taken before the language lookup, so it is the number of distinct codes.
            val cultureCount = cultureNames.size
            var maxX = 0

            val readChartEntries = ArrayList<ChartEntry>()
            val unreadChartEntries = ArrayList<ChartEntry>()

            // Each culture starts with a zero entry in both lists, so every index exists even when
            // a culture has only read or only unread records.
            cultureNames.mapIndexed { key, _ ->
                readChartEntries.add(ChartEntry(key.toFloat(), 0.0f))
                unreadChartEntries.add(ChartEntry(key.toFloat(), 0.0f))
            }

            emailUnreads.map { i ->
                cultureNames.mapIndexed { key, f ->
                    if (i.cultureName == f) {
                        unreadChartEntries[key] = ChartEntry(key.toFloat(), i.readCount.toFloat())
                    }
                }
                // Axis maximum grows in steps of 5
                while (i.readCount > maxX) {
                    // maxX starts at 0 here, so no records give 0, and a largest count of 12 gives
                    // 15.
                    maxX += 5
                }
            }


            emailReads.map { i ->
                cultureNames.mapIndexed { key, f ->
                    if (i.cultureName == f) {
                        readChartEntries[key] = ChartEntry(key.toFloat(), i.readCount.toFloat())
                    }
                }
                while (i.readCount > maxX) {
                    maxX += 5
                }
            }

            // The response is invoked only inside this callback. If the callback runs after this
            // method returns, an exception thrown there is not caught by this try.
            LocaleManager.fetchLanguages { cultures ->
                // Replace culture codes with the language names
                cultureNames.mapIndexed { index, name ->
                    cultures.map { c ->
                        val countryName = c.cultureName
                        if (countryName != null) {
                            // Matching ignores case. A matched code becomes the language name, or
                            // an empty string when that name is null.
                            if (name.toLowerCase() == countryName.toLowerCase()) {
                                cultureNames[index] = c.name ?: ""
                            }
                            Unit
                        } else {
                            null
                        }
                    }
                }
                response.invoke(cultureCount, maxX, readChartEntries, unreadChartEntries)
            }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Keyed by subject, with records sorted by subject first, so subjects and both entry lists are
     * in alphabetical order. The first callback argument holds only the unread tallies; read
     * tallies reach the caller only as chart entries.
     */
    fun buildSubjectEntries(response: (List<EmailCampaignStatEntry>, List<ChartEntry>, List<ChartEntry>, Int) -> Unit) {
        try {
            subjects.clear()

            val emailUnreads = ArrayList<EmailCampaignStatEntry>()
            val emailReads = ArrayList<EmailCampaignStatEntry>()
            val emails = ArrayList<EmailCampaignStat>()

            // Records are shared, not copied. This method writes only to new
            // EmailCampaignStatEntry tallies.
            val rs = statsLiveData.value
            if (rs != null) {
                emails.addAll(rs)
            }

            if (emails.count() > 1) {
                emails.sortWith(SubjectComparator())
            }

            emails.map { r ->
                val subject = r.messageSubject ?: ""
                if (subject.isNotEmpty()) {
                    if (!subjects.contains(subject)) {
                        subjects.add(subject)
                    }
                    if (r.readCount == 0) {
                        var exists = false
                        emailUnreads.map { e ->
                            if (r.messageSubject == e.name) {
                                exists = true
                                e.count = e.count + 1
                            }
                        }
                        if (!exists) {
                            val entry = EmailCampaignStatEntry()
                            entry.name = r.messageSubject
                            entry.count = 1
                            emailUnreads.add(entry)
                        }
                    }
                    else {
                        var exists = false
                        emailReads.map { e ->
                            if (r.messageSubject == e.name) {
                                exists = true
                                e.count = e.count + 1
                            }
                        }
                        if (!exists) {
                            val entry = EmailCampaignStatEntry()
                            entry.name = r.messageSubject
                            entry.count = 1
                            emailReads.add(entry)
                        }
                    }
                }
            }

            val readChartEntries = ArrayList<ChartEntry>()
            val unreadChartEntries = ArrayList<ChartEntry>()

            subjects.mapIndexed { key, _ ->
                readChartEntries.add(ChartEntry(key.toFloat(), 0.0f))
                unreadChartEntries.add(ChartEntry(key.toFloat(), 0.0f))
            }
            // Starting at 5 keeps the axis at least 5 even when every tally is 1; a tally of 7
            // raises it to 10.
            var maxX = 5
            emailUnreads.map { i ->
                subjects.mapIndexed { key, f ->
                    if (i.name == f) {
                        unreadChartEntries[key] = ChartEntry(key.toFloat(), i.count.toFloat())
                    }
                }

                while (i.count > maxX) {
                    maxX += 5
                }
            }

            emailReads.map { i ->
                subjects.mapIndexed { key, f ->
                    if (i.name == f) {
                        readChartEntries[key] = ChartEntry(key.toFloat(), i.count.toFloat())
                    }
                }
                while (i.count > maxX) {
                    maxX += 5
                }
            }

            response.invoke(emailUnreads, readChartEntries, unreadChartEntries, maxX)
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Each record with reads and a dateRead counts once, whatever its readCount. The response gets
     * that record count, a y-axis maximum in steps of 5 (at least 5) and one point per day, with
     * dateLabels filled in the same order.
     */
    fun buildDateEntries(response: (Int, Int, ArrayList<PointEntry>) -> Unit) {
        try {
            dateLabels.clear()

            val countChartEntries = ArrayList<PointEntry>()

            val dates = ArrayList<EmailCampaignStatEntry>()
            val dateGroups = ArrayList<EmailCampaignStatEntry>()

            countChartEntries.clear()
            dates.clear()
            dateGroups.clear()

            // ISO text for now, the fallback day when an entry has no dateCreated.
            val currentDate = DateUtils.formatIsoDateTime(Date())
            val emails = ArrayList<EmailCampaignStat>()
            val rs = statsLiveData.value
            if (rs != null) {
                emails.addAll(rs)
            }

            var count = 0
            var maxX = 5

            // When stats exist but none are read and dated, no point is added, unlike the empty
            // case below.
            if (emails.isNotEmpty()) {
                emails.map { e ->
                    if (e.readCount > 0) {
                        val d = e.dateRead
                        if (d != null) {
                            val item = EmailCampaignStatEntry()
                            item.dateCreated = d
                            item.readCount = 1
                            // An unparseable dateRead sorts as the current time; its day label
                            // still comes from the raw text.
                            item.date = DateUtils.parseIsoDateTimeUtc(d) ?: Date()
                            dates.add(item)
                            count += 1
                        }
                    }
                }

                // Sorting before grouping keeps the groups, and so the x values, in date order.
                dates.sortWith { o1, o2 -> compareByDate(o1, o2) }
                // Group reads by their formatted day
                dates.map { d ->
                    val dc = d.dateCreated ?: currentDate
                    // Entries with the same formatted day text share a group. The first entry of a
                    // day becomes the group with count 1, and each later one adds its readCount of
                    // 1. Example: three reads on one day and one on the next give points (0, 3)
                    // and (1, 1).
                    d.dateParsed = DateUtils.formatIsoAsMediumDateUtc(dc)
                    var exists = false
                    dateGroups.forEach { g ->
                        if (g.dateParsed == d.dateParsed) {
                            exists = true
                            g.count = g.count + d.readCount
                        }
                    }
                    if (!exists) {
                        d.count = d.readCount
                        dateGroups.add(d)
                    }
                }
                dateGroups.mapIndexed { i, d ->
                    countChartEntries.add(PointEntry(i.toFloat(), d.count.toFloat()))
                    dateLabels.add(d.dateParsed ?: "")
                    while (d.count > maxX) {
                        maxX += 5
                    }
                }
            }
            else {
                // With no stats at all, one point at (0, 0) is still sent, while count stays 0 and
                // maxX 5.
                countChartEntries.add(PointEntry(0.0f, 0.0f))
            }

            response.invoke(count, maxX, countChartEntries)
        }
        catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Repeats only the server fetch; the local copy is not reloaded.
     */
    fun reload() {
        loadStats()
    }
}
