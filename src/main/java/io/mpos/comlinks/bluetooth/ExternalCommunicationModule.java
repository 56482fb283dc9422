/*
 * Adapts the Bluetooth connection manager to the SDK's communication module contract. connect
 * checks that the adapter is on, stores the listener and the delegate, then builds a fresh
 * BluetoothConnectionManager with this module as its listener and starts discovery. The manager's
 * callbacks complete the pending listener, update the connection state and clear
 * connectInProgress. Incoming bytes reach the delegate through a bolts Task. Outbound bytes go
 * through the manager's write, which drops them unless the manager is connected. connectListener
 * serves both a pending connect and a pending disconnect, and the first callback to arrive
 * consumes it.
 */
package io.mpos.comlinks.bluetooth;

import bolts.Task;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.comlinks.bluetooth.filter.BluetoothConnectionListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AccessoryOptionsFilters;
import io.mpos.shared.accessories.BluetoothAccessoryOptionsFilters;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.concurrent.ConcurrentHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.util.concurrent.Callable;

public class ExternalCommunicationModule extends CommunicationModule implements BluetoothConnectionListener {

    /**
     * Cast to BluetoothAccessoryOptionsFilters in connect, so the options must carry that subtype
     * or connect throws ClassCastException.
     */
    private final AccessoryOptionsFilters filters;

    private BluetoothConnectionManager connectionManager;

    private Context context;

    /**
     * Whether the manager is currently connecting
     */
    private boolean connectInProgress = false;

    /**
     * The listener to notify about the pending connect or disconnect
     */
    private SuccessFailureListener connectListener = null;

    public ExternalCommunicationModule(Context context, AccessoryOptions options) {
        super(options);
        mConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        this.context = context;
        filters = options.getFilters();

        // obtain the default adapter on the main thread:
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter.getDefaultAdapter();
            }
        });
    }


    @Override
    public void connect(CommunicationDelegate delegate, final SuccessFailureListener listener) {

        // A disabled adapter is reported to the listener at once; the connection state and
        // connectInProgress are left unchanged.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            listener.onFailure(new DefaultMposError(
                    ErrorType.ACCESSORY_ERROR,
                    "Bluetooth is deactivated on the phone. Please activate it."
            ));
            return;
        }

        // A second connect while one is pending is rejected. onConnected,
        // onConnectedButUnavailable, onDisconnected and onError clear the flag.
        if (connectInProgress) {
            throw new IllegalStateException("Cannot connect while isConnectInProgress == true");
        }

        this.connectListener = listener;
        mDelegate = delegate;
        connectInProgress = true;

        // Each connect creates a new manager, and the later disconnect and sendData calls use that
        // manager.
        connectionManager = new BluetoothConnectionManager(context, ExternalCommunicationModule.this, (BluetoothAccessoryOptionsFilters) filters);
        connectionManager.startDiscovery();
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        // The manager's disconnect calls onDisconnected(null) itself before returning, so this
        // listener is answered with a null address.
        this.connectListener = listener;
        connectionManager.disconnect();
    }

    @Override
    public void onConnected(String device) {
        if (connectListener != null) {
            connectListener.onSuccess(device);
        }
        setConnectionState(AccessoryConnectionState.CONNECTED);

        // reset method variables:
        this.connectInProgress = false;
        this.connectListener = null;
    }

    @Override
    public void onConnectedButUnavailable(String deviceAddress) {
        // Reached after a connection loss. No listener is called, and the manager goes on to
        // reconnect; a successful reconnect comes back through onConnected.
        setConnectionState(AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE);
        // reset method variables:
        this.connectInProgress = false;
        this.connectListener = null;
    }

    @Override
    public void onDisconnected(String deviceAddress) {

        setConnectionState(AccessoryConnectionState.DISCONNECTED);

        // serve connect or disconnect scenarios:
        if (connectListener != null) {
            connectListener.onSuccess(deviceAddress);
        }

        // reset method variables:
        this.connectInProgress = false;
        this.connectListener = null;
    }

    @Override
    public void onError(MposError mposError) {
        Log.w("ExternalCommunicationModule", "onError() error=" + mposError);

        if (connectListener != null) {
            connectListener.onFailure(mposError);
            this.connectListener = null;
        }

        // During a pending connect, the manager is torn down. Its disconnect calls back into
        // onDisconnected, which sets the state to DISCONNECTED; connectListener is already null by
        // then, so the listener is not answered twice.
        if (connectInProgress) {
            Log.w("ExternalCommunicationModule", "shutting down thread due to error.");
            if (connectionManager != null) {
                connectionManager.disconnect();
            }
            connectInProgress = false;
        }

        // reset method variables:
        this.connectListener = null;
    }

    @Override
    public void onIncomingData(final byte [] data) {
        Task.call(new Callable<Void>() {

            @Override
            public Void call() {
                try {
                    if (mDelegate != null) {
                        mDelegate.onIncomingData(data);
                    }
                } catch (Exception e) {
                    // An exception thrown by the delegate is rethrown on the main thread instead
                    // of being lost inside the task.
                    ConcurrentHelper.throwUncaughtExceptionOnMainThread(e);
                }
                return null;
            }
        });
    }

    @Override
    public void sendData(final byte [] data) {
        try {
            // connectListener is only non-null while a connect or disconnect is pending, so a
            // write exception outside that window is not reported.
            connectionManager.write(data);
        } catch (Exception e) {
            if (null != connectListener) {
                connectListener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR,e.getLocalizedMessage()));
            }
        }

    }
}
