/*
 * Turns device-status messages that describe PIN entry into AccessoryPinEvents for a
 * PinEventCallback. start reports success to the ChainListener straight away and sends nothing, so
 * the handler then works only from unsolicited messages. A message counts as a PIN event only when
 * its device state is 2. Its key status then decides between an outcome taken from the security
 * status and a change in the number of digits entered.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.PinEventCallback;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class PinStatusChainHandler extends ChainHandler {

    private static final String TAG = "MiuraPinStatusUnsolicitedChainHandler";

    private final PinEventCallback callback;

    /**
     * Keeps the ChainListener, which receives the immediate success from start and any failure.
     */
    public PinStatusChainHandler(MiuraPaymentAccessory accessory, ChainListener listener, PinEventCallback callback) {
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
        // Completes at once, because this handler sends no request and only waits for messages.
        notifyComplete();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // DeviceStatusChainHandler takes the same message class, so each such message can reach
        // both handlers.
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            Log.t(TAG, "Unsolicited message: ", response.serialize());

            final MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;
            Log.t(TAG, "statusCode=" + wrapped.getDeviceState() + ", " +
                    "statusText=" + wrapped.getFirmwareVersion() + ", " +
                    "pinEntryStatus=" + wrapped.getSecurityStatus() + ", " +
                    "pinDigits=" + wrapped.getKeyStatus());

            // Other device states are logged and dropped, so the callback sees no event for them.
            if (wrapped.getDeviceState() == 2) {
                // This is an inbound pin-entry-status event
                int pinDigits = -1;

                AccessoryPinEvent pinEntryStatus = AccessoryPinEvent.UNKNOWN;
                // Key status -1 marks an outcome rather than a digit count, e.g. key status -1
                // with security status 3 gives INCORRECT with pinDigits -1.
                if (wrapped.getKeyStatus() == -1) {
                    // Security statuses not listed, such as 0, leave UNKNOWN.
                    switch (wrapped.getSecurityStatus()) {
                        case 2:
                            pinEntryStatus = AccessoryPinEvent.OK;
                            break;
                        case 3:
                            pinEntryStatus = AccessoryPinEvent.INCORRECT;
                            break;
                        case 1:
                            pinEntryStatus = AccessoryPinEvent.LAST_TRY;
                            break;
                        case 5:
                            pinEntryStatus = AccessoryPinEvent.ENTRY_COMPLETED;
                            break;
                        case 4:
                            pinEntryStatus = AccessoryPinEvent.ENTRY_ERROR;
                            break;
                    }
                } else {
                    // Any other key status is taken as the digit count, e.g. key status 4 gives
                    // DIGITS_CHANGED with pinDigits 4.
                    pinEntryStatus = AccessoryPinEvent.DIGITS_CHANGED;
                    pinDigits = wrapped.getKeyStatus();
                }
                // Without a callback, the event is only seen in the log line above.
                if (this.callback != null) {
                    this.callback.onPinEvent(this, pinEntryStatus, pinDigits);
                }
            } else {
                Log.t(TAG, "no pin entry event. return.");
            }
        }
    }

    /**
     * There is nothing to abort, because no request is ever sent.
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
