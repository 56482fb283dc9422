/*
 * Kinds of transaction. isRefund is true only for REFUND and not for CREDIT.
 */
package io.mpos.transactions;

/**
 * Kind of a transaction.
 */
public enum TransactionType {
    UNKNOWN,
    CHARGE,
    PREAUTHORIZE,
    REFUND,
    CREDIT;

    public boolean isRefund() {
        return this == REFUND;
    }
}
