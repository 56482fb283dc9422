/*
 * Drives a set of parameter steps through one shared iterator: the factory builds a handler for
 * each step, the handler works on the shared context, and the outcome reaches the caller's
 * callback. A failure goes to onError and no further step starts; onComplete fires once the
 * iterator is exhausted. Step order is whatever the set's iterator yields.
 */
package io.mpos.parametersteps;

import io.mpos.errors.MposError;
import io.mpos.parametersteps.tipping.TippingStepHandler;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;

import java.util.Iterator;
import java.util.Set;

public class ProcessParametersStepRunner {
    private StepHandlerFactory stepFactory;
    private StepRunnerCallback callback;
    private TransactionProcessContext context;

    public ProcessParametersStepRunner(StepHandlerFactory stepFactory, StepRunnerCallback callback, TransactionProcessContext context) {
        this.stepFactory = stepFactory;
        this.callback = callback;
        this.context = context;
    }

    // Runs the steps one after another; each step continues with the next one once it succeeds.
    private void executeSteps(final Iterator<TransactionProcessParametersStep> iterator) {
        // An empty set reaches onComplete at once, creating no handler.
        if (iterator.hasNext()) {
            SuccessFailureListener listener = new SuccessFailureListener() {
                @Override
                public void onFailure(MposError e) {
                    callback.onError(e);
                }

                @Override
                public void onSuccess(Object o) {
                    // A handler that never calls its listener halts the run; one that calls
                    // onSuccess synchronously nests another executeSteps call on the stack.
                    executeSteps(iterator);
                }
            };
            TransactionProcessParametersStep step = iterator.next();
            TippingStepHandler handler = stepFactory.createHandler(step);
            handler.handle(context, listener);
        } else {
            callback.onComplete();
        }
    }

    public void execute(Set<TransactionProcessParametersStep> steps) {
        executeSteps(steps.iterator());
    }
}
