package io.mpos.comlinks.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.text.format.DateUtils;

import io.mpos.shared.helper.Log;

import java.io.IOException;

// This thread runs while attempting to make an outgoing connection
// with a device. The connection either succeeds or fails; after a
// connection loss it keeps retrying until cancelled.
class ConnectThread extends Thread
{
    private BluetoothSocket socket;
    /**
     * A first connection gets exactly one try. A reconnect loop ignores this limit and runs until
     * cancelled or connected.
     */
    private final int maxAttempts = 1;
    private boolean cancelled;
    private int attempts;

    // set after a lost connection:
    private boolean reconnecting;

    private BluetoothDevice device;

    final BluetoothConnectionManager owner;

    public ConnectThread(final BluetoothConnectionManager owner, final BluetoothDevice device, final boolean reconnecting)
    {

        this.owner = owner;
        this.device = device;
        this.reconnecting = reconnecting;
    }


    public void cancel()
    {
        // May be called from another thread while connectSocket blocks; run() checks the flag both
        // before and after that call.
        cancelled = true;

        Log.d(BluetoothConnectionManager.TAG, "ConnectThread#cancel");
        try
        {
            if (socket != null) {
                socket.close();
            }
        }
        catch (Exception e)
        {
            Log.e(BluetoothConnectionManager.TAG, "close() of connect socket failed", e);
        }
    }


    public void run()
    {
        Log.i(BluetoothConnectionManager.TAG, "BEGIN mConnectThread");

        setName("ConnectThread");

        // Cancel discovery before connecting
        owner.adapter.cancelDiscovery();

        // Used only for the reconnect log. For example, after three reconnect waits about 15 s
        // have passed, shown as "00:15".
        long firstConnectionAttemptMillis = System.currentTimeMillis();

        while (reconnecting || attempts < maxAttempts){

            if (cancelled) {
                return;
            }

            attempts+=1;

            // Waits 5 s before every reconnect attempt, including the first one.
            if (reconnecting) {
                // wait before retrying:
                SystemClock.sleep(5000);
            }

            // Make a connection to the BluetoothSocket
            if (reconnecting) {
                Log.i(BluetoothConnectionManager.TAG, "Trying to connect after a connection loss, device=" + owner.helper.describeDevice
                        (device) + ". No signs of life since=" + DateUtils.formatElapsedTime(((System.currentTimeMillis()-firstConnectionAttemptMillis)/1000)));
            } else {
                Log.i(BluetoothConnectionManager.TAG, "Trying to connect. device=" + owner.helper.describeDevice(device) + " attempts=[" + attempts + "/" + maxAttempts + "]");
            }
            try
            {



                if (cancelled) { return; }

                // Get a connected BluetoothSocket for the given BluetoothDevice
                socket = owner.helper.connectSocket(device);


                // The connect attempt is done; clear the manager's reference
                synchronized(owner)
                {
                    // Cleared before onSocketConnected. Otherwise that method would cancel this
                    // thread and close the socket it has just connected.
                    owner.mConnectThread = null;
                }

                // Cancelled during the connect: the socket is closed here instead of being handed
                // over.
                if (cancelled) {
                    if (socket != null) {
                        socket.close();
                    }

                } else {
                    // Hand the connected socket to the manager:
                    owner.onSocketConnected(socket, device);
                }


                return;
            } catch (IOException e) {
                // Only IOException leads to another attempt. Other exceptions end the thread
                // without onUnableToConnect.
                Log.e(BluetoothConnectionManager.TAG, "connect failed. error=" + e.getLocalizedMessage());

            }

            }

        // Reached only when not reconnecting and all attempts failed. A reconnect loop leaves only
        // through cancel or success.
        owner.onUnableToConnect(device);

    }
}
