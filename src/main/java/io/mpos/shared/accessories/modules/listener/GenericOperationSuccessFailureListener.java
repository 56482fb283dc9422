package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of an operation of {@code O} that yields {@code D}.
 */
public interface GenericOperationSuccessFailureListener<O, D> {

    void onOperationSuccess(O operation, D data);

    void onOperationFailure(O operation, MposError error);
}
