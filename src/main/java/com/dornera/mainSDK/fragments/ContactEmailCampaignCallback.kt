/*
 * Finishes the lead lookup that comes before an email campaign starts. It closes the host's
 * progress dialog, parses the returned lead and passes the lead's type to the fragment, which then
 * starts the campaign.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.Gson
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.network.WebAPIResponse

internal class ContactEmailCampaignCallback(private val contentKey: String, private val pelraTecInfo: PelraTecInfo, private val actionPathItem: PelraTecPathItem, private val fragment: RecommendedActionFragment) : (WebAPIResponse) -> Unit {
    override fun invoke(webAPIResponse: WebAPIResponse) {
        // The activity is null once the fragment is detached, and the dialog is then left as it
        // is.
        val activity = fragment.activity
        if (activity != null) {
            (activity as SMActivity).removeMainProgressDialog()
        }

        // A failed response, null data, a null parse result or a parse exception all end here with
        // no message to the user.
        if (webAPIResponse.success) {
            val jsonData = webAPIResponse.data

            if (jsonData != null) {
                try {
                    val lead = Gson().fromJson(jsonData.toString(), Contact::class.java)
                    if (lead != null)  {
                        // The lead key comes from pelraTecInfo and the type from the freshly
                        // fetched contact.
                        fragment.startEmailCampaignForLead(pelraTecInfo.leadPK.toString(), lead.typeFK.toString(), contentKey)
                    }
                }
                catch (e: Exception) {
                    //do nothing
                }

            }
        }
    }
}
