/*
 * Serializable holder for a nullable list of possibly null Contact entries, set through init.
 */
package com.dornera.mainSDK.data.models.contacts

import java.io.Serializable

class SelectedContactItem : Serializable {

    var selectedList: ArrayList<Contact?>? = null

    fun init(selectedList: ArrayList<Contact?>?) {
        this.selectedList = selectedList
    }

}
