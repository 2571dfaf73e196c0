package com.dornera.mainSDK.models.contacts

/**
 * This interface provides callbacks for dialogs involved in updating / adding a contact group
 */
interface GroupsInterface {

    /**
     * Tells listener that user clicks on the group detail button/card. The parent class
     * is expected to
     * display a page of details for the group.
     * @param group
     */
    fun groupDetailPressed(group: ContactsGroup)

    /**
     * Tells listener that user clicks on button to delete the contacts group
     * @param position
     */
    fun deleteGroup(position: Int)
}
