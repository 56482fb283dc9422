/*
 * Receives the outcome of a step run: an error, or completion.
 */
package io.mpos.parametersteps;

import io.mpos.errors.MposError;

public interface StepRunnerCallback {
    void onError(MposError error);
    void onComplete();
}
