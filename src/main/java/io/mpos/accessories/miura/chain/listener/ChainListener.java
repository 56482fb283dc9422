package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

/**
 * Outcome of a chain handler: it finished its exchange with the reader, or it failed.
 */
public interface ChainListener {
    void onSuccess(ChainHandler chainHandler);

    void onFailure(ChainHandler chainHandler, MposError error);
}
