package io.mpos.shared.helper;

import io.mpos.errors.MposError;
import io.mpos.platform.MposLogger;
import io.mpos.specs.helper.EnDecodeHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

/**
 * Library-internal helper class for logging purposes. All log statements in the SDK go through this facility.<br>
 * In order to support the SDK being a library to some consumer, the parts of the SDK can (besides logging to LOGCAT on android) supply a {@link LogCallback} for being notified about log (statements) inside
 * the SDK. To prevent delays in the SDK, those callbacks should be non-blocking! Furthermore, the system should not rely on the callback succeeding, just being there.<br>
 * Furthermore, each log statement performed by the SDK can be in a 'sensitive' state, meaning that it should not be transmitted to backend (i.e., being part of network traffic) for security implications.
 * So the callback interface uses the {@link io.mpos.shared.helper.Log.LogMessage} model to supply this information.
 * <p>
 * It is possible to change the output to Logcat (when the library loaded in Android, actually). See {@link #setLogToLogcatFrom(int)}.
 * To control the amount of data, use the {@link #setLogLevel(int)} to mute output entirely.<br>
 */
public final class Log {

    /**
     * Flag for filtering all sensitive messages from logcat. Currently not evaluated.
     */
    private static final boolean FILTER_ALL_SENSITIVE_MESSAGES_FROM_LOGCAT = false;

    /**
     * Constant for logging at "trace" level. Associated with Android Logcat {@link android.util.Log#VERBOSE}.
     */
    public static final int TRACE = 2;
    /**
     * Constant for logging at "debug" level. Associated with Android Logcat {@link android.util.Log#DEBUG}.
     */
    public static final int DEBUG = 3;
    /**
     * Constant for logging at "info" level. Associated with Android Logcat {@link android.util.Log#INFO}.
     */
    public static final int INFO = 4;
    /**
     * Constant for logging at "warn" level. Associated with Android Logcat {@link android.util.Log#WARN}.
     */
    public static final int WARN = 5;
    /**
     * Constant for logging at "error" level. Associated with Android Logcat {@link android.util.Log#ERROR}.
     */
    public static final int ERROR = 6;
    /**
     * Constant to switch of logging completely (will consume all possible log statements).
     */
    public static final int NEVER = 7;

    /**
     * Maximum length of a single line passed to the platform logger; longer messages are split.
     */
    private final static int LOGCAT_LINE_MAX_LENGTH = 4000;

    private static DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Callbacks are deduplicated by equals/hashCode, and each is notified once per message.
     */
    private static HashSet<LogCallback> callbacks = new HashSet<>();

    public static final int[] ALL_LEVELS = new int[]{
            TRACE, DEBUG, INFO, WARN, ERROR,
    };

    private static int LOG_LEVEL = TRACE;
    /**
     * Copied once, when the class loads (TRACE). Later calls to setLogLevel do not move this
     * threshold.
     */
    private static int LOG_THIS_AND_ABOVE_TO_LOGCAT = Log.LOG_LEVEL;

    /**
     * The default implementation if none has been registered via {@link io.mpos.shared.helper.Log#init(MposLogger, boolean) }.
     * This Logger prints everything to toe SystemOut.
     */
    private static MposLogger dummyLogger = new MposLogger() {
        @Override
        public void log(int level, String tag, String msg, Exception e) {
            System.out.println(tag + " -> " + msg + ":" + (e == null ? "" : e));
        }
    };

    /**
     * Reference to the platform's logger (e.g., the Android Librarys Log.e(), etc)
     */
    private static MposLogger LOGGER = dummyLogger;
    /**
     * Switch for Debug {@link #DEBUG} and Trace {@link #TRACE} Logs. They won't be logged, if this is not a debug build.
     */
    private static boolean DEBUG_BUILD = false;

    /**
     * A single log statement with its tag, message, level, sensitivity and optional exception.
     */
    public static class LogMessage {

        private final static int MAX_LENGTH_TAG = 15;

        /**
         * Format: level character, tag padded to MAX_LENGTH_TAG characters, message.
         */
        private final String FORMAT_STRING = "%c/%" + MAX_LENGTH_TAG + "s: %s";

        /*
         * Fields.
         */
        private final String mTag;
        private final String mMsg;
        private final int mLevel;
        private final boolean isSensitive;
        private final Exception mException;

        /*
         * Cached result of toString().
         */
        private String mCachedSting = null;

        /**
         * Built only by doLog, after tag and message have been replaced with placeholders if null
         * or empty, and after the level has been clamped to TRACE..ERROR.
         */
        private LogMessage(String tag, String msg, int level, boolean isSensitive, Exception e) {
            mTag = tag;
            mMsg = msg;
            mLevel = level;
            this.isSensitive = isSensitive;
            mException = e;
        }

