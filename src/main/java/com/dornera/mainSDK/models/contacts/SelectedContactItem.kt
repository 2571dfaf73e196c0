/*
 * Serializable holder for a nullable Contact list; init only replaces the stored reference.
 */
package com.dornera.mainSDK.models.contacts

import java.io.Serializable
import java.util.ArrayList

class SelectedContactItem: Serializable{

    var selectedList : ArrayList<Contact>? = null

    fun init(selectedList: ArrayList<Contact>?) {
        this.selectedList = selectedList
    }

}
