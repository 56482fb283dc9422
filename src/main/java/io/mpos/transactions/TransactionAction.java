package io.mpos.transactions;

/**
 * Actions a running transaction can require from the merchant.
 */
public enum TransactionAction {
    APPLICATION_SELECTION,
    CUSTOMER_IDENTIFICATION,
    CUSTOMER_SIGNATURE
}
