/*
 * Formats dates for the server with a fixed pattern and for display in the default locale, and
 * turns server timestamps into display strings. parseServerDate is the entry point for server
 * dates: it hands the raw text to parseISO8601Date2 to reshape it into the fixed pattern, then
 * formats the result with getFormattedDate. Each call builds a new SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.lordevia.ezcorelib.utils;

import com.lordevia.ezcorelib.logging.EZLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    /**
     * Z here is an offset without a colon, such as +0200.
     */
    private final static String SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getDateAsStringForServer(Date date) {
        return formatDate(date, SERVER_DATE_PATTERN);
    }

    public static String getCurrentDateAsStringForServer() {
        Date currentDate = new Date();
        return getDateAsStringForServer(currentDate);
    }

    public static String getFormattedDate(Date date) {
        return DateFormat.getDateTimeInstance().format(date);
    }

    public static String getFormattedDateOnly(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    public static String getLoacalizedDateAndTime() {
        return getFormattedDate(new Date());
    }

    public static String getLoacalizedDateAndTime(long dateInMs) {
        return getFormattedDate(new Date(dateInMs));
    }

    /**
     * Uses today's date in the default time zone with the hour, minute, second and millisecond
     * fields set to zero.
     */
    public static Calendar getTodayMidnight() {
        Calendar midnight = new GregorianCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    // Strips the fractional seconds and the colon of the offset so the pattern can parse it
    private static java.util.Date parseISO8601Date2(String RFC3339String) throws java.text.ParseException
    {
        // A trailing Z is first turned into +00:00. For text shaped like
        // yyyy-MM-ddTHH:mm:ss.fff+hh:mm, the part from the dot up to the plus is removed. That
        // leaves 25 characters where index 22 is the offset colon, and dropping it yields +hhmm as
        // SERVER_DATE_PATTERN expects.
        String conformedTimestamp = RFC3339String.replace("Z", "+00:00");
        String time = "";
        String milli = "";
        String preMilli = "";
        try
        {
            // If the dot or the plus is absent, indexOf returns -1 and substring throws
            // IndexOutOfBoundsException, which is reported as a ParseException.
            int firstIndex = conformedTimestamp.indexOf(".");
            int lastIndex = conformedTimestamp.indexOf("+");
            milli = conformedTimestamp.substring(firstIndex, lastIndex);
            preMilli = conformedTimestamp.replace(milli,"");
            time = preMilli.substring(0,22) + preMilli.substring(23);
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new ParseException("Invalid length", 0);
        }


        // The text is interpreted in the offset it carries; the caller then formats the date in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_PATTERN);
        java.util.Date parsedDate = format.parse(time);
        return parsedDate;
    }

    /**
     * Returns the localized date and time, or an empty string when the text cannot be reshaped or
     * parsed, in which case the failure is only logged. dateString must not be null, since replace
     * would throw a NullPointerException that is not caught.
     */
    public static String parseServerDate(String dateString) {
        String result = "";

        try {
            java.util.Date parsedDate = parseISO8601Date2(dateString);
            result = getFormattedDate(parsedDate);
        } catch (ParseException e) {
            EZLog.d("Original string:" + dateString + " Error: " + e.toString());
        }

        return result;
    }
}
