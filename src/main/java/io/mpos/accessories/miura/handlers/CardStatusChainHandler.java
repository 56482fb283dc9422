/*
 * Requests card detection from the reader and reports card insertions and removals to a
 * CardStatusCallback. start sends the request and marks a reply as pending. handleResponse accepts
 * either a solicited status reply or an unsolicited status-change message as that reply, and
 * reports UNKNOWN through onCardStatus. Change messages that arrive after that are mapped to a
 * card event and reported through onCardStatusChanged.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.CardStatusCallback;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestCardDetection;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class CardStatusChainHandler extends ChainHandler {

    private static final String TAG = "MiuraCardStatusUnsolicitedChainHandler";

    private final CardStatusCallback callback;
    /**
     * True from start until the first reply or change message arrives; it decides whether a change
     * message answers the request or reports a new event.
     */
    private boolean awaitingResponse;

    public CardStatusChainHandler(MiuraPaymentAccessory accessory, CardStatusCallback callback) {
        // No ChainListener here, so errors reach only the callback through fail.
        super(accessory, null);
        this.callback = callback;
    }

    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void fail(DefaultMposError error) {
        if (callback != null) {
            callback.onCardError(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Could be solicited or unsolicited
        return new Class[]{
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseCardStatus.class,
        };
    }

    @Override
    public void start() {
        // The pending flag is set before sending, so a reply that comes back at once is still
        // matched to the request.
        this.awaitingResponse = true;
        MiuraRequestCardDetection status = new MiuraRequestCardDetection((byte) 25);
        accessory.sendData(status.build().serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged unsolicitedMessage = (MiuraUnsolicitedCardStatusChanged) response;
            if (this.awaitingResponse) {
                // While the request is pending, this message is treated as its response
                this.awaitingResponse = false;
                if (isSuccessResponse(response)) {
                    if (callback != null) {
                        // No card state is read from the message here, so UNKNOWN is reported.
                        callback.onCardStatus(this, AccessoryCardEvent.UNKNOWN);
                    }
                } else {
                    // Clearing the flag first means a failed reply still ends the wait; later
                    // change messages count as new events.
                    failWithAccessoryError();
                }
            } else {
                // Failed change messages are logged but are still mapped and reported.
                if (!isSuccessResponse(response)) {
                    Log.t(TAG, "CardStatusUnsolicited received illegal message: ", response.serialize());
                }
                // Insertion is checked before contactless, and a message that is neither maps to
                // REMOVED, e.g. inserted false and contactless false gives REMOVED.
                AccessoryCardEvent state = AccessoryCardEvent.UNKNOWN;
                if (unsolicitedMessage.isCardInserted()) {
                    state = AccessoryCardEvent.INSERTED;
                } else if (unsolicitedMessage.isContactless()) {
                    state = AccessoryCardEvent.SWIPED;
                } else if (!unsolicitedMessage.isCardInserted()) {
                    state = AccessoryCardEvent.REMOVED;
                }
                if (callback != null) {
                    callback.onCardStatusChanged(this, state);
                }
            }
        } else if (response instanceof MiuraResponseCardStatus) {
            // Cleared even on failure, so a later change message is treated as a new event and not
            // as the reply.
            this.awaitingResponse = false;
            if (isSuccessResponse(response)) {
                if (callback != null) {
                    callback.onCardStatus(this, AccessoryCardEvent.UNKNOWN);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

}
