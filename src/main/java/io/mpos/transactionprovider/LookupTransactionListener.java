package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Outcome of looking up a transaction: the transaction, or the error.
 */
public interface LookupTransactionListener {

    void onCompleted(String transactionIdentifier, Transaction transaction, MposError error);
}
