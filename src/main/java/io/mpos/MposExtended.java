/*
 * Exposes the shared mock configuration and passes one log level to both the SDK log level and its
 * Logcat setting.
 */
package io.mpos;

import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.shared.helper.Log;

public class MposExtended {
    public static MockConfiguration getMockConfiguration(){
        return DefaultMockConfiguration.getInstance();
    }

    public static void setLogLevel(int level){
        Log.setLogLevel(level);
        Log.setLogToLogcatFrom(level);
    }
}
