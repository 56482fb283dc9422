/*
 * Waits for a key press on the Miura accessory and turns it into a yes or cancel answer for a
 * ModuleCallback. start() sends nothing; the handler only receives unsolicited key-pressed
 * messages. Key code 0x0d maps to YES and 0x1b to CANCEL, and the outcome is reported through
 * onInteractionResult. Any other key is dropped, so the handler keeps waiting for the next press.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ModuleCallback;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public class ConfirmationChainHandler extends ChainHandler {

    /**
     * Optional; when null, both results and errors are dropped without notice.
     */
    private ModuleCallback listener;

    public ConfirmationChainHandler(MiuraPaymentAccessory accessory, ModuleCallback listener) {
        // Null is passed to the base class because results go to the ModuleCallback, not a chain
        // listener.
        super(accessory, null);
        this.listener = listener;
    }

    private void notifyResult(InteractionResult result) {
        if (listener != null) {
            listener.onInteractionResult(this, result);
        }
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onModuleError(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void start() {
        // nothing to send, waits for key presses
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                MiuraUnsolicitedKeyPressed keyPressedResponse = (MiuraUnsolicitedKeyPressed) response;
                InteractionResult result = InteractionResult.UNKNOWN;
                switch (keyPressedResponse.getKeyCode()) {
                    case 0x0d:
                        result = InteractionResult.YES;
                        break;
                    case 0x1b:
                        result = InteractionResult.CANCEL;
                        break;
                    default:
                        result = InteractionResult.UNKNOWN;
                        break;
                }

                // Filtering UNKNOWN here means other keys produce no callback. For example, key
                // code 0x31 falls to the default branch and the handler stays waiting for a
                // further message.
                if (result != InteractionResult.UNKNOWN) {
                    notifyResult(result);
                }
            }
        }

    }
}
