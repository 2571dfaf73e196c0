/*
 * Static helpers that convert between date strings in several fixed patterns and Date values. Each
 * call builds its own SimpleDateFormat or DateFormat, so no formatter is shared between calls.
 * Zone-less ISO-style text is read with "yyyy-MM-dd'T'HH:mm:ss", either in the default time zone
 * or in UTC where a method sets it. Output uses either a fixed pattern or the locale's SHORT or
 * MEDIUM style. Most methods catch parse failures and return an empty string or null instead of
 * throwing, so callers must check for those values.
 */
package app.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {


    /**
     * Reads the locale's short date-and-time style in the default zone; null or unparseable text
     * yields null.
     */
    public static Date parseDateTime(String dateTimeStr) {
        Date ret = null;

        if (dateTimeStr != null) {
            DateFormat formatter = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT);
            try {
                ret = formatter.parse(dateTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String currentTimestamp() {
        String ret = "";
        try {
            Date aDate = new Date();
            // Local time, with the Z letter appending a numeric zone offset such as +0100.
            String output = "yyyy-MM-dd'T'HH:mm:ssZ";
            SimpleDateFormat aFormatter = new SimpleDateFormat(output);
            ret = aFormatter.format(aDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static String formatDateInHours(int hoursFromNow) {
        String ret = "";
        try {
            Calendar futureDate = Calendar.getInstance();

            // Adding hours rolls the date across days, so 30 hours from 22:00 lands two calendar
            // days later. Only the date part is formatted.
            futureDate.add(Calendar.HOUR, hoursFromNow);

            String output = "MMM dd, yyyy";
            SimpleDateFormat aFormatter = new SimpleDateFormat(output);
            ret = aFormatter.format(futureDate.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static String formatDateFromParts(int month, int day, int year) {
        String ret = "";
        // Starts from now, so hour, minute and second keep the current time. The month is
        // Calendar's zero-based value, so 0 gives January.
        Calendar futureDate = Calendar.getInstance();
        futureDate.set(Calendar.MONTH, month);
        futureDate.set(Calendar.DAY_OF_MONTH, day);
        futureDate.set(Calendar.YEAR, year);

        ret = formatIsoDateTime(futureDate.getTime());
        return ret;
    }

    public static String formatIsoDateTime(Date aDate) {
        String ret = "";

        // A null date gives an empty string instead of throwing.
        if (aDate == null) {
            return ret;
        }

        String output = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat aFormatter = new SimpleDateFormat(output);
        ret = aFormatter.format(aDate);
        return ret;
    }

    public static String convertToUtc(String dateStr) {
        String ret = "";
        try {
            // Input fields run two-digit year, then day, then month, then hours and minutes, read
            // in the default zone. The result is written in UTC with a +0000 offset.
            SimpleDateFormat localformat = new SimpleDateFormat(
                    "yy-dd-M HH:mm");
            SimpleDateFormat utcformat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ");
            utcformat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date myDate = localformat.parse(dateStr);
            ret = utcformat.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatEndOfDay(Date anEndValue) {
        String ret = "";
        if (anEndValue == null) {
            return ret;
        }

        String output = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat aFormatter = new SimpleDateFormat(output);
        ret = aFormatter.format(anEndValue);
        // Only a midnight time of day changes, to 23:59:59, so a date without a time marks the end
        // of that day; any other time is left as it is.
        ret = ret.replace("00:00:00", "23:59:59");
        return ret;
    }

    public static String formatIsoAsDate(String isoDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String ret = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
            // Parsed and formatted in the default zone, so the calendar day is kept. Text left
            // after the seconds, such as a trailing Z, is ignored by parse. Any other exception is
            // swallowed too and also yields "".
            Date convertedDate = format.parse(isoDate);
            ret = dateFormatter.format(convertedDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
        }

        return ret;
    }

    public static Date parseIsoDateTime(String isoValue) {
        // Every Z is removed, and the text is then read in the default zone as local wall-clock
        // time. Any failure returns null.
        if (isoValue != null && isoValue.contains("Z")) {
            isoValue = isoValue.replace("Z", "");
        }

        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        Date theDate = null;
        try {
            theDate = gmtFormatter.parse(isoValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theDate;
    }

    public static String formatIsoAsDateUtc(String isoDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Parses as UTC but formats in the default zone, so near midnight the shown day can differ
        // from the text: T23:00:00 appears one day later in a zone ahead of UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        String ret = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
            Date convertedDate = format.parse(isoDate);
            ret = dateFormatter.format(convertedDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
        }

        return ret;
    }

    public static String formatIsoAsMediumDateUtc(String isoDate) {
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ret = "";

        // The locale's medium date style, applied in the default zone after reading the text as
        // UTC.
        java.text.DateFormat medium = DateFormat.getDateInstance(
                DateFormat.MEDIUM);
        try {
            Date theDate = gmtFormatter.parse(isoDate);
            ret = medium.format(theDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Date parseShortDate(String shortDate) {
        Date ret = null;
        // Null gives the current moment rather than null; only text that fails "M/d/yy" yields
        // null.
        if (shortDate == null) {
            Calendar cal = Calendar.getInstance();
            return cal.getTime();
        }
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "M/d/yy");

        try {
            ret = gmtFormatter.parse(shortDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatWeekdayDate(String value) {
        String ret = "";
        // Input is month-day-two-digit-year with dashes; month 3, day 7 is shown as "Mar 07" after
        // the weekday name. Unparseable text gives "".
        SimpleDateFormat parser = new SimpleDateFormat("M-d-yy");
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd");
        try {
            ret = formatter.format(parser.parse(value));
        } catch (ParseException e) {
        }

        return ret;
    }

    public static String convertDashToSlashDate(String value) {
        if (value == null) {
            return "";
        }

        String ret = "";
        SimpleDateFormat parser = new SimpleDateFormat("M-d-yy");
        // No leading zeros are added, so single-digit months and days stay one digit, unlike
        // convertToSlashDate.
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy");
        try {
            ret = formatter.format(parser.parse(value));
        } catch (ParseException e) {
        }

        return ret;
    }

    public static String formatIsoToSlashDate(String value) {
        if (value == null) {
            return "";
        }

        String ret = "";
        // The time of day is dropped; only the date survives, in "M/d/yy" form.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy");

        try {
            ret = formatter.format(parser.parse(value));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatShortDate(Date aDate) {
        String ret = "";
        // The locale's short date style decides field order and separators.
        java.text.DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        ret = formatter.format(aDate);
        return ret;

    }

    public static Date parseMonthDayYear(String aDate) {
        Date ret = null;
        // Null gives null, and text not matching "MMM dd, yyyy" also gives null silently. Month
        // names follow the default locale.
        if (aDate == null) {
            return ret;
        }
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "MMM dd, yyyy");
        try {
            ret = gmtFormatter.parse(aDate);
        } catch (ParseException e) {
        }
        return ret;

    }

    public static String formatIsoDateTimeLocal(String isoDateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only a trailing Z switches the reading to UTC. The pattern has no zone field, and parse
        // ignores the Z left after the seconds.
        if (isoDateTime != null && !isoDateTime.isEmpty() && isoDateTime.endsWith("Z")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        java.text.DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
        String ret = null;

        try {
            // Unparseable text returns null here, not the empty string most other methods use.
            ret = dateFormatter.format(format.parse(isoDateTime));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static String formatDateTime(Date date) {
        java.text.DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
        return dateFormatter.format(date);
    }

    public static String formatEventTimeRange(String isoStartDate, String isoEndDate) {
        // Null parts become empty strings, so each parse below fails with a ParseException that
        // its catch handles.
        if (isoStartDate == null) {
            isoStartDate = "";
        }

        if (isoEndDate == null) {
            isoEndDate = "";
        }

        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");

        java.text.DateFormat timeFormatter = new SimpleDateFormat("hh:mm a");

        String startTimeStr = "";
        String endTimeStr = "";
        String startDateStr = "";

        try {
            // The start is parsed twice, once for the date and once for the time. Both parses read
            // the same text, so they succeed or fail together.
            Date dt = gmtFormatter.parse(isoStartDate);
            startDateStr = dateFormatter.format(dt);
        } catch (ParseException e) {
            startDateStr = "";
            e.printStackTrace();
        }

        try {
            Date stDate = gmtFormatter
                    .parse(isoStartDate);
            startTimeStr = timeFormatter.format(stDate);
        } catch (ParseException e) {
        }

        // The range separator is only appended when the end time parses.
        try {
            Date endDate = gmtFormatter.parse(isoEndDate);
            endTimeStr = timeFormatter.format(endDate);
            startTimeStr = startTimeStr + " - " + endTimeStr;
        } catch (ParseException e) {
        }

        // With both values parsing, the result is "MMM dd, yyyy at hh:mm a - hh:mm a", with times
        // shown in the default zone. With only the start parsing, the range part is left off.
        if (!startTimeStr.isEmpty()) {
            startDateStr = startDateStr + " at " + startTimeStr;
        }

        return startDateStr;
    }

    public static Date parseIsoDateTimeUtc(String isoValue) {
        // Same as parseIsoDateTime, except the text is read as UTC, so the returned instant
        // matches a value stamped with Z.
        if (isoValue != null && isoValue.contains("Z")) {
            isoValue = isoValue.replace("Z", "");
        }
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");

        gmtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        DateFormat.getDateInstance(DateFormat.MEDIUM);

        Date theDate = null;
        try {
            theDate = gmtFormatter.parse(isoValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theDate;
    }

    public static String convertDashToMonthDay(String value) {
        String ret = "";
        // Turns dashed month-day-two-digit-year into "MMM dd, yyyy"; failure gives an empty
        // string.
        SimpleDateFormat parser = new SimpleDateFormat("M-d-yy");
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");

        try {
            ret = formatter.format(parser.parse(value));
        } catch (ParseException e) {
        }

        return ret;
    }

    public static String convertToSlashDate(String value) {
        String ret = "";
        SimpleDateFormat formatin = new SimpleDateFormat("M-d-yy");
        // Unlike convertDashToSlashDate, month and day are zero-padded to two digits, and any
        // exception gives an empty string.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        try {
            ret = formatter.format(formatin.parse(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String formatIsoAsShortDateUtc(String isoDate) {
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The locale's short date style, applied in the default zone after a UTC reading.
        java.text.DateFormat medium = DateFormat
                .getDateInstance(DateFormat.SHORT);
        String ret = "";

        try {
            Date theDate = gmtFormatter.parse(isoDate);
            ret = medium.format(theDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatIsoAsTimeUtc(String anISODate) {
        SimpleDateFormat gmtFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A 12-hour clock without a padded hour: 14:05 UTC becomes 2:05 PM when the default zone
        // is UTC.
        java.text.DateFormat medium = new SimpleDateFormat("h:mm a");
        String ret = "";

        try {
            Date theDate = gmtFormatter.parse(anISODate);
            ret = medium.format(theDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static String parseTimeOfDay(String timeOfDay) {
        String ret = "";
        // Input is a 24-hour hour and minute joined by a dash; "14-30" comes out as 2:30 PM in a
        // 12-hour locale. Failures give an empty string.
        SimpleDateFormat parser = new SimpleDateFormat("HH-mm");
        java.text.DateFormat formatter = DateFormat.getTimeInstance(
                DateFormat.SHORT);

        try {
            ret = formatter.format(parser.parse(timeOfDay));
        } catch (ParseException e) {
        }
        return ret;
    }

    public static String formatDuration(Float duration) {
        // Fractional seconds are truncated, and UTC keeps zone offsets from shifting the minutes:
        // 125.7 becomes 125 seconds, shown as "02:05". Only the minutes and seconds within the
        // hour appear.
        int durationInt = duration.intValue();
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(durationInt * 1000L));
    }
}
