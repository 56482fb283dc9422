/*
 * Implements TransactionDetails with one field, which is returned as the included tip amount; null
 * means no tip.
 */
package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * Further details of a transaction.
 */
public class DefaultTransactionDetails implements TransactionDetails {

    private BigDecimal mIncludedTipAmount;

    @Override
    public BigDecimal getIncludedTipAmount() {
        return mIncludedTipAmount;
    }
}
