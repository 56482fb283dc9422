package io.mpos.transactionprovider.processparameters.steps;

import java.math.BigDecimal;

/**
 * Ask the customer for a tip on the accessory before the transaction starts.
 */
public class AskForTipParametersStep implements TransactionProcessParametersStep {

    private final BigDecimal mSuggestedAmount;

    public AskForTipParametersStep(BigDecimal suggestedAmount) {
        mSuggestedAmount = suggestedAmount;
    }

    @Override
    public Type getType() {
        return Type.ASK_FOR_TIP;
    }

    /**
     * The tip proposed to the customer, or null.
     */
    public BigDecimal getSuggestedAmount() {
        return mSuggestedAmount;
    }
}
