/*
 * Callbacks a Bluetooth connection reports to: connection events keyed by device address, raw
 * incoming bytes, and errors.
 */
package io.mpos.comlinks.bluetooth.filter;

import io.mpos.errors.MposError;

public interface BluetoothConnectionListener {

    public void onConnected (String deviceAddress);
    public void onConnectedButUnavailable(String deviceAddress);
    public void onIncomingData (byte[] data);
    public void onError (MposError error);
    public void onDisconnected (String deviceAddress);

}