        /**
         * @return an exception providing the stack trace at the point of call of the log statement. Can be null.
         */
        public Exception getException() {
            return mException;
        }

        /**
         * @return the full stacktrace (like in java exceptions) of this log message or an empty string, if no exception was given.
         */
        public String getExceptionStackTraceAsString() {
            String result = "";

            if (mException != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                mException.printStackTrace(pw);
                result = sw.toString();
            }
            return result;
        }

        public int getLevel() {
            return mLevel;
        }

        public String getMsg() {
            return mMsg;
        }

        public String getTag() {
            return mTag;
        }

        /**
         * @return whether this message contains sensitive data
         */
        public boolean isSensitive() {
            return isSensitive;
        }

        @Override
        public String toString() {
            // All fields are final, so the cached text stays valid once built.
            if (null == mCachedSting) {

                // Any level outside TRACE..ERROR keeps a blank level character.
                char levelChar = ' ';

                switch (mLevel) {
                    case TRACE:
                        levelChar = 'T';
                        break;
                    case DEBUG:
                        levelChar = 'D';
                        break;
                    case INFO:
                        levelChar = 'I';
                        break;
                    case WARN:
                        levelChar = 'W';
                        break;
                    case ERROR:
                        levelChar = 'E';
                        break;
                }

                // Tags longer than 15 characters are cut, because the format only pads and never
                // truncates.
                if (mTag.length() > MAX_LENGTH_TAG) {
                    mCachedSting = String.format(FORMAT_STRING, levelChar, mTag.substring(0, MAX_LENGTH_TAG), mMsg);
                } else {
                    mCachedSting = String.format(FORMAT_STRING, levelChar, mTag, mMsg);
                }
            }
            return mCachedSting;
        }

    }

    /**
     * Logs the given data at debug level (on debug builds only!).
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        // Debug output depends on DEBUG_BUILD first; LOG_LEVEL is applied only after that.
        if (DEBUG_BUILD) {
            doLog(tag, msg, DEBUG, false);
        }
    }

    protected static void doLog(String tag, String msg, int level, boolean isSensitive) {
        doLog(tag, msg, level, isSensitive, null);
    }

    /*
     * The BEEF lies here.
     */
    protected static void doLog(String tag, String msg, int level, boolean isSensitive, Exception e) {

        // Filters on the level as passed in; the clamping below happens only after this check.
        if (level >= LOG_LEVEL) {

            // never ever break something because of a logging error!
            if (level < TRACE) {
                // Keeps the level within TRACE..ERROR for the platform logger and for LogMessage.
                level = TRACE;
            }

            if (level > ERROR) {
                level = ERROR;
            }

            // Safe message.
            msg = msg == null ? "<null>" : msg;
            tag = tag == null ? "<null>" : tag;
            msg = msg.length() == 0 ? "<empty>" : msg;
            tag = tag.length() == 0 ? "<empty>" : tag;

            // Platform output has its own threshold, independent of the callbacks below.
            if (level >= LOG_THIS_AND_ABOVE_TO_LOGCAT) {
                // Only the platform output gets the 16-character "[HH:mm:ss.SSS]: " prefix;
                // callbacks receive the bare message.
                String logcatMsg;
                synchronized (DATE_FORMAT) {
                    logcatMsg = "[" + DATE_FORMAT.format(new Date()) + "]: " + msg;
                }
                if (logcatMsg.length() > LOGCAT_LINE_MAX_LENGTH) {
                    // chop, chop!
                    int chunks = logcatMsg.length() / LOGCAT_LINE_MAX_LENGTH;
                    for (int i = 0; i <= chunks; i++) {
                        int endIndex = (i + 1) * LOGCAT_LINE_MAX_LENGTH;
                        if (endIndex >= logcatMsg.length()) {
                            internalLog(level, tag, logcatMsg.substring(i * LOGCAT_LINE_MAX_LENGTH), e);
                        } else {
                            internalLog(level, tag, logcatMsg.substring(i * LOGCAT_LINE_MAX_LENGTH, endIndex), e);
                        }
                    }
                } else {
                    internalLog(level, tag, logcatMsg, e);
                }
            }

            // Callbacks are informed even when the platform threshold suppressed the output. A
            // LogMessage is created only if some callback exists.
            if (!callbacks.isEmpty()) {
                informCallbacks(new LogMessage(tag, msg, level, isSensitive, e));
            }
        }
    }

    /**
     * Marks the message sensitive; the level is passed through unfiltered except by LOG_LEVEL.
     */
    public static void doLogSensitive(String tag, String msg, int level) {
        doLog(tag, msg, level, true);
    }

