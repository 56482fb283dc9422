package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

/**
 * Printing a receipt on the printer of an accessory.
 */
public interface PrintingProcess {

    Accessory getAccessory();

    PrinterAccessoryComponent getPrinterAccessoryComponent();

    Receipt getReceipt();

    boolean canAbort();

    boolean requestAbort();
}
