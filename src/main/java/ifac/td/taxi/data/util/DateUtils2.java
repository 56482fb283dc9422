/*
 * Converts between a packed ten-digit timestamp, the "dd/MM/yy HH mm" text and Date, and formats a
 * Date as ISO text. Parsing and formatting use a new Locale.US SimpleDateFormat per call, so no
 * formatter is shared between threads.
 */
package ifac.td.taxi.data.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    private static final String COMPACT_PATTERN = "dd/MM/yy HH mm";
    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // Packs a "dd/MM/yy HH:mm" text into ten characters: minutes, hours, day,
    // month and year, each with its two digits reversed.
    public static String toCompactTimestamp(String in) {
        String out = "";
        // Shorter input yields an empty string. Example: "25/12/23 14:30" gives "0341522132".
        if (in.length() >= 14) {
            out += String.valueOf(in.charAt(13));
            out += String.valueOf(in.charAt(12));
            out += String.valueOf(in.charAt(10));
            out += String.valueOf(in.charAt(9));
            out += String.valueOf(in.charAt(1));
            out += String.valueOf(in.charAt(0));
            out += String.valueOf(in.charAt(4));
            out += String.valueOf(in.charAt(3));
            out += String.valueOf(in.charAt(7));
            out += String.valueOf(in.charAt(6));
        }
        return out;
    }

    /**
     * Uses the JVM default time zone; the Z part prints an offset such as +0100.
     */
    public static String formatIso(Date date) {
        return formatWith (date, ISO_PATTERN);
    }

    private static String formatWith(Date date, String pattern) {
        return date != null? new SimpleDateFormat(pattern, Locale.US).format(date) : "";
    }

    private static Date parseWith(String date, String pattern) {
        Date parsed = null;

        // Null or empty text gives null without parsing; a parse failure is logged and also gives
        // null.
        if (date != null && !date.isEmpty()) {
            try {
                parsed = new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return parsed;
    }

    // Unpacks a packed timestamp into the "dd/MM/yy HH mm" layout.
    public static String toDisplayDate(String in) {
        String out = "";
        // Reverse of the packing: "0341522132" gives "25/12/23 14 30"; fewer than ten characters
        // give an empty string.
        if (in.length() >= 10) {
            out += String.valueOf(in.charAt(5));
            out += String.valueOf(in.charAt(4));
            out += "/";
            out += String.valueOf(in.charAt(7));
            out += String.valueOf(in.charAt(6));
            out += "/";
            out += String.valueOf(in.charAt(9));
            out += String.valueOf(in.charAt(8));
            out += " ";
            out += String.valueOf(in.charAt(3));
            out += String.valueOf(in.charAt(2));
            out += " ";
            out += String.valueOf(in.charAt(1));
            out += String.valueOf(in.charAt(0));
        }
        return out;
    }

    public static Date parseCompact(String date) {
        // If unpacking yields an empty string, parseWith returns null, so any short, null or empty
        // input ends as null.
        return date != null && !date.isEmpty()? parseWith (toDisplayDate(date), COMPACT_PATTERN) : null;
    }

}
