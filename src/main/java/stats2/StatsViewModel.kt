/*
 * Turns the server's app-usage statistics into a list for display. fetchStats requests stats for a
 * date range through WebApiClient, parses the response data into AppStat objects with Gson, passes
 * them through filterAllowedStats and hands the result to the caller's callback. Feature flags are
 * read from ThemeManager2 while filtering, so the same response can yield different lists as the
 * flags change. getSponsorship separately builds a URL string from ThemeManager2 with user
 * placeholders filled in.
 */
package stats2

import androidx.lifecycle.ViewModel
import app.core.ThemeManager2
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.AppStat

class StatsViewModel : ViewModel() {


    /**
     * Keeps stats in their original order, but only those whose key matches a branch below. Any
     * other key is silently dropped. Some keys are always kept. The rest are kept only while their
     * ThemeManager2 feature flag is on. The three sample-page keys all depend on the same
     * galdeRex flag.
     */
    private fun filterAllowedStats(list: ArrayList<AppStat>): ArrayList<AppStat> {
        // A new list is built on each call, so the input list is left unchanged; for example
        // [Calls_Placed, Unknown_Key, Leads_Added] gives [Calls_Placed, Leads_Added].
        val newList = ArrayList<AppStat>()

        for (stat in list) {
            // Flags are fetched again for each flagged stat, so the result reflects ThemeManager2
            // as it is during this loop; repeated keys are each kept or dropped the same way.
            when (stat.key) {
                "Lead_Groups_Created" -> {
                    if (ThemeManager2.getFeatures().manageGroups) {
                        newList.add(stat)
                    }
                }
                "Profile_Updates" -> {
                    newList.add(stat)
                }
                "News_Articles_Viewed" -> {
                    if (ThemeManager2.getFeatures().newsFeed) {
                        newList.add(stat)
                    }
                }
                "Video_Playlists_Sent" -> {
                    if (ThemeManager2.getFeatures().videoPlaylist) {
                        newList.add(stat)
                    }
                }
                "Video_Stats_Vieed" -> {
                    if (ThemeManager2.getFeatures().videoStats) {
                        newList.add(stat)
                    }
                }
                "Leads_Added" -> {
                    newList.add(stat)
                }
                "Facebook_Page_Posts_Posted" -> {
                    newList.add(stat)
                }
                "Videos_Sent" -> {
                    if (ThemeManager2.getFeatures().videos) {
                        newList.add(stat)
                    }
                }
                "Calls_Placed" -> {
                    newList.add(stat)
                }
                "YouTube_Videos_Sent" -> {
                    if (ThemeManager2.getFeatures().youtubeVideos) {
                        newList.add(stat)
                    }
                }
                "Email_Messages_Sent" -> {
                    newList.add(stat)
                }
                "SMS_Messages_Sent" -> {
                    newList.add(stat)
                }
                "Action_Paths_Started" -> {
                    newList.add(stat)
                }
                "Email_Stats_Viewed" -> {
                    newList.add(stat)
                }
                "Personal_Sample_Pages_Sent" -> {
                    if (ThemeManager2.getFeatures().galdeRex) {
                        newList.add(stat)
                    }
                }
                "Optimisms_Shared" -> {
                    if (ThemeManager2.getFeatures().optimisms) {
                        newList.add(stat)
                    }
                }
                "Training_Videos_Viewed" -> {
                    if (ThemeManager2.getFeatures().trainingVideos) {
                        newList.add(stat)
                    }
                }
                "Signup_Links_Sent" -> {
                    newList.add(stat)
                }
                "Corporate_Sample_Pages_Sent" -> {
                    if (ThemeManager2.getFeatures().galdeRex) {
                        newList.add(stat)
                    }
                }
                "Personal_Samples_Fulfilled" -> {
                    if (ThemeManager2.getFeatures().galdeRex) {
                        newList.add(stat)
                    }
                }
                "Action_Paths_Completed" -> {
                    newList.add(stat)
                }
                "Leads_Added_From_Contacts" -> {
                    newList.add(stat)
                }

            }
        }

        return newList
    }


    fun getSponsorship(): String {
        // Falls back to an empty string when placeholder substitution yields null, so callers
        // always get a non-null String.
        return WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().jnsSponsorship) ?: ""
    }


    /**
     * Null dates are passed to the request unchanged. The callback runs only when the request
     * succeeds, the response carries data and that data parses to a non-null list. On failure,
     * missing data or a parse error it is never called, so callers get no signal in those cases.
     */
    fun fetchStats(startDate: String?, endDate: String?, stats: ((ArrayList<AppStat>) -> Unit)) {
        WebApiClient.getUserAppStats(startDate, endDate, { webResponse2 ->
            if (webResponse2.success) {
                webResponse2.data?.let {
                    try {
                        val gson = Gson()

                        // The data is turned back into text with toString and parsed as a JSON
                        // array; the anonymous TypeToken subclass keeps the ArrayList<AppStat>
                        // element type that generic erasure would otherwise lose, so Gson builds
                        // AppStat objects rather than maps.
                        gson.fromJson<ArrayList<AppStat>>(
                            it.toString(),
                            object :
                                TypeToken<ArrayList<AppStat>>() {

                            }.type
                        )?.let { allStats ->
                            val allowedStats = ArrayList<AppStat>()

                            allowedStats.addAll(filterAllowedStats(allStats))

                            stats.invoke(allowedStats)
                        }
                    } catch (e: Exception) {
                        // Parse errors are only printed, and the callback is skipped.
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
