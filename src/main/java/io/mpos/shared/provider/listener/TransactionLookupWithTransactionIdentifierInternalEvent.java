/*
 * Reports the result of looking up a transaction by a transaction identifier. A null error selects
 * the success callback, and any other error selects the failure callback. On failure any supplied
 * transaction is dropped and only the identifier and error are passed on.
 */
package io.mpos.shared.provider.listener;

import io.mpos.internal.event.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithTransactionIdentifierInternalEvent extends InternalEvent<TransactionLookupWithTransactionIdentifierListener> {

    String mLookupIdentifier;
    Transaction mTransaction;
    MposError mError;

    /**
     * Success form: the error is null, so dispatch hands over the transaction, which may itself be
     * null.
     */
    public TransactionLookupWithTransactionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction) {
        this.mLookupIdentifier = lookupIdentifier;
        this.mTransaction = transaction;
        mError = null;
    }

    /**
     * The error alone decides the outcome: null gives success, and non-null gives failure without
     * the transaction.
     */
    public TransactionLookupWithTransactionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction, MposError error) {
        this.mLookupIdentifier = lookupIdentifier;
        this.mTransaction = transaction;
        this.mError = error;
    }

    @Override
    public void dispatch(TransactionLookupWithTransactionIdentifierListener listener) {
        if (mError == null) {
            listener.onTransactionLookupWithTransactionIdentifierSuccess(mLookupIdentifier, mTransaction);
        } else {
            listener.onTransactionLookupWithTransactionIdentifierFailure(mLookupIdentifier, mError);
        }
    }
}
