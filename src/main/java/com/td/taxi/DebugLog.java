package com.td.taxi;

import android.util.Log;

/**
 * Minimal debug log helper.
 */
public class DebugLog {
    private static final String SEPARATOR = "#";
    private static boolean debugEnabled = false;
    private static String enabledTags = "";

    /**
     * Error level.
     * @param tag Tag
     * @param message Message.
     */
    public static void error(String tag, String message) {
        // Errors always reach Log.e. Remote copies go out only for enabled tags and are flushed
        // right away.
        if (isTagEnabled(tag)) {
            RemoteLog.log(tag, message);
            RemoteLog.flush();
        }
        Log.e(tag, message);
    }

    /**
     * Enables/Disables debug mode.
     * @param enabled true to enable debug, false to disable debug.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Tells if debug is enabled.
     * @return true if enabled.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Determines if a log tag is enabled/disabled.
     * @param tag Tag.
     * @return true if enabled.
     */
    public static boolean isTagEnabled(String tag) {
        // A listed tag logs even when debug mode is off.
        if (isTagListed(tag)) {
            return true;
        } else {
            return debugEnabled;
        }
    }

    /**
     * Enables a tag.
     * @param tag Tag.
     */
    public static void enableTag(String tag) {
        // Listed tags are skipped, so each name is stored only once.
        if (!isTagListed(tag)) {
            enabledTags += SEPARATOR;
            enabledTags += tag;
            enabledTags += SEPARATOR;
        }
    }

    /**
     * Debug.
     * <p>
     * This method is only active if debug mode or the tag is enabled.
     * </p>
     * @param tag Tag
     * @param message Message.
     */
    public static void debug(String tag, String message) {
        if (isTagEnabled(tag)) {
            RemoteLog.log(tag, message);
            Log.d(tag, message);
        }
    }

    /**
     * Warn.
     * <p>
     * This method is only active if debug mode or the tag is enabled.
     * </p>
     * @param tag Tag
     * @param message Message.
     */
    public static void warn(String tag, String message) {
        if (isTagEnabled(tag)) {
            RemoteLog.log(tag, message);
            Log.w(tag, message);
        }
    }

    /**
     * Tells if a tag is listed.
     * @param tag Tag.
     * @return true if listed, false otherwise.
     */
    private static boolean isTagListed(String tag) {
        // Wrapping the tag in separators makes matches whole-tag: with "#GPS2#" stored, "GPS" is
        // not found.
        String str = SEPARATOR + tag + SEPARATOR;
        return enabledTags.indexOf(str, 0) != -1;
    }

    /**
     * Information.
     * <p>
     * This method is only active if debug mode or the tag is enabled.
     * </p>
     * @param tag Tag
     * @param message Message.
     */
    public static void info(String tag, String message) {
        if (isTagEnabled(tag)) {
            // Info goes only to the local log, never to RemoteLog.
            Log.i(tag, message);
        }
    }

    /**
     * Verbose.
     * @param tag Tag
     * @param message Message.
     */
    public static void verbose(String tag, String message) {
        // Verbose ignores both tag and debug settings.
        Log.v(tag, message);
    }
}
