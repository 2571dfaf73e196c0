/*
 * Orders PelraTecInfo by lastName descending by swapping the arguments to compareValues, so null
 * names come last.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class LastNameDescComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        return compareValues(rhs.lastName, lhs.lastName)
    }
}
