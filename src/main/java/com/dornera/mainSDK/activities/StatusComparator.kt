/*
 * Orders contacts by ascending statusFK, e.g. 2 versus 5 gives -3, so status 2 sorts first.
 */
package com.dornera.mainSDK.activities

import com.dornera.mainSDK.data.models.contacts.Contact

import java.util.Comparator

object StatusComparator : Comparator<Contact> {

    override fun compare(o1: Contact, o2: Contact): Int {
        return compareStatus(o1, o2)
    }

    fun compareStatus(lhs: Contact, rhs: Contact): Int {
        return lhs.statusFK - rhs.statusFK
    }

}
