/*
 * Orders PelraTecInfo by firstName descending by swapping the arguments to compareValues, so null
 * names come last.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class FirstNameDescComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        return compareValues(rhs.firstName, lhs.firstName)
    }
}
