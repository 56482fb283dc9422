/*
 * Builds receipts whose content is fixed except for two values: a type label and the transaction
 * identifier. The three public entry points differ only in the label they pass to buildReceipt.
 * Each call returns a new DefaultReceipt.
 */
package io.mpos.provider.mock.factory;

import io.mpos.receipts.model.DefaultReceipt;
import io.mpos.receipts.model.ReceiptLineItem2;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItemKey;
import io.mpos.transactions.receipts.ReceiptType;

public class ReceiptFactory2 {
    /**
     * Line items go into four groups: indexed header items, payment details, clearing details and
     * merchant details. Only two values depend on the arguments. The RECEIPT_TYPE value is built
     * as the type plus " Receipt", so "Customer" gives "Customer Receipt". The IDENTIFIER value is
     * the identifier as passed, null included.
     */
    private Receipt buildReceipt(String type, String transactionIdentifier) {
        DefaultReceipt receipt = new DefaultReceipt();
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.RECEIPT_TYPE, "Type", type + " Receipt"));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.TRANSACTION_TYPE, "Transaction Type", TransactionType.CHARGE.toString()));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.SUBJECT, "Subject", "mock subject"));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.IDENTIFIER, "Identifier", transactionIdentifier));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, "Amount", "15.00 €"));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.DATE, "Date", "1/1/2015"));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.TIME, "Time", "9:00:00 AM"));
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.STATUS_TEXT, "Status text", "Please retain receipt!"));
        // Status is always APPROVED, matching the status the transaction provider sets on the
        // transactions it returns.
        receipt.indexItem(new ReceiptLineItem2(ReceiptLineItemKey.STATUS, "Status", TransactionStatus.APPROVED.toString()));

        receipt.addPaymentDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, "Card", "PPC MCD 01 v20"));
        // The masked-account item has an empty label, unlike every other item in the receipt.
        receipt.addPaymentDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, "", "**** **** **** 0010"));

        receipt.addClearingDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.CLEARING_DETAILS_TRANSACTION_IDENTIFIER, "Transaction", "123456"));
        receipt.addClearingDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.CLEARING_DETAILS_AUTHORIZATION_CODE, "Authorization", "123/456"));
        receipt.addClearingDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, "Merchant ID", "10000123"));
        receipt.addClearingDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.CLEARING_DETAILS_TERMINAL_ID, "Terminal ID", "1E2345"));


        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, "Merchant name", "Example Merchant"));
        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, "Merchant address", "Example Street 1"));
        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, "Merchant zip", "00000"));
        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, "Merchant city", "Example City"));
        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, "Merchant country", "Germany"));
        receipt.addMerchantDetailItem(new ReceiptLineItem2(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, "Contact", "+00 000 000 00"));
        return receipt;
    }

    public Receipt createReceipt(ReceiptType type, String transactionIdentifier) {
        // The label comes from ReceiptType.toString(), so the RECEIPT_TYPE text follows however
        // that enum renders. A null type throws NullPointerException.
        return buildReceipt(type.toString(), transactionIdentifier);
    }

    public Receipt createCustomerReceipt(String transactionIdentifier) {
        return buildReceipt("Customer", transactionIdentifier);
    }

    public Receipt createMerchantReceipt(String transactionIdentifier) {
        return buildReceipt("Merchant", transactionIdentifier);
    }
}
