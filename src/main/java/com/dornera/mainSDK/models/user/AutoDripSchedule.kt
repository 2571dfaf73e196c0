/*
 * Models a weekly schedule with one optional fire date per weekday plus a fire time; only the two
 * keys come from JSON. Callers look up a day by java.util.Calendar day number. hasDatesSet tells
 * whether any weekday was filled. A fixed placeholder time string is parsed in UTC on first
 * request and cached in defaultDate.
 */
package com.dornera.mainSDK.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class AutoDripSchedule {
    @SerializedName("MainSocial_SchedulePK")
    @Expose
    var mainSocial_SchedulePK: Int = 0
        private set

    @SerializedName("MainFK")
    @Expose
    var mainfk: Int = 0

    var monfiredate: Calendar? = null
    var tuesfiredate: Calendar? = null
    var wedfiredate: Calendar? = null
    var thurfiredate: Calendar? = null
    var frifiredate: Calendar? = null
    var satfiredate: Calendar? = null
    var sunfiredate: Calendar? = null
    /**
     * firetime is not counted by hasDatesSet.
     */
    var firetime: Calendar? = null

    val defaultTime: String
    var defaultDate: Calendar? = null

    constructor() {
        defaultTime = "1/1/1900 12:00:00 AM"
    }

    /**
     * The ids follow Calendar.SUNDAY (1) through Calendar.SATURDAY (7); so dayID 2 returns
     * monfiredate, and 0, 8 or any other value returns null.
     */
    fun getFireDateByCalendarDayID(dayID: Int): Calendar? {
        when (dayID) {
            1 -> return sunfiredate
            2 -> return monfiredate
            3 -> return tuesfiredate
            4 -> return wedfiredate
            5 -> return thurfiredate
            6 -> return frifiredate
            7 -> return satfiredate
        }
        return null
    }

    //this returns a Calendar object that has the month, day, year, hour, minute, second, all set to the defaultTime
    fun getDefaultTimeAsCalendar(): Calendar? {
        // The parse runs only while defaultDate is null, and later calls return the cached
        // Calendar.
        if (defaultDate == null) {
            val cal = TimeZone.getTimeZone("UTC")
            defaultDate = Calendar.getInstance(cal)
            defaultDate = convertDate(defaultTime, cal)
        }
        return defaultDate
    }

    /**
     * Parses in the given zone; "1/1/1900 12:00:00 AM" in UTC gives 1 January 1900 00:00:00, since
     * 12 AM under "h" is midnight.
     */
    fun convertDate(date: String, timeZone: TimeZone): Calendar {
        val cal = Calendar.getInstance(timeZone)
        //1/1/1900 12:00:00 AM
        val dateFormat = SimpleDateFormat("MM/dd/yyyy h:mm:ss aa", Locale.US)
        dateFormat.timeZone = timeZone

        try {
            cal.time = dateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return cal
    }

    /**
     * True as soon as any of the seven weekday dates is non-null; it is never null despite the
     * nullable type.
     */
    fun hasDatesSet(): Boolean? {
        //if all date values are null, then the dates are not set so return false
        return (monfiredate != null || (tuesfiredate != null || (wedfiredate != null || (thurfiredate != null || (frifiredate != null
                || (satfiredate != null || (sunfiredate != null))))))) }
}
