/*
 * Wraps android.util.Log so every debug, warning and error call is dropped unless DEBUG is true;
 * one-argument overloads log under the shared TAG, two-argument ones under the caller's tag.
 */
package com.lordevia.ezcorelib.logging;

import android.util.Log;

public class EZLog {
    private static final String TAG = "EZApp";
    /**
     * Constant false, so as written every method below logs nothing and isDebug returns false.
     */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void d(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void w(String message) {
        if (DEBUG) {
            Log.w(TAG, message);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }

    public static void e(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }
}
