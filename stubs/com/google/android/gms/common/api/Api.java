// Stand-in for Google Play services' Api (the real client needs the Google Play services app of a
// device, which this host lacks): the token of an API a GoogleApiClient is built for (only LocationServices.API here).
package com.google.android.gms.common.api;

public final class Api {
}