    /**
     * Whenever we come across an error, log at this level. <br>
     * This is usually CRITICAL, because it means the customers will face issues.
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        doLog(tag, msg, ERROR, false);
    }

    /**
     * Whenever we come across an error, log at this level. <br>
     * This is usually CRITICAL, because it means the customers will face issues.
     *
     * @param tag
     * @param msg
     * @param error
     */
    public static void e(String tag, String msg, MposError error) {
        // The error's toString is appended directly, with no separator.
        doLog(tag, msg + error, ERROR, false);
    }

    public static void e(String tag, String msg, Exception e) {
        doLog(tag, msg, ERROR, false, e);
    }

    /**
     * @return the currently active logging level.
     */
    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Information messages (non-verbose) from the SDK to be loggged at this level.
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        doLog(tag, msg, INFO, false);
    }

    /**
     * A throwing callback is reported as a warning and does not stop the remaining callbacks.
     */
    private static void informCallbacks(LogMessage message) {
        for (LogCallback callback : callbacks) {
            if (callback != null) {
                try {
                    callback.newLogMessage(message);
                } catch (Exception e) {
                   if (WARN >= LOG_LEVEL && WARN >= LOG_THIS_AND_ABOVE_TO_LOGCAT) {
                       internalLog(WARN, "Log", "The registered LoggerCallback of '" + callback.getClass() + "' has thrown an exception: "+e.getLocalizedMessage(), null);
                   }
                }
            }
        }
    }

    /**
     * Intializes the {@link Log} system, providing a reference to the system logger (can be null, in this case it logs to a dummy logger that logs to sys out) and whether this is a debug build
     * (so {@link Log#DEBUG} and {@link Log#TRACE} logs are handled or not).
     *
     * @param logger       the native/system specific Logger
     * @param debugVersion
     */
    public static void init(MposLogger logger, boolean debugVersion) {
        // A null logger keeps the current one; it does not switch back to the stdout logger.
        if (logger != null) {
            LOGGER = logger;
        }
        DEBUG_BUILD = debugVersion;
    }

    // log statement to the internal logger
    private static void internalLog(int level, String tag, String msg, Exception e) {
        LOGGER.log(level, tag, msg, e);
    }

    /**
     * Adds a callback to be notified about each log message inside the {@link Log} system. <br>
     * Callbacks are managed (thus stored) by hashcode and equals, so consumers can decide whether they create
     * new objects or reuse existing ones as they see fit.
     *
     * @param callback
     */
    public static void registerCallback(LogCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Sets the engine level for logging. Note that there exist dedicated switches for TRACE and DEBUG levels, so for live builds,
     * those methods won't take over((i.e., will be muted independent of this level).
     *
     * @param logLevel
     */
    public static void setLogLevel(int logLevel) {
        LOG_LEVEL = logLevel;
    }

    /**
     * Sets the level from which on log statements are passed to the platform logger.
     * <p>
     * Choose NEVER (higher number than {@link #ERROR}) to suppress the platform output entirely.
     *
     * @param level
     */
    public static void setLogToLogcatFrom(int level) {
        LOG_THIS_AND_ABOVE_TO_LOGCAT = level;
    }

    /**
     * Logs the given data at trace level (only on debug builds!).
     *
     * @param tag
     * @param msg
     */
    public static void t(String tag, String msg) {
        // Trace messages are always marked sensitive, unlike debug messages.
        if (DEBUG_BUILD) {
            doLog(tag, msg, TRACE, true);
        }
    }

    /**
     * Logs the given data at trace level (only on debug builds!).<br>
     * The byte array can be null, empty or valid data. In any case, the string "xyz <VALUE>" will be output for the given message.
     *
     * @param tag
     * @param msg
     * @param arrayToLog
     */
    public static void t(String tag, String msg, byte[] arrayToLog) {
        if (DEBUG_BUILD) {
            if (arrayToLog == null) {
                doLog(tag, msg + " <null>", TRACE, true);
            } else if (arrayToLog.length == 0) {
                doLog(tag, msg + " <empty byte array>", TRACE, true);
            } else {
                // A non-empty array is appended as the text EnDecodeHelper.fromHex returns for it.
                doLog(tag, msg + " " + EnDecodeHelper.fromHex(arrayToLog), TRACE, true);
            }
        }
    }

    /**
     * Removes a previously registered callback.
     *
     * @param callback
     */
    public static void unregisterCallback(LogCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Whenever we come across a "should not occur" but that might become a problem in future versions log at this level.
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        doLog(tag, msg, WARN, false);
    }

    /**
     * @param tag
     * @param msg
     * @param error
     */
    public static void w(String tag, String msg, MposError error) {
        doLog(tag, msg + error, WARN, false);
    }

    /**
     * Whenever we come across a "should not occur" but that might become a problem in future versions log at this level.
     *
     * @param tag
     * @param msg
     * @param e
     */
    public static void w(String tag, String msg, Exception e) {
        doLog(tag, msg, WARN, false, e);
    }

}
