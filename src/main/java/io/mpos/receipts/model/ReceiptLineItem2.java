/*
 * Immutable receipt line whose key, label and value are fixed at construction and returned by the
 * ReceiptLineItem getters.
 */
package io.mpos.receipts.model;

import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

/**
 * A receipt line with its key, label and value.
 */
public class ReceiptLineItem2 implements ReceiptLineItem {

    /**
     * All three fields are final and stored as passed, so a null is accepted and returned as is.
     */
    private final ReceiptLineItemKey mKey;
    private final String mLabel;
    private final String mValue;

    public ReceiptLineItem2(ReceiptLineItemKey key, String label, String value) {
        mKey = key;
        mLabel = label;
        mValue = value;
    }

    @Override
    public ReceiptLineItemKey getKey() {
        return mKey;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
