/*
 * Restarts the accessory by sending a reset request built with true, then waits for a
 * device-status-changed unsolicited message to decide the outcome. Reset replies are routed here
 * but ignored by handleResponse. As a result, only the unsolicited message ends the chain, through
 * the listener's onSuccess or onFailure.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.ResetRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

public class RestartChainHandler extends ChainHandler {

    public RestartChainHandler(MiuraPaymentAccessory accessory, ChainListener listener) {
        super(accessory, listener);
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseReset.class, MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void start() {
        ResetRequest request = new ResetRequest(true);
        accessory.sendData(request.build().serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        Log.d("MiuraRestartChainHandler", "got message: " + response);
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            MiuraUnsolicitedDeviceStatusChanged unsolicited = (MiuraUnsolicitedDeviceStatusChanged) response;
            // Casting getDeviceState to int makes the log show the state as a number, for example
            // "status code=11".
            Log.t("MiuraRestartChainHandler", "message status=" + ByteHelper.toHexString(response.getSWCode()) + " status code=" + (int) unsolicited.getDeviceState());
            // A non-success status word fails the chain before the device state is even checked.
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                // only device states 10, 11 and 12 count as a successful restart
                if (unsolicited.getDeviceState() == 11
                        || unsolicited.getDeviceState() == 12
                        || unsolicited.getDeviceState() == 10) {
                    if (listener != null) {
                        listener.onSuccess(this);
                    }
                } else {
                    // Any other state fails the chain with an accessory error, so a success status
                    // word alone is not enough, for example with a state of 9.
                    failWithAccessoryError();
                }
            }
        }
    }

}
