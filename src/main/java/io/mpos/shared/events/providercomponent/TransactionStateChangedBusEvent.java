/*
 * Carries a transaction state change over the provider's event bus. The constructor records the
 * transaction, its state and whether it can be aborted, and dispatch forwards all three to
 * onTransactionStateChange.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * The state of a running transaction, or whether it can be aborted, changed.
 */
public class TransactionStateChangedBusEvent extends ProviderComponentEvent {

    private final Transaction mTransaction;
    private final TransactionState mState;
    private final boolean mAbortable;

    public TransactionStateChangedBusEvent(Transaction transaction, TransactionState state, boolean abortable) {
        mTransaction = transaction;
        mState = state;
        mAbortable = abortable;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // The abortable flag arrives in the same call as the state, so one event reports both
        // together.
        listener.onTransactionStateChange(mTransaction, mState, mAbortable);
    }
}
