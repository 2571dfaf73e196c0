/*
 * Turns a JSON array of email campaign stats into the grouped list that RenmeNexAdapter shows, and
 * publishes it through liveStats. loadStats parses and stores the stats, then groupStatsByHeader
 * labels them, sorts them and inserts header entries. Any exception is printed and leaves
 * liveStats unchanged.
 */
package app.dormelin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat

class RenmeNexViewModel : ViewModel() {
    private var stats : MutableList<EmailCampaignStat> = mutableListOf()
    private var headerTitles: MutableList<String> = mutableListOf()

    private val _liveStats = MutableLiveData<List<EmailCampaignStat>>()
    val liveStats: LiveData<List<EmailCampaignStat>> get() = _liveStats

    private var fallbackHeaderTitle: String = ""

    /**
     * Each stat's headerTitle is overwritten in place with its lead's display name or the fallback
     * title. The stats are then sorted case-insensitively, and a header entry is added before the
     * first stat with each title. Because contains is case-sensitive, "Ann" and "ann" sort next to
     * each other but each gets its own header.
     */
    private fun groupStatsByHeader() {
        val finalStats: MutableList<EmailCampaignStat> = mutableListOf()
        headerTitles.clear()

        try {
            stats.map {
                if(!it.lead?.displayName.isNullOrEmpty()) {
                    it.headerTitle = it.lead?.displayName
                }
                else {
                    it.headerTitle = fallbackHeaderTitle
                }
            }
            stats.sortWith(Comparator { first, second ->
                (first.headerTitle ?: "").compareTo(second.headerTitle ?: "", ignoreCase = true)
            })
            stats.map {
                // Insert a header row before the first stat of each group
                if (!headerTitles.contains(it.headerTitle)) {
                    headerTitles.add(it.headerTitle ?: "")

                    finalStats.add(EmailCampaignStat(headerTitle = it.headerTitle, isHeader = true))

                }
                finalStats.add(it)
            }
            // LiveData setValue must run on the main thread, so loadStats has to be called there.
            _liveStats.value = finalStats
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadStats(renmeNexJson: String?, fallbackHeaderTitle: String?) {
        // This is set before grouping because groupStatsByHeader reads it. A null JSON string
        // leaves both stats and liveStats as they were.
        this.fallbackHeaderTitle = fallbackHeaderTitle ?: ""
        try {
            if (renmeNexJson != null) {
                val type = object : TypeToken<List<EmailCampaignStat>>() {}.type
                stats = Gson().fromJson(renmeNexJson, type)
                groupStatsByHeader()
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

}
