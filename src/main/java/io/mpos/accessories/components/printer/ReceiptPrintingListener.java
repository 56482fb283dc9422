/*
 * Callback pair for one receipt print: success with the receipt, or failure with its error.
 */
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;

/**
 * Outcome of printing a receipt.
 */
public interface ReceiptPrintingListener {

    void success(Receipt receipt);

    void failure(Receipt receipt, MposError error);
}
