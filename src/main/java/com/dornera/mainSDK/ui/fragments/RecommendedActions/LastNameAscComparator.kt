/*
 * Orders PelraTecInfo by lastName ascending through compareValues, which puts a null lastName
 * before any non-null one.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class LastNameAscComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        return compareValues(lhs.lastName, rhs.lastName)
    }
}
