/*
 * Receives the stages of a card transaction from a chain handler: start, card read, EMV fallback,
 * approval, failure, cancellation, card removal and finish. Every method gets the handler and the
 * transaction first, so one implementation can follow several handlers at once.
 */
package io.mpos.accessories.miura.chain.listener;

import io.mpos.errors.MposError;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionCallback {
    void onTransactionStarted(ChainHandler chainHandler, DefaultTransaction transaction);

    void onTransactionFailed(ChainHandler chainHandler, DefaultTransaction transaction, MposError error);

    void onTransactionCancelled(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason);

    void onCardRead(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType type, MagstripeInformation magstripeInformation);

    void onEmvFallback(ChainHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus status);

    void onTransactionApproved(ChainHandler chainHandler, DefaultTransaction transaction);

    /**
     * The only method here that returns a value, so the implementation answers the handler instead
     * of just being told of an event.
     */
    boolean canProceed(ChainHandler chainHandler, DefaultTransaction transaction);

    void onCardRemoved(ChainHandler chainHandler, DefaultTransaction transaction);

    void onTransactionFinished(ChainHandler chainHandler, DefaultTransaction transaction);
}
