/*
 * Orders PelraTecInfo by firstName ascending through compareValues, which puts a null firstName
 * before any non-null one.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class FirstNameAscComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        return compareValues(lhs.firstName, rhs.firstName)
    }
}
