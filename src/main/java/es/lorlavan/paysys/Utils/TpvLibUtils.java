/*
 * Formats numbers to two decimals and captures the device's last known location through Google
 * Play services. setOperationLocation builds a location client, registers the shared instance as
 * its callback and connects it. Once connected, onConnected stores the last known fix in a static
 * field, which getCurrentLocation returns.
 */
package es.lorlavan.paysys.Utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;

public class TpvLibUtils implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
    /**
     * Each setOperationLocation call replaces it, and onConnected reads whichever client was built
     * last.
     */
    private static GoogleApiClient apiClient;
    private static TpvLibUtils instance;
    /**
     * Stays null until a connection yields a location; a later null fix leaves the previous value
     * in place.
     */
    protected static Location currentLocation;

    private static boolean isGooglePlayServicesAvailable(Context context) {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		return ((status == ConnectionResult.SUCCESS))
				&& (GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 0);
	}

	public static Location getCurrentLocation(){
		return currentLocation;
	}

	public static TpvLibUtils getInstance(){
		if(instance == null){
			instance = new TpvLibUtils();
		}
		return instance;
	}

	public static  String roundDoubleTwoDecimals(double d) {
		// Keeps at most two decimals, drops trailing zeros, uses the default locale's separator
		// and rounds half-even: 3.456 gives 3.46, 2.0 gives 2, 0.125 gives 0.12.
		DecimalFormat df = new DecimalFormat("#.##");
		return String.valueOf(df.format(d));
	}

	public static String roundFloatTwoDecimals(float f) {
		DecimalFormat df = new DecimalFormat("#.##");
		return String.valueOf(df.format(f));
	}

	public static void setOperationLocation(Context context) {
		try {
			if (isGooglePlayServicesAvailable(context)) {
				apiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(getInstance())
						.addOnConnectionFailedListener(getInstance())
						.addApi(LocationServices.API).build();
				apiClient.connect();
			} else {
				Log.w("google play services not found", "cannot get location");
			}
		} catch (NoClassDefFoundError ex) {
			Log.w("google play services not found", "cannot get location");
		}
	}

	public void onConnected(Bundle arg0) {
		Location loc = LocationServices.FusedLocationApi
				.getLastLocation(apiClient);
		if (loc != null) {
			currentLocation = loc;
		}
	}

	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.w("onConnectionFailed",
				"Location services onConnectionFailed. Please reconnect.");
	}

	public void onConnectionSuspended(int cause) {
		Log.w("onConnectionSuspended",
				 "Location services suspended. Please reconnect.");
	}
}
