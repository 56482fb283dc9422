/*
 * Callbacks that a transaction run reports to. TransactionWorkflow calls
 * onTransactionActionRequired when it needs merchant input, and at the end it calls one of the
 * approved, declined, aborted or failure methods chosen by the final status.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Progress and outcome of a transaction running on an accessory.
 */
public interface TransactionListener extends MposListener {

    void onTransactionApproved(Transaction transaction);

    void onTransactionDeclined(Transaction transaction);

    void onTransactionAborted(Transaction transaction);

    void onTransactionFailure(Transaction transaction, MposError error);

    void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support);

    void onTransactionAbortSuccess(Transaction transaction);

    void onTransactionAbortFailure(Transaction transaction, MposError error);
}
