/*
 * Asks the reader for its battery charge and state, then passes battery changes on to a
 * BatteryStatusCallback. start sends one status request. handleResponse takes both the solicited
 * reply and unsolicited change messages and turns each numeric status into an
 * AccessoryBatteryState. A reply is reported through onBatteryStatus and a change through
 * onBatteryStatusChanged. No ChainListener is kept, so success and failure are seen only through
 * the callback.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.BatteryStatusCallback;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestBatteryStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class BatteryStatusChainHandler extends ChainHandler {

    private static final String TAG = "MiuraBatteryStatusUnsolicitedChainHandler";

    private final BatteryStatusCallback callback;
    /**
     * Set only by a successful solicited reply. Further solicited replies are then ignored, while
     * a failed reply leaves it false so a later reply is still handled.
     */
    private boolean statusReceived = false;

    public BatteryStatusChainHandler(MiuraPaymentAccessory accessory, BatteryStatusCallback callback) {
        // Passes no ChainListener, which is why fail reports through the callback instead.
        super(accessory, null);
        this.callback = callback;
    }

    @Override
    public void abort() {

    }

    /**
     * Always declines an abort request; abort does nothing either, and the handler goes on
     * receiving change messages.
     */
    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void fail(DefaultMposError error) {
        // With a null callback, errors are dropped without any log line.
        if (callback != null) {
            callback.onBatteryError(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Could be solicited or unsolicited
        return new Class[]{
                MiuraUnsolicitedBatteryStatusChanged.class,
                MiuraResponseBatteryStatus.class,
        };
    }

    @Override
    public void start() {
        // Only the request goes out here; the result arrives later through handleResponse.
        MiuraRequestBatteryStatus status = new MiuraRequestBatteryStatus(false);
        accessory.sendData(status.build().serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // Change messages are handled every time, whether or not the first status reply has come
        // in.
        if (response instanceof MiuraUnsolicitedBatteryStatusChanged) {
                MiuraUnsolicitedBatteryStatusChanged unsolicitedMessage = (MiuraUnsolicitedBatteryStatusChanged) response;
                if (isSuccessResponse(response)) {
                    AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;
                    // Maps the status code as the cases list, e.g. 1 gives CHARGING and -1 gives
                    // CRITICAL; 66 and any unlisted code, such as 3, keep UNKNOWN.
                    switch (unsolicitedMessage.getBatteryStatus()){
                        case -1:
                            state = AccessoryBatteryState.CRITICAL;
                            break;
                        case 0:
                            state = AccessoryBatteryState.UNPLUGGED;
                            break;
                        case 1:
                            state = AccessoryBatteryState.CHARGING;
                            break;
                        case 2:
                            state = AccessoryBatteryState.FULL;
                            break;
                        case 66:
                            state = AccessoryBatteryState.UNKNOWN;
                            break;
                    }
                    Log.t(TAG, "got of a level of " +unsolicitedMessage.getBatteryLevel() + " and state "+state);

                    if (callback != null) {
                        // Change messages report getBatteryLevel as the percentage.
                        callback.onBatteryStatusChanged(this, unsolicitedMessage.getBatteryLevel(), state);
                    }
                } else {
                    // A failed change message is only logged; it neither fails the handler nor
                    // reaches the callback.
                    Log.t(TAG, "BatteryStatusUnsolicited received illegal message: ", unsolicitedMessage.serialize());
                }
        } else if (!statusReceived && response instanceof MiuraResponseBatteryStatus) {
            MiuraResponseBatteryStatus status = (MiuraResponseBatteryStatus)response;
            if (isSuccessResponse(response)) {
                AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;

                // Same mapping as for change messages, e.g. 2 gives FULL.
                switch (status.getBatteryStatus()) {
                    case -1:
                        state = AccessoryBatteryState.CRITICAL;
                        break;
                    case 0:
                        state = AccessoryBatteryState.UNPLUGGED;
                        break;
                    case 1:
                        state = AccessoryBatteryState.CHARGING;
                        break;
                    case 2:
                        state = AccessoryBatteryState.FULL;
                        break;
                    case 66:
                        state = AccessoryBatteryState.UNKNOWN;
                        break;
                }

                this.statusReceived = true;
                if (callback != null) {
                    // The reply reports getBatteryCharge as the percentage, unlike the change
                    // message.
                    callback.onBatteryStatus(this, status.getBatteryCharge(), state);
                }
            } else {
                Log.t(TAG, "MiuraResponseBatteryStatus received illegal message: ", status.serialize());
                // Unlike a failed change message, a failed reply is passed to
                // failWithAccessoryError rather than only logged.
                failWithAccessoryError();
            }
        }
    }
}
