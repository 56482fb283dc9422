/*
 * Swaps an Activity for its application context and returns any other context, or null, unchanged.
 */
package io.mpos.internal.accessory;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {
    public static Context toApplicationContext(Context context) {
        Context applicationContext = context;
        if (context instanceof Activity) {
            applicationContext = context.getApplicationContext();
        }
        return applicationContext;
    }
}
