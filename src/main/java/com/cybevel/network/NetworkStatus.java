package com.cybevel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the device's connectivity. init registers for Android's connectivity broadcasts; each
 * one is passed to the listener of the last instance given one.
 */
public class NetworkStatus {

    private static ConnectivityManager connectivityManager = null;
    private static NetworkStateListener listener = null;

    public static void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onStateChanged(isConnected());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * True when the active network is connected; false before init.
     */
    public static boolean isConnected() {
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void setListener(NetworkStateListener listener) {
        NetworkStatus.listener = listener;
    }
}
