package io.mpos.transactions;

/**
 * Ways a transaction can be refunded.
 */
public enum RefundDetailsProcess {
    ANY_CARD,
    WITHOUT_CARD
}
