/*
 * Boolean checks for input: email shape, non-empty text, and positive amounts given as a
 * BigDecimal or as a string. Each returns false for null, empty or unparsable input instead of
 * throwing.
 */
package com.lordevia.ezcorelib.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.lordevia.ezcorelib.logging.EZLog;

import java.math.BigDecimal;

public class ValidationUtils {
    /**
     * Null or empty input is false without running the matcher; anything else must fully match
     * Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(CharSequence target) {
        boolean result = false;

        if (!TextUtils.isEmpty(target)) {
            result = Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        return result;
    }

    public static boolean validateTextParameter(String parameter) {
        boolean bResult = false;

        if (parameter != null) {
            if (parameter.length() > 0) {
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * compareTo ignores scale, so 0.00 counts as zero and gives false.
     */
    public static boolean aboveZeroBigDecimalAmount(BigDecimal amount) {
        boolean result = false;

        if (amount != null) {
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Parses the string as a double: "abc" gives false with a warning, "0.001" gives true, and
     * "NaN" gives false because NaN > 0 is false.
     */
    public static boolean aboveZeroStringAsDoubleAmount(String amount) {
        boolean result = false;

        try {
            if (amount != null) {
                if (Double.valueOf(amount) > 0.0) {
                    result = true;
                }
            }
        } catch (NumberFormatException e) {
            EZLog.w(e.toString());
        }

        return result;
    }
}
