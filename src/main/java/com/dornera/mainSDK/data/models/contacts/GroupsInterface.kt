/*
 * Callbacks for actions on a group, each picked by its list position.
 */
package com.dornera.mainSDK.data.models.contacts

interface GroupsInterface {
    fun groupDetailPressed(position: Int)
    fun deleteGroup(position: Int)
    fun renameGroup(position: Int)
}
