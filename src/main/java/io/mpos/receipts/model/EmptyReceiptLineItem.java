/*
 * Null-object line item: it keeps the requested key but returns null for label and value, so
 * callers can read an absent receipt field without checking the item for null.
 */
package io.mpos.receipts.model;

import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

public class EmptyReceiptLineItem implements ReceiptLineItem{

    private ReceiptLineItemKey key;

    public EmptyReceiptLineItem(ReceiptLineItemKey key){
        this.key = key;
    }

    @Override
    public ReceiptLineItemKey getKey() {
        return this.key;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

}
