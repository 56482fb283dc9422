package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;

/**
 * Outcome of fetching a receipt: the receipt, or the error.
 */
public interface FetchReceiptListener {

    void onCompleted(String transactionIdentifier, Receipt receipt, MposError error);
}
