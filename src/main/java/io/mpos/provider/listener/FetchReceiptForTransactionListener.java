/*
 * Callback pair for receipt fetching. Success carries the fetched Receipt and failure carries an
 * MposError, and both echo back the requested receipt type and transaction identifier.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

/**
 * Observer for {@link io.mpos.provider.Provider#fetchReceiptForTransaction(ReceiptType, String)}
 */
public interface FetchReceiptForTransactionListener extends MposListener {

    void onFetchReceiptForTransactionSuccess(final ReceiptType receiptType, final String transactionIdentifier, final Receipt returnedReceipt);

    void onFetchReceiptForTransactionFailure(final ReceiptType receiptType, final String transactionIdentifier, final MposError error);

}
