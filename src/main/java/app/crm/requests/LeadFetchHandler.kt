/*
 * Drives a chain of debug requests from one lead-fetch response. The response is logged and parsed
 * into a Contact, and that contact's leadPK is used to request both its email campaigns and its
 * email messages. The nested handlers pass the same DebugViewModel and the parsed Contact down the
 * chain, so every step's result is logged in one place. The first campaign found is then started
 * for the contact, and the first message found is sent to it. A step whose parsed list is null or
 * empty ends its branch without further requests.
 */
package app.crm.requests

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.EmailCampaign
import app.core.UserSessionManager
import app.network.WebApiClient

internal class LeadFetchHandler(
    private val viewModel: DebugViewModel,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetUserLead", 6, 4)

        // If Gson returns null here, as it does for empty JSON, neither follow-up request is made.
        // Both follow-ups dereference UserSessionManager.currentUser with !!, so a user must be
        // set when this runs.
        val contact = Gson().fromJson(response.data.toString(), Contact::class.java) ?: return

        // Email campaigns
        WebApiClient.getEmailCampaigns(
            UserSessionManager.currentUser!!.mainPK.toString(),
            contact.leadPK.toString(),
            EmailCampaignsHandler(viewModel, contact)
        )

        // Email messages
        WebApiClient.getEmailMessages(
            UserSessionManager.currentUser!!.mainPK.toString(),
            contact.leadPK.toString(),
            EmailMessagesHandler(viewModel, contact)
        )

    }

    private class EmailCampaignsHandler(
        private val viewModel: DebugViewModel,
        private val contact: Contact,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "GetEmailCampaigns", 6, 26)

            // The TypeToken keeps EmailCampaign as the element type; without it the elements would
            // not be typed as EmailCampaign.
            val campaigns = Gson().fromJson<ArrayList<EmailCampaign>>(response.data.toString(), EmailCampaignListType().type)
            // Only the first campaign is started, and a null or empty list ends this branch.
            val campaign = campaigns?.firstOrNull() ?: return

            WebApiClient.startEmailCampaignForContact(
                contact.leadPK.toString(),
                contact.typeFK.toString(),
                campaign.emailCampaignPK,
                EmailCampaignStartHandler(viewModel)
            )
        }

        private class EmailCampaignListType : TypeToken<ArrayList<EmailCampaign>>()

        private class EmailCampaignStartHandler(
            private val viewModel: DebugViewModel,
        ) : Function1<WebAPIResponse, Unit> {
            override fun invoke(response: WebAPIResponse) {
                viewModel.addDebugResult(response, "StartEmailCampaignForContact", 6, 30)
            }
        }


    }

    private class EmailMessagesHandler(
        private val viewModel: DebugViewModel,
        private val contact: Contact,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "GetEmailMessages", 6, 28)

            val messages = Gson().fromJson<List<EmailMessage>>(response.data.toString(), EmailMessageListType().type)
            // This mirrors the campaign branch: only the first message is sent, and a null or
            // empty list ends this branch.
            val message = messages?.firstOrNull() ?: return

            // The lead and type keys come from the Contact captured when this handler was built,
            // not from this response.
            WebApiClient.sendEmailMessageToContact(
                contact.leadPK.toString(),
                contact.typeFK.toString(),
                message.emailMessagePK.toString(),
                null,
                EmailMessageSendHandler(viewModel)
            )
        }

        private class EmailMessageListType : TypeToken<List<EmailMessage>>()

        private class EmailMessageSendHandler(
            private val viewModel: DebugViewModel,
        ) : Function1<WebAPIResponse, Unit> {
            override fun invoke(response: WebAPIResponse) {
                viewModel.addDebugResult(response, "SendEmailMessageToContact", 6, 31)
            }
        }
    }


}
