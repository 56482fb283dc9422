/*
 * Asks the Miura accessory for its battery status and reports the result to a
 * BatteryStatusListener. start() sends one battery-status request, and the handler then receives
 * only MiuraResponseBatteryStatus messages through handleResponse. handleResponse turns the status
 * byte into an AccessoryBatteryState and passes it on together with the charge level. Error
 * responses and other failures go to the listener's onBatteryFailed.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.BatteryStatusListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestBatteryStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public class BatteryStatusChainHandler extends ChainHandler {
    /**
     * May be null; every callback checks it first, so a null listener makes the handler run
     * without reporting anything.
     */
    private BatteryStatusListener listener;

    public BatteryStatusChainHandler(MiuraPaymentAccessory accessory, BatteryStatusListener listener) {
        // Passes null as the base class listener because results and failures go through the
        // battery-specific listener instead.
        super(accessory, null);
        this.listener = listener;
    }

    private void sendBatteryRequest() {
        MiuraRequestBatteryStatus msg = new MiuraRequestBatteryStatus(false);
        this.accessory.sendData(msg.build().serialize());
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onBatteryFailed(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseBatteryStatus.class};
    }

    @Override
    public void start() {
        sendBatteryRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseBatteryStatus) {
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                MiuraResponseBatteryStatus batteryResponse = (MiuraResponseBatteryStatus) response;
                // Starts as UNKNOWN, so any status value not listed in the switch, for example
                // 0x05, is reported as UNKNOWN through the default branch.
                AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
                switch (batteryResponse.getBatteryStatus()) {
                    case 0x00:
                        batteryState = AccessoryBatteryState.UNPLUGGED;
                        break;
                    case 0x01:
                        batteryState = AccessoryBatteryState.CHARGING;
                        break;
                    case 0x02:
                        batteryState = AccessoryBatteryState.FULL;
                        break;
                    case -1:
                        batteryState = AccessoryBatteryState.CRITICAL;
                        break;
                    case 0x42:
                        batteryState = AccessoryBatteryState.UNKNOWN;
                        break;
                    default:
                        // keep default battery state
                        break;
                }
                // The charge is read and passed on unchanged whatever the state, even when the
                // state stays UNKNOWN.
                int charge = batteryResponse.getBatteryCharge();

                if (listener != null) {
                    listener.onBatteryStatus(this, charge, batteryState);
                }
            }
        }

    }
}
