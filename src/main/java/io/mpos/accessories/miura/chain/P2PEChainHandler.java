/*
 * Runs a single P2PE step on the accessory, either an import or an initialise, depending on the
 * mode given at construction. start sends one request built from that mode. handleResponse reacts
 * only to the two P2PE response types and reports success or failure to the chain listener, while
 * other responses pass through without effect.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.apdu.ApduRequest;
import io.mpos.accessories.miura.messages.apdu.P2PEImportRequest;
import io.mpos.accessories.miura.messages.apdu.P2PEInitialiseRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class P2PEChainHandler extends ChainHandler {
    /**
     * Set once in the constructor; only IMPORT selects the import request, and every other value
     * sends an initialise request.
     */
    private ChainOperationType mode;

    public P2PEChainHandler(MiuraPaymentAccessory accessory, ChainOperationType mode, ChainListener listener) {
        super(accessory, listener);
        this.mode = mode;
    }

    @Override
    protected void fail(DefaultMposError error) {
        // The listener is optional, and with none set a failure is not reported anywhere.
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        // Both P2PE reply types are routed here because the mode decides which one the accessory
        // sends back.
        return new Class[]{
                MiuraResponseP2PEImport.class,
                MiuraResponseP2PEInitialise.class};
    }

    @Override
    public void start() {
        sendStartRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {

        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (!isSuccessResponse(response)) {
                if (response instanceof MiuraResponseP2PEImport) {
                    MiuraResponseP2PEImport importResponse = (MiuraResponseP2PEImport) response;
                    // a failed import only fails the chain when it carries an error message
                    if(importResponse.getErrorMessage() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + importResponse.getErrorMessage());
                        failWithAccessoryError();
                    }
                } else {
                    // A failed initialise always fails the chain, unlike a failed import, which
                    // also needs an error message.
                    failWithAccessoryError();
                }
            } else {
                // A success status from either response type ends the chain with onSuccess,
                // whatever the mode.
                if (listener != null) {
                    listener.onSuccess(this);
                }
            }
        }

    }

    void sendStartRequest() {
        // mode.equals throws a NullPointerException if the handler was built with a null mode.
        ApduRequest request =
                mode.equals(ChainOperationType.IMPORT)
                        ? new P2PEImportRequest()
                        : new P2PEInitialiseRequest();
        accessory.sendData(request.build().serialize());
    }
}
