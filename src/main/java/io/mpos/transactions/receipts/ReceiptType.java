package io.mpos.transactions.receipts;

/**
 * Receipt for the customer or for the merchant.
 */
public enum ReceiptType {
    CUSTOMER,
    MERCHANT
}
