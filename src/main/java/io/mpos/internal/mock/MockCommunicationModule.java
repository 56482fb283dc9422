/*
 * Simulates an accessory link with no transport. connect and disconnect change the connection
 * state, wait the configured short delay on a background thread and then report success; sent data
 * is discarded.
 */
package io.mpos.internal.mock;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.concurrent.Callable;

public class MockCommunicationModule extends CommunicationModule {
    public MockCommunicationModule(AccessoryOptions accessoryOptions) {
        super(accessoryOptions);
    }

    @Override
    public void connect(final CommunicationDelegate communicationDelegate, final SuccessFailureListener listener) {
        // The field is set at once, so a state check made right after this call already sees
        // CONNECTED; setConnectionState runs again after the delay.
        mConnectionState = AccessoryConnectionState.CONNECTED;
        // Task.callInBackground runs the callable on a Bolts background executor, so onSuccess
        // arrives on that thread, not the caller's. If the sleep is interrupted it throws out of
        // call, and the listener is never called.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws InterruptedException {
                Thread.sleep(DefaultMockConfiguration.getDefault().getDelayShort());
                setConnectionState(AccessoryConnectionState.CONNECTED);
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        // Follows the same pattern as connect, with DISCONNECTED.
        mConnectionState = AccessoryConnectionState.DISCONNECTED;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws InterruptedException {
                Thread.sleep(DefaultMockConfiguration.getDefault().getDelayShort());
                setConnectionState(AccessoryConnectionState.DISCONNECTED);
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public void sendData(byte[] data) {
        // nothing to do in here
    }
}
