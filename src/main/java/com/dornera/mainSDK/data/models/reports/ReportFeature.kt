/*
 * Lists report features, each tied to a fixed string value, and lets them be passed in a Parcel.
 * writeToParcel writes the constant's name and CREATOR reads it back, so the two must stay in
 * step.
 */
package com.dornera.mainSDK.data.models.reports

import android.os.Parcel
import android.os.Parcelable

enum class ReportFeature(val value: String) : Parcelable {
    DIST_REPORTS("feature_distreports"),
    CYCLES("feature_cyclesreports"),
    COMMISSIONS("feature_commissionsreports"),
    BONUS_CREDIT_TRANSACTIONS("feature_bonuscredittransactionsreports"),
    BONUS_CREDIT_TOKENS("feature_bonuscredittokensreports");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes name rather than value, because createFromParcel rebuilds the constant with
        // valueOf, which matches names.
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReportFeature> {
            override fun createFromParcel(parcel: Parcel): ReportFeature {
                // A null string throws here through !!, and a string that names no constant makes
                // valueOf throw IllegalArgumentException.
                return ReportFeature.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ReportFeature?> {
                return arrayOfNulls(size)
            }
        }
    }
}
