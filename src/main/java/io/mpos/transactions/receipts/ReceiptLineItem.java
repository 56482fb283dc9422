package io.mpos.transactions.receipts;

/**
 * One line of a receipt: a label and a value under a key.
 */
public interface ReceiptLineItem {

    ReceiptLineItemKey getKey();

    String getLabel();

    String getValue();
}
