// Stand-in for Google Play services' GooglePlayServicesUtil (the real client needs the Google Play
// services app of a device, which this host lacks). The location client here runs on Android's own
// LocationManager, so the services are always reported available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    /** The Play services API level this stand-in covers (17.0.0). */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 17000000;

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
