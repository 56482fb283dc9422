// Stand-in for Google Play services' LocationServices (the real client needs the Google Play services
// app of a device, which this host lacks): the location API token and its fused-location entry point.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
