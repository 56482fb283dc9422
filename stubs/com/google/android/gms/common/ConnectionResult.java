// Stand-in for Google Play services' ConnectionResult (the real client needs the Google Play services
// app of a device, which this host lacks): only the status the code compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
