/*
 * Receives the result of the deprecated getReceipt: a Receipt or an error, each paired with the
 * receipt type and account identifier.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

public interface ReceiptListener {

    void success(ReceiptType receiptType, String accountIdentifier, Receipt receiptTemplate);

    void failure(ReceiptType receiptType, String accountIdentifier, MposError error);
    
}
