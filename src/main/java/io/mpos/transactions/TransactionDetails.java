package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * Further details of a transaction.
 */
public interface TransactionDetails {

    /**
     * The tip included in the amount, or null.
     */
    BigDecimal getIncludedTipAmount();
}
