/*
 * Adapts the Miura chain's transaction callbacks to a CardProcessingStartTransactionListener,
 * passing the accessory along with each event. Each terminal callback first removes the reporting
 * handler from the accessory and then forwards to the matching listener method. Online
 * authorization and the continue check leave the handler in place. Every forward is skipped when
 * the listener is null.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.TransactionCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionChainListener implements TransactionCallback {

    /**
     * Passed as the source accessory in each listener call, and used to unregister finished
     * handlers.
     */
    private MiuraPaymentAccessory accessory;
    private CardProcessingStartTransactionListener listener;

    public TransactionChainListener(CardProcessingStartTransactionListener listener, MiuraPaymentAccessory accessory) {
        this.listener = listener;
        this.accessory = accessory;
    }

    @Override
    public void onTransactionStarted(ChainHandler handler, DefaultTransaction transaction) {
        // Transaction start is reported to the listener as approved.
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.approved(accessory, transaction);
        }
    }

    /**
     * Failure forwards the error reason unchanged along with the transaction.
     */
    @Override
    public void onTransactionFailed(ChainHandler handler, DefaultTransaction transaction, MposError reason) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.failure(accessory, transaction, reason);
        }
    }

    @Override
    public void onTransactionCancelled(ChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.cancel(accessory, transaction, cancelReason);
        }
    }

    @Override
    public void onCardRead(ChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.alternativeCard(accessory, transaction, cardType, information);
        }
    }

    /**
     * The EMV error type and fallback status are passed through unchanged as emvError.
     */
    @Override
    public void onEmvFallback(ChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.emvError(accessory, transaction, emvErrorType, fallbackStatus);
        }
    }

    /**
     * The handler stays registered here; only this method and canProceed skip removeChainHandler.
     */
    @Override
    public void onTransactionApproved(ChainHandler handler, DefaultTransaction transaction) {
        if (listener != null) {
            listener.onlineAuthorization(accessory, transaction);
        }
    }

    /**
     * Without a listener the chain is told not to proceed.
     */
    @Override
    public boolean canProceed(ChainHandler handler, DefaultTransaction transaction) {
        if (listener != null) {
            return listener.continueAfterIdentification(accessory, transaction);
        }
        return false;
    }

    /**
     * Card removal is reported as identified.
     */
    @Override
    public void onCardRemoved(ChainHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.identified(accessory, transaction);
        }
    }

    /**
     * A finished transaction is reported as declined.
     */
    @Override
    public void onTransactionFinished(ChainHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);
        if (listener != null) {
            listener.declined(accessory, transaction);
        }
    }
}
