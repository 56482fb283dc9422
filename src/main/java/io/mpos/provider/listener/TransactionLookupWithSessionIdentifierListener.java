/*
 * Callbacks for looking up a transaction by session identifier; both return that identifier so an
 * answer can be matched to its request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Outcome of {@link io.mpos.provider.Provider#lookupTransactionWithSessionIdentifier}.
 */
public interface TransactionLookupWithSessionIdentifierListener extends MposListener {

    void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction);

    void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error);
}
