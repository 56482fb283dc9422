package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

/**
 * Outcome of a numeric entry on the reader's keypad.
 */
public interface NumericOperationListener {
    void onOperationSuccess(ChainHandler chainHandler, String value);

    void onOperationCancel(ChainHandler chainHandler);

    void onOperationFailure(ChainHandler chainHandler, MposError error);
}
