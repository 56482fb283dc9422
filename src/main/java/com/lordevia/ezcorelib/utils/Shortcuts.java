/*
 * Provides fallback-returning accessors over org.json objects and text getters for views. Each
 * JSON getter checks has before reading, so a missing key yields the fallback (null, or 0.00 for
 * getBigDecimal) instead of an exception. A value that cannot be converted is logged and also
 * gives the fallback. TransactionUtils.parseRecord relies on these fallbacks to fill
 * TphTransaction.
 */
package com.lordevia.ezcorelib.utils;

import android.widget.EditText;
import android.widget.TextView;

import com.lordevia.ezcorelib.logging.EZLog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class Shortcuts {
    /**
     * jsonObject must not be null, since has is called on it directly. getString converts
     * non-string values to text, e.g. the number 5 becomes "5".
     */
    public static String getString(JSONObject jsonObject, String identifier) {
        String result = null;

        try {
            if (jsonObject.has(identifier)) {
                result = jsonObject.getString(identifier);
                return result;
            }
        } catch (JSONException e) {
            EZLog.w(e.toString());
        }

        return result;
    }

    /**
     * getInt accepts numbers and numeric strings and truncates fractions, e.g. 2.9 gives 2.
     */
    public static Integer getInteger(JSONObject jsonObject, String identifier) {
        Integer result = null;

        try {
            if (jsonObject.has(identifier)) {
                result = jsonObject.getInt(identifier);
                return result;
            }
        } catch (JSONException e) {
            EZLog.w(e.toString());
        }

        return result;
    }

    /**
     * A value that is present but not an object is logged and gives null.
     */
    public static JSONObject getJSON(JSONObject jsonObject, String identifier) {
        JSONObject result = null;

        try {
            if (jsonObject.has(identifier)) {
                result = jsonObject.getJSONObject(identifier);
                return result;
            }
        } catch (JSONException e) {
            EZLog.w(e.toString());
        }

        return result;
    }

    /**
     * Reads the value as text and parses it, so the number 12.5 becomes 12.5 and a non-numeric
     * string falls back to 0.00 with a warning. Never returns null.
     */
    public static BigDecimal getBigDecimal(JSONObject jsonObject, String identifier) {
        BigDecimal result = new BigDecimal("0.00");

        try {
            if (jsonObject.has(identifier)) {
                // Needs its own catch because NumberFormatException is not a JSONException.
                try {
                    result = new BigDecimal(jsonObject.getString(identifier));
                    return result;
                } catch (NumberFormatException e) {
                    EZLog.w(e.toString());
                }
            }
        } catch (JSONException e) {
            EZLog.w(e.toString());
        }

        return result;
    }

    /**
     * Returns an empty string for a null view, otherwise the current text. EditText extends
     * TextView, so the overload below is chosen when the static type is EditText; both behave the
     * same.
     */
    public static String getValue(TextView textView) {
        String result = "";
        if (textView != null) {
            result = textView.getText().toString();
        }

        return result;
    }

    public static String getValue(EditText editText) {
        String result = "";
        if (editText != null) {
            result = editText.getText().toString();
        }

        return result;
    }
}
