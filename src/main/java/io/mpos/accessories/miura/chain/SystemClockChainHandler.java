/*
 * Sets the accessory clock to the host's current time with one request. It reports the reply's
 * status to the chain listener: onSuccess for a success status, otherwise onFailure through
 * failWithAccessoryError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.SystemClockRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public class SystemClockChainHandler extends ChainHandler {

    public SystemClockChainHandler(MiuraPaymentAccessory accessory, ChainListener listener) {
        super(accessory, listener);
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    private void sendClockRequest() {
        // new Date() takes the local time at the moment start runs, and that value is sent as is.
        SystemClockRequest request = new SystemClockRequest(new Date());
        accessory.sendData(request.build().serialize());
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSystemClock.class};
    }

    @Override
    public void start() {
        sendClockRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // Other response types are ignored and leave the chain waiting.
        if (response instanceof MiuraResponseSystemClock) {
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                notifySuccess();
            }

        }
    }
}
