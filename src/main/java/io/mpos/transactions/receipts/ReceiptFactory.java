package io.mpos.transactions.receipts;

/**
 * Creates the receipts of a transaction.
 */
public interface ReceiptFactory {


}
