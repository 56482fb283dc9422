/*
 * Receives status updates and the final completion of a printing process, each with its details.
 */
package io.mpos.transactionprovider;

public interface PrintingProcessListener {
    void onStatusChanged(PrintingProcess printingProcess, PrintingProcessDetails printingProcessDetails);
    void onCompleted(PrintingProcess printingProcess, PrintingProcessDetails printingProcessDetails);
}
