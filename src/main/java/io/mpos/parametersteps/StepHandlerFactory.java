/*
 * Maps a parameters step to the handler that carries it out; only the ASK_FOR_TIP type is
 * supported, built from the step's suggested amount.
 */
package io.mpos.parametersteps;

import io.mpos.parametersteps.tipping.AskForTipStepHandler;
import io.mpos.parametersteps.tipping.TippingStepHandler;
import io.mpos.transactionprovider.processparameters.steps.AskForTipParametersStep;
import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;

public class StepHandlerFactory {
    public TippingStepHandler createHandler(TransactionProcessParametersStep step) {
        // A null step, a null type, or any type without a case falls through to the exception
        // below.
        if (step != null && step.getType() != null) {
            switch (step.getType()) {
                case ASK_FOR_TIP:
                    // Guards the cast: a step reporting ASK_FOR_TIP but of another class is
                    // rejected instead of causing a ClassCastException.
                    if (step instanceof AskForTipParametersStep) {
                        return new AskForTipStepHandler(((AskForTipParametersStep)step).getSuggestedAmount());
                    } else {
                        throw new IllegalArgumentException("ParametersStep type doesn't correspond to its class");
                    }
            }
        }

        throw new IllegalArgumentException("Don't know how to build " + step);
    }
}
