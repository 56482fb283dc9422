/*
 * Deprecated callback set for card-less refunds made from a template, with separate approved,
 * declined and failure outcomes.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;

/**
 * Observer for {@link io.mpos.provider.Provider#refundTransactionWithoutCard(TransactionTemplate)}
 */
@Deprecated
public interface TransactionRefundListener extends MposListener {

    void onTransactionRefundApproved(final Transaction transaction);

    void onTransactionRefundDeclined(final Transaction declinedTransaction);

    /**
     * Only the failure callback receives the template and an MposError alongside the transaction.
     */
    void onTransactionRefundFailure(final TransactionTemplate transactionTemplate, final MposError error, final Transaction transaction);

}
