/*
 * Holds one lead and the email and video campaign stats fetched for it. setLead parses the lead
 * from JSON and then starts both loaders, which read the lead's key, so it must run before any
 * stats appear. Each loader parses its response into a list and posts it to its own LiveData. A
 * failed request, null data or a parse error leaves the previous value in place. The two requests
 * are independent and can finish in either order.
 */
package app.telratix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

class TelraTixViewModel : ViewModel() {

    /**
     * Stays an empty Contact until setLead parses one.
     */
    private var lead: Contact = Contact()
    private val renmeNex : MutableLiveData<List<EmailCampaignStat>> = MutableLiveData()
    private val videoStats : MutableLiveData<List<VideoCampaignStat>> = MutableLiveData()

    private fun loadRenmeNex() {
        WebApiClient.instance
            .getLeadRenmeNex(lead.leadPK.toString()) { r ->
                if (r.success) {
                    r.data?.let {
                        try {
                            val e =
                                Gson().fromJson<List<EmailCampaignStat>>(it.toString(),
                                    object : TypeToken<List<EmailCampaignStat>>() {}.type)
                            // Gson returns null for a JSON null, and that result is not posted.
                            if (e != null)
                                renmeNex.postValue(e)
                        } catch (e: Exception) {
                        }
                    }
                }
            }

    }

    private fun loadVideoStats() {
        WebApiClient.instance
            .getLeadVideoStats(lead.leadPK.toString()) { r ->
                if (r.success) {
                    r.data?.let {
                        try {
                            val v =
                                Gson().fromJson<List<VideoCampaignStat>>(it.toString(),
                                    object : TypeToken<List<VideoCampaignStat>>() {}.type)
                            if (v != null)
                                videoStats.postValue(v)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
    }



    fun getRenmeNexLive() : LiveData<List<EmailCampaignStat>> { return renmeNex }

    fun getVideoStatJson(index: Int, response: (String) -> Unit){
        // An unset list or an out-of-range index is caught, so response is not called.
        try{
            videoStats.value?.let { response(Gson().toJson(it[index])) }
        }catch (e: Exception){}
    }

    fun getVideoStatsLive() : LiveData<List<VideoCampaignStat>> { return videoStats }

    fun setLead(leadJson: String?){
        leadJson?.let {
            // A null string does nothing, and a parse failure keeps the previous lead and starts
            // no loads.
            try {
                this.lead = Gson().fromJson(leadJson,Contact::class.java)
                loadRenmeNex()
                loadVideoStats()
            }catch (e: Exception){ } }
    }

}
