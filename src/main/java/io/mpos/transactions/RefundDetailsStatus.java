package io.mpos.transactions;

/**
 * Whether a transaction can be refunded.
 */
public enum RefundDetailsStatus {
    REFUNDABLE_PARTIAL_AND_FULL
}
