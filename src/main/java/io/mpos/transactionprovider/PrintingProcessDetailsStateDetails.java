/*
 * The finer-grained counterpart of PrintingProcessDetailsState. It splits connecting, sending and
 * failing into cases such as waiting for the printer, checking the printer's state, an open cover,
 * or paper low or out.
 */
package io.mpos.transactionprovider;

/**
 * Detailed state of a printing process.
 */
public enum PrintingProcessDetailsStateDetails {
    INITIALIZED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_PRINTER,
    CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER,
    SENDING_TO_PRINTER,
    SENDING_CHECKING_PRINTER_STATE,
    SENT_TO_PRINTER,
    ABORTED,
    FAILED,
    FAILED_PRINTER_ERROR_COVER_OPEN,
    FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT
}
