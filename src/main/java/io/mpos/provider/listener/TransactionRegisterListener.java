package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Outcome of registering a transaction at the server.
 */
public interface TransactionRegisterListener extends MposListener {

    void onTransactionRegisterSuccess(Transaction transaction);

    void onTransactionRegisterFailure(MposError error);
}
