/*
 * Coarse states of a transaction process: setup and card-handling states first, then outcome
 * states such as APPROVED, DECLINED, ABORTED, FAILED and NOT_REFUNDABLE.
 */
package io.mpos.transactionprovider;

/**
 * Coarse state of a transaction process.
 */
public enum TransactionProcessDetailsState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    PREPARING,
    INITIALIZING_TRANSACTION,
    WAITING_FOR_CARD_PRESENTATION,
    PROCESSING,
    WAITING_FOR_CARD_REMOVAL,
    APPROVED,
    DECLINED,
    ABORTED,
    FAILED,
    NOT_REFUNDABLE
}
