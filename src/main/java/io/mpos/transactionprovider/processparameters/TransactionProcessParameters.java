/*
 * Collects the pre-transaction steps through Builder, which keeps them in an insertion-ordered
 * set. build copies that set, so later builder calls do not change parameters that were already
 * built.
 */
package io.mpos.transactionprovider.processparameters;

import io.mpos.transactionprovider.processparameters.steps.AskForTipParametersStep;
import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The steps a transaction process runs before the transaction starts, in order. Made with {@link Builder}.
 */
public class TransactionProcessParameters {

    public static class Builder {

        /**
         * The set keeps the order in which steps are added. AskForTipParametersStep does not
         * override equals, so each addAskForTipStep call adds one more step.
         */
        private final Set<TransactionProcessParametersStep> mSteps = new LinkedHashSet<>();

        public Builder addAskForTipStep() {
            // The tip step added here carries no suggested amount.
            mSteps.add(new AskForTipParametersStep(null));
            return this;
        }

        public TransactionProcessParameters build() {
            return new TransactionProcessParameters(mSteps);
        }
    }

    private final Set<TransactionProcessParametersStep> mSteps;

    private TransactionProcessParameters(Set<TransactionProcessParametersStep> steps) {
        mSteps = new LinkedHashSet<>(steps);
    }

    public Set<TransactionProcessParametersStep> getSteps() {
        // The stored set itself is returned, so changes made by the caller change these
        // parameters.
        return mSteps;
    }
}
