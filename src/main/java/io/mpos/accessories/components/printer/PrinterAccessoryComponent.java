/*
 * Printer component of an accessory that prints a Receipt, reports its current state and lets
 * ReceiptPrintingListener instances be added and removed; canPrint is kept but deprecated.
 */
package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

/**
 * Represents a printer component of an accessory.
 */
public interface PrinterAccessoryComponent extends AccessoryComponent {

    @Deprecated
    boolean canPrint();

    PrinterAccessoryComponentState getState();

    void printReceipt(Receipt receipt);

    void addListener(ReceiptPrintingListener listener);

    void removeListener(ReceiptPrintingListener listener);
}
