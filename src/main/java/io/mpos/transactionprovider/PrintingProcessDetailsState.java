package io.mpos.transactionprovider;

/**
 * Coarse state of a printing process.
 */
public enum PrintingProcessDetailsState {
    CREATED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_PRINTER,
    SENDING_TO_PRINTER,
    SENT_TO_PRINTER,
    ABORTED,
    FAILED
}
