package io.mpos.transactions.receipts;

import java.util.List;

/**
 * A receipt of a transaction, as lines by key and as printable text.
 */
public interface Receipt {

    ReceiptLineItem getReceiptType();

    ReceiptLineItem getTransactionType();

    ReceiptLineItem getAmountAndCurrency();

    ReceiptLineItem getDate();

    ReceiptLineItem getTime();

    ReceiptLineItem getIdentifier();

    ReceiptLineItem getSubject();

    ReceiptLineItem getStatusText();

    List<ReceiptLineItem> getMerchantDetails();

    List<ReceiptLineItem> getPaymentDetails();

    List<ReceiptLineItem> getClearingDetails();

    /**
     * The line under the key, or null.
     */
    ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key);

    /**
     * The line under the key, or an empty line with that key.
     */
    ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key);

    boolean isSignatureLineRequired();

    String print();
}
