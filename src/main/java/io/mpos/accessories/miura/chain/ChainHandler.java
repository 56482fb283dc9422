/*
 * Base class for one step of a Miura command chain. A subclass sends its request in start, lists
 * the response classes it understands, and reacts in handleResponse. matches reports whether a
 * reply fits, and handle passes the unwrapped reply on; both unwrap by calling each class's static
 * wrap method through reflection. Failures go through the abstract fail, and abort or requestAbort
 * mark the handler as awaiting transaction abort. The transaction-related fields begin with
 * neutral defaults for subclasses to update.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public abstract class ChainHandler {
    
    protected final MiuraPaymentAccessory accessory;

    protected final ChainListener listener;
    
    protected ChainState state;

    protected TransactionResult result;

    protected AbstractCardProcessingModule.CancelReason cancelReason;

    protected AbstractCardProcessingModule.FallbackStatus fallbackStatus;

    protected AbstractCardProcessingModule.EmvErrorType emvErrorType;

    protected ChainHandler(final MiuraPaymentAccessory accessory, final ChainListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        this.state = ChainState.NORMAL;
        this.result = TransactionResult.RESULT_OK;
        this.cancelReason = AbstractCardProcessingModule.CancelReason.UNKNOWN;
        this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
    }
    
    public abstract Class[] getResponseClasses();

    public void handle(final MiuraResponse response) {
        MiuraResponse unwrappedResponse = unwrapResponse(response);
        handleResponse(unwrappedResponse);
    }
    
    public abstract void handleResponse(final MiuraResponse response);

    public abstract void start();
    
    /**
     * Marks the abort and then reports an ACCESSORY_ERROR through the subclass's fail, so the
     * abort ends as a failure.
     */
    public void abort() {
        state = ChainState.AWAITING_TRANSACTION_ABORT;
        failWithAccessoryError();
    }
    
    /**
     * @return true if the abstractMiuraChainHandler can handle the reply
     */
    public boolean matches(final MiuraResponse response) {
        // A reply matches when the first response class whose wrap call does not throw returns a
        // non-null value.
        MiuraResponse unwrappedResponse = unwrapResponse(response);
        return unwrappedResponse != null;
    }
    
    /**
     * Wraps the response with the static "wrap" method of the first response class that accepts it.
     *
     * @return null if the response doesn't match any known fragment
     */
    protected MiuraResponse unwrapResponse(final MiuraResponse response) {
        if (response == null) {
            return null;
        } else if (getResponseClasses() == null || getResponseClasses().length == 0) {
            return null;
        } else {
            for (Class clazz : getResponseClasses()) {
                try {
                    // A class without a static wrap(MiuraResponse), or whose wrap throws, is
                    // skipped. The first call that returns, even with null, ends the search.
                    return (MiuraResponse) clazz.getMethod("wrap", MiuraResponse.class).invoke(null, response);
                } catch (Exception e) {
                    if (e.getLocalizedMessage() != null) {
                        Log.t("AbstractMiuraChainHandler", "Internal reflection exception=" + e.getLocalizedMessage());
                    }
                }
            }
            return null;
        }
    }
    
    protected abstract void fail(final DefaultMposError defaultMposError);

    protected void failWithAccessoryError() {
        fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
    }
    
    protected boolean isSuccessResponse(final MiuraResponse response) {
        // Only the success status word (90 00) counts as success; a null response never does.
        return response != null && response.getSWCode() == MiuraResponse.SW_CODE_OK;
    }

    /**
     * 
     * @return true - if request was applied; false - otherwise
     */
    public boolean requestAbort() {
        // Unlike abort, this only changes state and reports nothing; it always returns true.
        state = ChainState.AWAITING_TRANSACTION_ABORT;
        return true;
    }
}
