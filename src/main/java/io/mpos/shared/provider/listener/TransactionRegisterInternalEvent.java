/*
 * Event holding either a registered transaction or an error, delivered to
 * TransactionRegisterListeners; the constructor used decides which callback dispatch calls.
 */
package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.internal.event.InternalEvent;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactions.Transaction;

/**
 * Outcome of registering a transaction, for {@link TransactionRegisterListener}s.
 */
public class TransactionRegisterInternalEvent extends InternalEvent<TransactionRegisterListener> {

    Transaction mTransaction;
    MposError mError;

    public TransactionRegisterInternalEvent(Transaction transaction) {
        mTransaction = transaction;
    }

    public TransactionRegisterInternalEvent(MposError error) {
        mError = error;
    }

    @Override
    public void dispatch(TransactionRegisterListener listener) {
        // The error alone decides the branch: the transaction constructor leaves it null, so
        // success is reported even if that transaction is null.
        if (mError == null) {
            listener.onTransactionRegisterSuccess(mTransaction);
        } else {
            listener.onTransactionRegisterFailure(mError);
        }
    }
}
