/*
 * Runs the read loop for one connected Bluetooth socket, passing each chunk it reads to the
 * manager's listener and writing outbound bytes straight to the socket's output stream. The
 * constructor only obtains the streams. run registers a receiver for ACL disconnect broadcasts,
 * then blocks on reads until end of stream, an IOException, or the manager leaving the connected
 * state. cancel, which the manager calls from its synchronized methods, unregisters the receiver
 * and closes the socket, and closing the socket makes the blocked read throw and end the loop.
 */
package io.mpos.comlinks.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
class ConnectedThread extends Thread
{
    final BluetoothConnectionManager owner;
    private       BluetoothSocket    socket;
    private       InputStream        inputStream;
    private       OutputStream       outputStream;
    BluetoothDevice device;
    /**
     * Acts only on an ACL disconnect for this thread's own device while the manager is connected;
     * onConnectionLost then cancels this thread and starts a reconnecting ConnectThread.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            BluetoothDevice passedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            Log.i(BluetoothConnectionManager.TAG, "receiving a acl disconnect. Trouble ahead. state=" + owner.STATE + " device=" +
                    owner.helper.describeDevice(passedDevice));

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (device.equals(passedDevice)) {
                    // After disconnect() has set STATE_DISCONNECTED, a late broadcast for the same
                    // device does not trigger a reconnect.
                    if (owner.STATE == BluetoothConnectionManager.STATE_CONNECTED){
                        owner.onConnectionLost(device);
                    }
                }
            }
        }
    };

    private boolean cancelled = false;
    private boolean registered = false;

    public ConnectedThread(final BluetoothConnectionManager owner, final BluetoothSocket socket, final BluetoothDevice device)
    {
        this.owner = owner;
        Log.d(BluetoothConnectionManager.TAG,"create ConnectedThread");
        this.socket = socket;
        this.device = device;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(BluetoothConnectionManager.TAG, "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    public void cancel()
    {
        // Set before the socket is closed, so the IOException this causes in run's blocked read is
        // logged as an expected end.
        cancelled = true;
        Log.d(BluetoothConnectionManager.TAG, "ConnectedThread#cancel");
        try
        {
            // Shares this monitor with run's registration block. If cancel runs first, run sees
            // cancelled and never registers. If run registered first, cancel sees the flag and
            // unregisters exactly once.
            synchronized (this) {
                if (registered) {
                    registered = false;
                    owner.context.unregisterReceiver(receiver);
                }
            }
            if (socket != null) {
                socket.close();
            }
        }
        catch (Exception e)
        {
            Log.e(BluetoothConnectionManager.TAG, "close() of connect socket failed", e);
        }
    }

    public void write(byte[] data)
    {
        Log.d(BluetoothConnectionManager.TAG, "write");

        // Write to the connected OutStream.
        try {
            // Failures are only logged, so the caller gets no signal that the bytes were not sent.
            outputStream.write(data);

        } catch (Exception e) {
            Log.e(BluetoothConnectionManager.TAG, "Exception during write", e);
        }
    }

    public void run()
    {
        Log.i(BluetoothConnectionManager.TAG, "BEGIN mConnectedThread");


        synchronized (this) {
            if (cancelled) {
                return;
            }
            owner.context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            registered = true;
        }

        // One 1024-byte buffer is reused for every read, so each chunk is copied out before it is
        // handed on.
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
while (true) {

    try {

        bytes = inputStream.read(buffer);

        // -1 marks end of stream from the remote side and ends the thread.
        if (bytes == -1) {
            return;
        }



        if (bytes == 0){
            continue;
        } else if (bytes > buffer.length) { // should never happen...
            final MposError mposError = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "reading from stream yielded incorrect number of bytes: " + bytes);
            owner.listener.onError(mposError);
            return;
        }



        Log.d(BluetoothConnectionManager.TAG, "available bytes= " + bytes);

        // For example, a read of 37 bytes yields a new 37-byte array holding buffer[0..36], which
        // the listener may keep after the next read.
        byte[] data = new byte[bytes];

        System.arraycopy(buffer, 0, data, 0, bytes);


        synchronized (this) {
            // Data that arrives after the manager left the connected state, for example after
            // disconnect(), is dropped and the thread ends.
            if (owner.STATE != BluetoothConnectionManager.STATE_CONNECTED) {
                return;
            }

            ConnectedThread r = owner.mConnectedThread;

        }

        // Pass the received bytes to the listener
        owner.listener.onIncomingData(data);

    } catch (IOException e) {

        // cancel closes the socket, which makes the blocked read throw; the flag separates that
        // expected end from a real failure when logging.
        if (cancelled){
            Log.d(BluetoothConnectionManager.TAG,"input stream reading is done.");
        } else {
            Log.e(BluetoothConnectionManager.TAG,"input stream reading is done.", e);
        }
        break;
    }

}

    }
}
