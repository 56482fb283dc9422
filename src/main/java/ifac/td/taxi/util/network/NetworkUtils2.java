/*
 * Reports whether the system ConnectivityManager has an active network that is connected, keeping
 * no state.
 */
package ifac.td.taxi.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a network still connecting also counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
