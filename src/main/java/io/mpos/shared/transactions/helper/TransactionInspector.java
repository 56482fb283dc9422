/*
 * Decides from a transaction's type, status and refund details whether it may be refunded, and
 * whether that refund may run without the card; the second check builds on the first.
 */
package io.mpos.shared.transactions.helper;

import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

/**
 * Answers whether a transaction can be refunded, and whether without a card.
 */
public class TransactionInspector {

    private final Transaction mTransaction;

    public TransactionInspector(Transaction transaction) {
        mTransaction = transaction;
    }

    /**
     * An approved charge whose refund details allow refunds.
     */
    public boolean isRefundable() {
        RefundDetails details = mTransaction.getRefundDetails();
        // All four conditions must hold; null refund details give false instead of an exception
        // because the null test comes before the status read.
        return mTransaction.getType() == TransactionType.CHARGE
                && mTransaction.getStatus() == TransactionStatus.APPROVED
                && details != null
                && details.getRefundDetailsStatus() == RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL;
    }

    public boolean isRefundableWithoutCard() {
        RefundDetails details = mTransaction.getRefundDetails();
        // isRefundable runs first, so details is known to be non-null before its processes are
        // read; a null process list gives false.
        return isRefundable()
                && details.getRefundDetailsProcesses() != null
                && details.getRefundDetailsProcesses().contains(RefundDetailsProcess.WITHOUT_CARD);
    }
}
