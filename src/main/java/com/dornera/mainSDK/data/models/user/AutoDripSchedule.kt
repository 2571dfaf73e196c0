/*
 * Holds a weekly schedule as one optional Calendar per weekday, plus two Gson-mapped integer keys.
 * Callers look up a day's fire date by its Calendar day-of-week constant, or check whether any day
 * is set. convertDate turns "M/d/yyyy h:mm:ss AM" style strings into Calendars in a given time
 * zone. getDefaultTimeAsCalendar uses it to build midnight on 1 January 1900 in UTC.
 */
package com.dornera.mainSDK.data.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class AutoDripSchedule {
    val defaultTime : String = "1/1/1900 12:00:00 AM"

    var defaultDate : Calendar? = null
    var monfiredate : Calendar? = null
    var tuesfiredate : Calendar? = null
    var wedfiredate : Calendar? = null
    var thurfiredate : Calendar? = null
    var frifiredate : Calendar? = null
    var satfiredate : Calendar? = null
    var sunfiredate : Calendar? = null

    var firetime : Calendar? = null

    @SerializedName("MainSocial_SchedulePK")
    @Expose val mainSocial_SchedulePK : Int = 0

    @SerializedName("MainFK")
    @Expose var mainfk : Int = 0

    /**
     * Keys are Calendar.DAY_OF_WEEK values, SUNDAY (1) through SATURDAY (7); any other id, such as
     * 0 or 8, gives null.
     */
    fun getFireDateByCalendarDayID(id: Int):Calendar?
    {
        when (id) {

            Calendar.SUNDAY -> return sunfiredate
            Calendar.MONDAY -> return monfiredate
            Calendar.TUESDAY -> return tuesfiredate
            Calendar.WEDNESDAY -> return wedfiredate
            Calendar.THURSDAY -> return thurfiredate
            Calendar.FRIDAY -> return frifiredate
            Calendar.SATURDAY -> return satfiredate
            else -> {
                return null
            }
        }
    }

    fun   convertDate(date: String, timeZone :  TimeZone) : Calendar
    {

        var calTime : Calendar = Calendar.getInstance(timeZone)
        val srcDf : DateFormat = SimpleDateFormat("MM/dd/yyyy h:mm:ss aa", Locale.US)
        srcDf.timeZone = timeZone

        // If parsing fails, the stack trace is printed and calTime keeps the current moment in
        // timeZone, so the result is never null.
        try {
            calTime.setTime(srcDf.parse(date))
        } catch (e: ParseException ) {
            e.printStackTrace();

        }

        return calTime
    }

    fun getDefaultTimeAsCalendar() : Calendar?
    {
        // The first call stores its result in defaultDate, so later calls return that same
        // instance and a caller that changes it changes what later calls see.
        if (defaultDate != null)
            return defaultDate

        var tz : TimeZone = TimeZone.getTimeZone("UTC")

        defaultDate = Calendar.getInstance(tz)
        defaultDate = convertDate(defaultTime, tz)

        return defaultDate
    }
    fun hasDatesSet(): Boolean?
    {
        // Only the seven weekday fields are checked; firetime and defaultDate do not count.
        return (monfiredate != null || tuesfiredate != null || wedfiredate != null ||
                thurfiredate != null || frifiredate != null || satfiredate != null || sunfiredate != null)
    }
}
