/*
 * Keeps the range as two mutable strings, computed the first time the object is used. reset
 * recomputes them from the current clock.
 */
package app.core

import app.format.DateUtils
import java.util.Calendar

/**
 * The date range the stats screens ask the server for (ISO dates, "yyyy-MM-dd'T'HH:mm:ss"). It
 * starts as the last 30 days; the stats filter screen changes it for the rest of the session.
 */
object DateRange {
    var startDate: String? = null
    var endDate: String? = null

    init {
        reset()
    }

    /** Back to the default range: from the start of the day 30 days ago to the end of today. */
    fun reset() {
        val end = Calendar.getInstance()
        end.set(Calendar.HOUR_OF_DAY, 23); end.set(Calendar.MINUTE, 59); end.set(Calendar.SECOND, 59)
        val start = Calendar.getInstance()
        // Example: run on 31 January, the start falls on 1 January at 00:00:00 and the end on 31
        // January at 23:59:59, covering 31 calendar days.
        start.add(Calendar.DAY_OF_YEAR, -30)
        start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0)
        startDate = DateUtils.formatIsoDateTime(start.time)
        endDate = DateUtils.formatIsoDateTime(end.time)
    }
}
