package ifac.td.taxi.data.apirest;

import com.td.taxi.DebugLog;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Writes the HTTP traffic of the REST clients to the debug log.
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    private static final String TAG = "HttpLogger";

    @Override
    public void log(String message) {
        DebugLog.debug(TAG, message);
    }
}
