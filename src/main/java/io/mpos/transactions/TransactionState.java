package io.mpos.transactions;

/**
 * Where a running transaction is in its processing.
 */
public enum TransactionState {
    UNKNOWN,
    IDLE,
    AWAITING_CARD,
    AWAITING_APPLICATION_SELECTION,
    AWAITING_PIN,
    AWAITING_COMPLETION,
    AWAITING_CARD_REMOVAL,
    ENDED
}
