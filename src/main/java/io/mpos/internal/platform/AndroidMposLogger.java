/*
 * Routes SDK log calls to android.util.Log by level.
 */
package io.mpos.internal.platform;

import android.util.Log;

import io.mpos.platform.MposLogger;

public class AndroidMposLogger implements MposLogger {
    @Override
    public void log(int level, String tag, String message, Exception e) {
        // The level must equal one of the Log constants; any other value matches no case and the
        // message is dropped. The exception reaches Log only for ERROR and WARN and is ignored for
        // the other levels.
        switch (level) {
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message, e);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message, e);
                break;
        }
    }
}
