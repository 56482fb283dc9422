package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of an operation of {@code O} that yields {@code D} or is cancelled.
 */
public interface GenericOperationSuccessCancelFailureListener<O, D> {

    void onOperationSuccess(O operation, D data);

    void onOperationCancel(O operation);

    void onOperationFailure(O operation, MposError error);
}
