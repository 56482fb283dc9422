package io.mpos.comlinks.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import io.mpos.comlinks.bluetooth.filter.BluetoothConnectionListener;
import io.mpos.comlinks.bluetooth.filter.BluetoothFilteringHelper;
import io.mpos.comlinks.bluetooth.filter.BluetoothHelper;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections.
 */
class BluetoothConnectionManager

{
    // Constants and data
    static final String TAG = "BluetoothDoctor";
    /**
     * Receives all outcomes. It is also called from ConnectThread, through onSocketConnected, so
     * not only on the caller's thread.
     */
    final BluetoothConnectionListener listener;

    // Member fields

    final BluetoothAdapter adapter;
    final Context          context;
    final BluetoothHelper  helper;
    /**
     * Connection candidates, taken front first by onUnableToConnect.
     */
    List pendingDevices = Collections.synchronizedList(new ArrayList());
    /**
     * The current connection state
     */
    int STATE = 0;
    /**
     * STATE starts at 0, which matches none of these constants until the first setState2 call.
     */
    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;
    // Member threads
    ConnectThread   mConnectThread;
    ConnectedThread mConnectedThread;
    private DiscoverThread mDiscoverThread;

    public BluetoothConnectionManager(
            final Context context,
            final BluetoothConnectionListener listener,
            final BluetoothAccessoryOptionsFilters filters){

        this.context = context;
        this.listener = listener;

        this.adapter = BluetoothAdapter.getDefaultAdapter();

        // The error is reported but construction continues, so helper is still created.
        if (!adapter.isEnabled()) {
            notifyError(new DefaultMposError(ErrorType.ACCESSORY_ERROR,"Bluetooth is deactivated -> abort"));
        }
        BluetoothFilteringHelper filteringHelper = new BluetoothFilteringHelper(filters);
        helper = new BluetoothHelper(context, filteringHelper);
    }


    /**
     * Logs every transition, for example "setState() 2 -> 3" when a socket connects.
     */
    private synchronized void setState2(final int state) {
        Log.d(TAG, "setState() " + STATE + " -> " + state);
        STATE = state;
    }

/**
 * Called by the ACL receiver only when the state was CONNECTED. Setting DISCONNECTED first keeps
 * the receiver from firing this again. The reconnect below retries every 5 s until disconnect()
 * cancels it.
 */
final void onConnectionLost(final BluetoothDevice device) {
    Log.i(TAG, "lost connection to device=" + helper.describeDevice(device));
    synchronized (this) {
    setState2(STATE_DISCONNECTED);

    if (mConnectedThread != null) {
        mConnectedThread.cancel();
        mConnectedThread = null;
    }
    if (mConnectThread != null) {
        mConnectThread.cancel();
        mConnectThread = null;
    }
    }


    // Reported as connected-but-unavailable rather than disconnected because a reconnect follows
    // at once.
    if (listener != null) {
        listener.onConnectedButUnavailable(helper.describeDevice(device));
    }

    // attempt to reconnect:
    connectTo(device, true);
}

    final void onUnableToConnect(final BluetoothDevice device) {
        Log.t(TAG, "unableToConnect=" + helper.describeDevice(device));

        // Candidates are tried one at a time; the error is reported only once the list is empty.
        if (pendingDevices.size() > 0) {
            Log.t(TAG, "unableToConnect. trying next candidate");
            connectTo((BluetoothDevice)pendingDevices.remove(0), false);
        } else {
            Log.t(TAG, "unableToConnect. giving up.");

            notifyError(new DefaultMposError(
                    ErrorType.ACCESSORY_NOT_FOUND,
                    "Connecting failed! devices=" + helper.describeDevice(device) + " " +
                            "Perhaps the device(s) is/are off or in pairing mode. " +
                            "You may also want to specify a name or MAC filter if it is the wrong device."));
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // Start/stop member threads
    // ///////////////////////////////////////////////////////////////////
    public synchronized void startDiscovery() {
        Log.d(TAG, "discover...");

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mDiscoverThread = new DiscoverThread(this);
        mDiscoverThread.start();
    }

    void handleConnected(BluetoothDevice device) {
        Log.d(TAG, "handleConnected");

        listener.onConnected(helper.describeDevice(device));
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     */
    synchronized void connectTo(final BluetoothDevice device, final boolean reconnecting)
    {
        Log.d(TAG, "connect to: " + helper.describeDevice(device));

        // Once a device is chosen, the discovery receivers are unregistered.
        if (mDiscoverThread != null) {
            // cancel reg BT Receivers:
            mDiscoverThread.unregisterReceivers();
            mDiscoverThread = null;
        }

        // Cancel any thread attempting to make a connection
        if (STATE == STATE_CONNECTING && mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to connect with the given device
        mConnectThread = new ConnectThread(this,device, reconnecting);
        mConnectThread.start();
        setState2(STATE_CONNECTING);
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     * <p>
     * The bluetooth socket is now connected
     * <p>
     * This is delegated from the ConnectThread of this class.
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    synchronized void onSocketConnected(final BluetoothSocket socket,final BluetoothDevice device) {
        Log.d(TAG, "connected");

        // A disconnect that ran once the connect attempt had ended found no thread to cancel: the
        // socket is closed instead of being handed over.
        if (STATE == STATE_DISCONNECTED) {
            try {
                socket.close();
            } catch (Exception e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
            return;
        }

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(this, socket,device);
        mConnectedThread.start();

        // The address is saved only after a socket has actually connected.
        helper.saveLastDeviceAddress(device.getAddress());


        // The state must be CONNECTED before handleConnected. Otherwise writes made from the
        // listener callback would be dropped by write().
        setState2(STATE_CONNECTED);
        // Notify the listener about the connected device
        handleConnected(device);

    }

    void notifyError(MposError e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Writes outside the lock, so a blocking socket write does not hold the manager. Data is
     * silently dropped when not connected.
     */
    public void write(final byte[] data) {
        Log.t(TAG, "ConnectedThread#write");


        ConnectedThread r;

        synchronized (this) {
            if (STATE != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }


        r.write(data);
    }

    public void disconnect() {

        // Set first so that the ACL receiver, seeing a state that is not CONNECTED, does not start
        // a reconnect.
        synchronized (this) {
        setState2(STATE_DISCONNECTED); // so we don't reconnect!

        Log.d(TAG,"disconnect");

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mDiscoverThread != null) {
            mDiscoverThread.unregisterReceivers();
            mDiscoverThread = null;
        }
        }

        // Always called, even if nothing was connected or connecting.
        listener.onDisconnected(null);


    }


}
