/*
 * Listens for unsolicited device-status messages and forwards an accessory state to an
 * AccessoryStateCallback. start sends nothing and reports success to the ChainListener at once, so
 * the chain can move on while this handler keeps receiving messages. Each message is logged, and
 * its state is then passed to the callback.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.AccessoryStateCallback;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class DeviceStatusChainHandler extends ChainHandler {

    private static final String TAG = "MiuraDeviceStatusUnsolicitedChainHandler";

    private final AccessoryStateCallback callback;

    /**
     * Unlike the battery and card handlers, this one keeps the ChainListener, which receives both
     * its success and its failure.
     */
    public DeviceStatusChainHandler(MiuraPaymentAccessory accessory, ChainListener listener, AccessoryStateCallback callback) {
        super(accessory, listener);
        this.callback = callback;
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Only unsolicited
        return new Class[]{
                MiuraUnsolicitedDeviceStatusChanged.class,
        };
    }

    @Override
    public void start() {
        // Completes before any message arrives, since nothing has to be asked of the reader.
        notifyComplete();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // PinStatusChainHandler takes the same message class and reads its PIN fields instead.
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            Log.t(TAG, "Unsolicited message: ", response.serialize());

            final MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;
            Log.t(TAG, "statusCode=" + wrapped.getDeviceState() + ", " +
                    "statusText=" + wrapped.getFirmwareVersion() + ", " +
                    "pinEntryStatus=" + wrapped.getSecurityStatus() + ", " +
                    "pinDigits=" + wrapped.getKeyStatus());

            // No device state is mapped yet; always reports UNKNOWN
            AccessoryState state = AccessoryState.UNKNOWN;

            switch (wrapped.getDeviceState()) {
                default:
                    break;
            }

            // With no callback the message is only logged.
            if (callback != null) {
                callback.onAccessoryState(this, state);
            }
        }
    }

    /**
     * There is nothing to abort, because this handler sends no request.
     */
    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        // Always declines an abort request.
        return false;
    }
}
