/*
 * Reports the result of looking up a transaction by a session identifier. Whether the stored error
 * is null decides the callback. On failure only the identifier and error reach the listener, even
 * if a transaction was supplied.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithSessionIdentifierInternalEvent extends InternalEvent<TransactionLookupWithSessionIdentifierListener> {

    String mLookupIdentifier;
    Transaction mTransaction;
    MposError mError;

    /**
     * Success form: the transaction may still be null, and success is reported anyway.
     */
    public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction) {
        this.mLookupIdentifier = lookupIdentifier;
        this.mTransaction = transaction;
        mError = null;
    }

    /**
     * Passing a null error here also yields the success callback, so this constructor can produce
     * either outcome.
     */
    public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction, MposError error) {
        this.mLookupIdentifier = lookupIdentifier;
        this.mTransaction = transaction;
        this.mError = error;
    }

    @Override
    public void dispatch(TransactionLookupWithSessionIdentifierListener listener) {
        if (mError == null) {
            listener.onTransactionLookupWithSessionIdentifierSuccess(mLookupIdentifier, mTransaction);
        } else {
            listener.onTransactionLookupWithSessionIdentifierFailure(mLookupIdentifier, mError);
        }
    }
}
