/*
 * Sends a setting request to the reader and then forwards each key press to a KeyEventCallback.
 * The first keyboard-status reply completes the handler through the ChainListener, or fails it.
 * Unsolicited key-press messages, before or after that reply, are mapped from a key code to an
 * AccessoryKeyEvent and passed to onKeyEvent.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.KeyEventCallback;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestSetting;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class KeyPressedChainHandler extends ChainHandler {

    private static final String TAG = "MiuraKeyPressedUnsolicitedChainHandler";

    private final KeyEventCallback callback;
    /**
     * Set by the first keyboard-status reply whether it succeeds or not, so only that reply
     * decides between success and failure; later replies are ignored.
     */
    private boolean statusReceived = false;

    public KeyPressedChainHandler(MiuraPaymentAccessory accessory, ChainListener listener, KeyEventCallback callback) {
        // Keeps the ChainListener, which is told of the reply's outcome and of any failure.
        super(accessory, listener);
        this.callback = callback;
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Could be solicited or unsolicited
        return new Class[]{
                MiuraResponseKeyboardStatus.class,
                MiuraUnsolicitedKeyPressed.class,
        };
    }

    @Override
    public void start() {
        MiuraRequestSetting t = new MiuraRequestSetting(true);
        accessory.sendData(t.build().serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            MiuraUnsolicitedKeyPressed unsolicitedMessage = (MiuraUnsolicitedKeyPressed) response;
            // Failed key messages are only logged and reach neither the callback nor the listener.
            if (isSuccessResponse(response)) {
                AccessoryKeyEvent state = AccessoryKeyEvent.UNKNOWN;
                // Codes are mapped as the cases list, e.g. 13 gives OK and -126 gives BACK. -1
                // keeps UNKNOWN without a log line, while any unlisted code keeps UNKNOWN and is
                // logged.
                switch (unsolicitedMessage.getKeyCode()) {
                    case 27:
                        state = AccessoryKeyEvent.CANCEL;
                        break;
                    case -126:
                        state = AccessoryKeyEvent.BACK;
                        break;
                    case 13:
                        state = AccessoryKeyEvent.OK;
                        break;
                    case -1:
                        break;
                    case 0:
                        state = AccessoryKeyEvent.NUMERIC;
                        break;
                    default:
                        Log.t(TAG, "Got unknown wrapped.getKey() value: " + unsolicitedMessage.getKeyCode());
                        break;
                }

                if (callback != null) {
                    // The event is passed on even when it stayed UNKNOWN.
                    callback.onKeyEvent(this, state);
                }
            } else {
                Log.t(TAG, "KeyboardStatusUnsolicited received illegal message: ", unsolicitedMessage.serialize());
            }
        } else if (!this.statusReceived && response instanceof MiuraResponseKeyboardStatus) {
            // Set before the success check, so a failed reply also ends the wait.
            this.statusReceived = true;
            if (isSuccessResponse(response)) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                // Key presses that arrive after a failed reply are still forwarded, since that
                // branch does not check this flag.
                failWithAccessoryError();
            }
        }
    }

    @Override
    public void abort() {

    }

    /**
     * Always declines to abort; abort is empty as well.
     */
    @Override
    public boolean requestAbort() {
        return false;
    }
}
