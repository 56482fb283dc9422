/*
 * Callbacks for looking up a transaction by transaction identifier; both return that identifier so
 * each answer can be matched to its own request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Outcome of {@link io.mpos.provider.Provider#lookupTransactionWithTransactionIdentifier}.
 */
public interface TransactionLookupWithTransactionIdentifierListener extends MposListener {

    void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction transaction);

    void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error);
}
