package io.mpos.transactions.parameters;

import java.math.BigDecimal;

/**
 * The parameters of a running transaction process, which steps such as asking for a tip may change.
 */
public class DefaultTransactionParameters extends TransactionParameters {

    private BigDecimal mIncludedTipAmount;

    public DefaultTransactionParameters(TransactionParameters parameters) {
        super(parameters);
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public BigDecimal getIncludedTipAmount() {
        return mIncludedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        mIncludedTipAmount = includedTipAmount;
    }
}
