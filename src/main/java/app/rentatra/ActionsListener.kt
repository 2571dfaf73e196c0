/*
 * Callbacks for a row's cancel button, each given the row position and the item type.
 */
package app.rentatra

import com.dornera.mainSDK.data.models.contacts.SMScheduledActionItemType

interface ActionsListener {

    fun onReminderCancel(position: Int, itemType: SMScheduledActionItemType)

    fun onCampaignCancel(position: Int, itemType: SMScheduledActionItemType)
}
