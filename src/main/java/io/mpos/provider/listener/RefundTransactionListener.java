/*
 * Result callbacks for a refund made without a card: approved, declined or failed.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Outcome of {@link io.mpos.provider.Provider#refundTransactionWithoutCard(TransactionParameters)}.
 */
public interface RefundTransactionListener extends MposListener {

    void onRefundTransactionApproved(Transaction transaction);

    void onRefundTransactionDeclined(Transaction transaction);

    /**
     * A failure returns the parameters the refund was started with, together with the error and a
     * transaction.
     */
    void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);
}
