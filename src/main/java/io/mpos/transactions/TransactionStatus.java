package io.mpos.transactions;

/**
 * Outcome of a transaction.
 */
public enum TransactionStatus {
    INITIALIZED,
    PENDING,
    APPROVED,
    DECLINED,
    ABORTED,
    ERROR
}
