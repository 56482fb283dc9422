package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

/**
 * Outcome of an operation: a result, or an error.
 */
public interface SuccessFailureListener {

    void onSuccess(Object result);

    void onFailure(MposError error);
}
