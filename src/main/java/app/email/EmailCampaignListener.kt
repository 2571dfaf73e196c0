/*
 * Callbacks the adapter fires when a campaign's button or one of its message rows is tapped.
 */
package app.email

import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.sharable.EmailCampaign

interface EmailCampaignListener {
    fun onMessageClicked(message: EmailMessage)
    fun onCampaignClicked(campaign: EmailCampaign)
}
