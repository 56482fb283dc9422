/*
 * Builds a receipt from line items added in three sections, clearing, payment and merchant, while
 * indexing each item by its key. Single fields such as date or amount are then looked up by key,
 * and print walks every indexed item in insertion order. Section lists keep their own order and
 * are handed out read-only. The signature flag only adds a signature line to the printed text.
 */
package io.mpos.receipts.model;

import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultReceipt implements Receipt {
    boolean signatureLineRequired;
    /**
     * LinkedHashMap keeps first-insertion order for print; a second item with the same key
     * replaces the first here, at the first one's position, but both stay in their section list,
     * so lists and printed text can differ.
     */
    Map<ReceiptLineItemKey, ReceiptLineItem> lineItemsByKey = new LinkedHashMap<>();
    List<ReceiptLineItem> clearingDetailsItems = new ArrayList<>();
    List<ReceiptLineItem> paymentDetailsItems = new ArrayList<>();
    List<ReceiptLineItem> merchantDetailsItems = new ArrayList<>();

    /**
     * Public, so an item can be indexed without joining any section; it then shows in print and
     * key lookups but in none of the lists.
     */
    public void indexItem(ReceiptLineItem lineItem) {
        this.lineItemsByKey.put(lineItem.getKey(), lineItem);
    }

    public void setSignatureLineRequired(boolean required) {
        this.signatureLineRequired = required;
    }

    public void addClearingDetailItem(ReceiptLineItem clearingDetailsItem) {
        indexItem(clearingDetailsItem);
        this.clearingDetailsItems.add(clearingDetailsItem);
    }

    public void addPaymentDetailItem(ReceiptLineItem paymentDetailsItem) {
        indexItem(paymentDetailsItem);
        this.paymentDetailsItems.add(paymentDetailsItem);
    }

    public void addMerchantDetailItem(ReceiptLineItem merchantDetailsItem) {
        indexItem(merchantDetailsItem);
        this.merchantDetailsItems.add(merchantDetailsItem);
    }

    @Override
    public ReceiptLineItem getAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
    }

    @Override
    public List<ReceiptLineItem> getClearingDetails() {
        return Collections.unmodifiableList(this.clearingDetailsItems);
    }

    @Override
    public ReceiptLineItem getDate() {
        return lineItemsByKey.get(ReceiptLineItemKey.DATE);
    }

    @Override
    public ReceiptLineItem getIdentifier() {
        return lineItemsByKey.get(ReceiptLineItemKey.IDENTIFIER);
    }

    @Override
    public List<ReceiptLineItem> getMerchantDetails() {
        return Collections.unmodifiableList(this.merchantDetailsItems);
    }

    @Override
    public List<ReceiptLineItem> getPaymentDetails() {
        return Collections.unmodifiableList(this.paymentDetailsItems);
    }

    @Override
    public ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key) {
        // A null key returns null without a lookup, so an item indexed under a null key is never
        // returned here.
        if (key == null) {
            return null;
        }

        return this.lineItemsByKey.get(key);
    }

    @Override
    public ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key) {
        ReceiptLineItem receiptLineItem = getReceiptLineItem(key);
        // Callers get an item carrying the asked key with null label and value instead of null; a
        // new one is made on each miss.
        return receiptLineItem == null ? new EmptyReceiptLineItem(key) : receiptLineItem;
    }

    @Override
    public ReceiptLineItem getReceiptType() {
        return lineItemsByKey.get(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    @Override
    public ReceiptLineItem getStatusText() {
        return lineItemsByKey.get(ReceiptLineItemKey.STATUS_TEXT);
    }

    @Override
    public ReceiptLineItem getSubject() {
        return lineItemsByKey.get(ReceiptLineItemKey.SUBJECT);
    }

    @Override
    public ReceiptLineItem getTime() {
        return lineItemsByKey.get(ReceiptLineItemKey.TIME);
    }

    @Override
    public ReceiptLineItem getTransactionType() {
        return lineItemsByKey.get(ReceiptLineItemKey.TRANSACTION_TYPE);
    }

    @Override
    public boolean isSignatureLineRequired() {
        return signatureLineRequired;
    }

    @Override
    public String print() {
        StringBuilder sb = new StringBuilder();

        // Each item gives one line, label, colon, tab, then value; the label part is dropped when
        // the label is null or empty, the value when it is, and an item with neither still yields
        // a blank line.
        for (ReceiptLineItem lineItem : lineItemsByKey.values()) {
            if (lineItem.getLabel() != null && lineItem.getLabel().length() > 0) {
                sb.append(lineItem.getLabel()).append(":\t");
            }

            if (lineItem.getValue() != null && lineItem.getValue().length() > 0) {
                sb.append(lineItem.getValue());
            }

            sb.append("\n");
        }

        if (isSignatureLineRequired()) {
            // The leading newline leaves a blank line between the last item and the signature
            // rule.
            sb.append("\n____________________________\n");
        }
        return sb.toString();
    }

}
