/*
 * Chain step that sends a Miura abort request when started and reports the reply to its
 * ChainListener. In the default mode a 90 00 reply is success and anything else is an accessory
 * error. With waitForStatus set, only the status word 9F 41 counts as success, other error words
 * fail, and a 90 00 reply produces no callback. Listener calls are skipped when no listener is
 * given.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.AbortRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public class AbortHandler extends ChainHandler {

    /**
     * First and second status bytes, compared with getSw1 and getSw2 in wait-for-status mode.
     */
    final static private byte[] expectedAbortStatus = new byte[] { (byte) 0x9F, (byte) 0x41 };

    boolean waitForStatus;

    public AbortHandler(final MiuraPaymentAccessory accessory, final ChainListener listener) {
        this(accessory, false, listener);
    }

    public AbortHandler(final MiuraPaymentAccessory accessory, final boolean waitForStatus, final ChainListener listener) {
        super(accessory, listener);
        this.waitForStatus = waitForStatus;
    }

    private void sendAbort() {
        MiuraRequest abort = new AbortRequest().build();
        accessory.sendData(abort.serialize());
    }

    /**
     * The success check comes first, so a 90 00 reply falls through both branches without calling
     * the listener.
     */
    private void checkAbortStatus(final MiuraResponse response) {
        if (!isSuccessResponse(response)) {
            if (response.getSw1() == expectedAbortStatus[0] && response.getSw2() == expectedAbortStatus[1]) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                    "received error response for abort: " + response.toString()));
            }
        }
    }

    private void checkAckResponse(final MiuraResponse response) {
        if (isSuccessResponse(response)) {
            if (listener != null) {
                listener.onSuccess(this);
            }
        } else {
            failWithAccessoryError();
        }
    }


    @Override
    public Class[] getResponseClasses() {
        return new Class[] { MiuraResponseAbort.class };
    }

    @Override
    public void start() {
        sendAbort();
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        // Only replies that unwrap to MiuraResponseAbort are acted on; a null from unwrapping is
        // ignored.
        if (response instanceof MiuraResponseAbort) {
            if (waitForStatus) {
                checkAbortStatus(response);
            } else {
                checkAckResponse(response);
            }
        }
    }

    @Override
    protected void fail(final DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onFailure(this, defaultMposError);
        }
    }
}
