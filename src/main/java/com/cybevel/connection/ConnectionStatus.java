/*
 * Holds one connection state code, starting at STATUS_DISCONNECTED, and reports each change to a
 * single optional listener. setStatus logs the new state's name, stores the code, then calls the
 * listener with this object, so the listener reads the new code through getStatus.
 */
package com.cybevel.connection;

import com.td.taxi.DebugLog;

public class ConnectionStatus {

    private final static String TAG = "StatusConnexio";

    public final static int STATUS_DISCONNECTED = 1;
    public final static int STATUS_CONNECTING = 2;
    public final static int STATUS_CONNECTED = 3;
    public final static int STATUS_DISCONNECTING = 4;
    public final static int STATUS_NO_INTERNET = 5;
    public final static int STATUS_NETWORK = 6;

    private int status = STATUS_DISCONNECTED;
    private ConnectionStatusListener listener = null;

    public static String getStatusName(int status) {
        // Codes outside 1 to 6 match no case and keep this default, so getStatusName(0) returns
        // "??".
        String s = "??";
        switch(status) {
            case STATUS_DISCONNECTED:
                s = "Disconnected";
                break;
            case STATUS_CONNECTING:
                s= "Connecting";
                break;
            case STATUS_CONNECTED:
                s= "Connected";
                break;
            case STATUS_DISCONNECTING:
                s= "Disconnecting";
                break;
            case STATUS_NO_INTERNET:
                s= "No internet connection";
                break;
            case STATUS_NETWORK:
                s= "NETWORK";
                break;
        }
        return s;
    }

    public int getStatus() {
        return status;
    }
    /**
     * The new code is not compared with the current one, so setting the same value again still
     * logs and notifies.
     */
    public void setStatus(int status) {
        DebugLog.info(TAG, "Status: " + getStatusName(status));

        this.status = status;
        if (listener != null) {
            listener.onStatusChanged(this);
        }
    }
    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void setListener(ConnectionStatusListener listener) {this.listener = listener;}

    public String getCurrentStatusName() {
        return getStatusName(status);
    }
}
