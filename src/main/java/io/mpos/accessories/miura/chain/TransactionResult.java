package io.mpos.accessories.miura.chain;

/**
 * How a card transaction on the reader ended; finishAbort reports it once the abort is confirmed.
 */
public enum TransactionResult {
    RESULT_OK, CANCELED, ERROR, FAILED, TIMED_OUT
}
