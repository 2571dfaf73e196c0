/*
 * Captures List<VideoCampaignStat> so Gson can deserialize a JSON array into it.
 */
package app.stats2

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

class VideoCampaignStatListType : TypeToken<List<VideoCampaignStat>>() {
}
