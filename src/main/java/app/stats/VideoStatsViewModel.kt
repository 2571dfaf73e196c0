/*
 * Holds parsed video campaign stats and two caption strings, and turns them into a pair of counts
 * for a chart. loadStats must be called first to set the captions and parse the JSON list.
 * computeLeadCounts then counts the stats and returns its result through a callback instead of a
 * return value.
 */
package app.stats

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import chart.CountLabel

class VideoStatsViewModel: ViewModel() {

    private var campaignStats: List<VideoCampaignStat> = ArrayList()
    private var withLeadLabel: String = ""
    private var withoutLeadLabel: String = ""

    fun computeLeadCounts(response: (ArrayList<CountLabel>) -> Unit) {
        // A stat counts as having a lead only when its lead has a non-null first name, so each
        // stat lands in exactly one of the two counts.
        val withLead = campaignStats.count { it.lead?.firstName != null }
        val withoutLead = campaignStats.count { it.lead?.firstName == null }

        val leadCountStat = CountLabel(withLead, withLeadLabel)
        val viewCountStat = CountLabel(withoutLead, withoutLeadLabel)
        val countLabels = ArrayList<CountLabel>()

        // The order is fixed: the with-lead count comes first and the without-lead count second.
        countLabels.add(leadCountStat)
        countLabels.add(viewCountStat)
        response.invoke(countLabels)
    }

    fun loadStats( jsonStr: String?, withLeadLabel: String?, withoutLeadLabel: String?) {
        // Null captions become empty strings, and they are replaced even when jsonStr is null.
        this.withLeadLabel = withLeadLabel ?: ""
        this.withoutLeadLabel = withoutLeadLabel ?: ""
        jsonStr?.let {
            try {
                val listType = object : TypeToken<List<VideoCampaignStat>>() {
                }.type
                // If jsonStr is null or parsing throws, the previously loaded stats stay in place.
                campaignStats = Gson().fromJson(it, listType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
