/*
 * Chain step for messages the Miura accessory sends unprompted; it sends nothing on start.
 * Card-status and key-press messages both match, but only card status leads to action. A
 * non-success status word reports an accessory error, and a success that says no card is inserted
 * reports success to the listener. An inserted card and key presses produce no callback.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.UnsolicitedListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

public class UnsolicitedHandler extends ChainHandler {

    public UnsolicitedHandler(final MiuraPaymentAccessory accessory, ChainListener listener, UnsolicitedListener unsolicitedListener) {
        super(accessory, listener);
    }

    @Override
    public Class[] getResponseClasses() {
        // Order matters for unwrapping: card status is tried before key press.
        return new Class[] { MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class };
    }

    @Override
    public void start() {

    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged cardStatus = (MiuraUnsolicitedCardStatusChanged) response;
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else if (!cardStatus.isCardInserted()) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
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
