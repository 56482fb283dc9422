package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * A {@link TransactionProcessListener} that also learns when the transaction was registered at the server.
 */
public interface TransactionProcessWithRegistrationListener extends TransactionProcessListener {

    void onRegistered(TransactionProcess transactionProcess, Transaction transaction);
}
