/*
 * Converts amounts between strings, BigDecimal and double, and formats them with two decimals.
 * Parse failures are logged and replaced by zero rather than thrown, so callers always get a
 * number back.
 */
package com.lordevia.ezcorelib.utils;

import com.lordevia.ezcorelib.logging.EZLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountUtils {
    public static final String TAG = "AmountUtils";

    /**
     * Truncates to two decimals before formatting, so 12.349 becomes "12.34" and -1.005 becomes
     * "-1.00". Grouping is off, so 1234.5 gives "1234.50". The decimal separator follows the
     * default locale, and null gives an empty string.
     */
    public static String formatBigDecimalAsString(BigDecimal bigDecimal) {
        String result = "";

        if (bigDecimal == null) {
            return result;
        } else {
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            formatter.setGroupingUsed(false);

            result = formatter.format(bigDecimal);
            return result;
        }
    }

    /**
     * Returns 0.00 for null or unparsable input instead of throwing; e.g. "abc" gives 0.00 plus a
     * warning in the log.
     */
    public static BigDecimal convertStringToBigDecimal(String amount) {
        BigDecimal resultAmount = new BigDecimal("0.00");

        try {
            resultAmount = new BigDecimal(amount);
        } catch (NumberFormatException | NullPointerException e) {
            EZLog.w(e.toString());
        }

        return resultAmount;
    }

    /**
     * Uses the same fallback as convertStringToBigDecimal, but returns a double 0.0.
     */
    public static double formatStringAsDouble(String value) {
        double dResult = 0.0;

        try {
            dResult = Double.valueOf(value);
        } catch (NumberFormatException | NullPointerException e) {
            EZLog.w(TAG, e.toString());
        }

        return dResult;
    }

    /**
     * Always produces at least one integer digit and exactly two decimals, e.g. 5 gives "5.00" and
     * 1234.567 gives "1234.57".
     */
    public static String formatDoubleAsString(double value) {
        DecimalFormat formatter = new DecimalFormat("#0.00");
        String result = formatter.format(value);

        return result;
    }

    /**
     * initialValue must not be null. An unparsable newValue adds zero.
     */
    public static BigDecimal addStringToBigDecimal(BigDecimal initialValue, String newValue) {
        BigDecimal result;

        BigDecimal toAdd = convertStringToBigDecimal(newValue);
        result = initialValue.add(toAdd);

        return result;
    }

    /**
     * Rounds half up at the given number of places, e.g. round(1.236, 2) gives 1.24 and round(2.5,
     * 0) gives 3.0.
     */
    public static double round(double value, int places) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
}
