/*
 * One step's work against the context, ending in the listener's onSuccess or onFailure.
 */
package io.mpos.parametersteps.tipping;

import io.mpos.parametersteps.TransactionProcessContext;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public interface TippingStepHandler {
    void handle(TransactionProcessContext transactionProcessContext, SuccessFailureListener listener);
}
