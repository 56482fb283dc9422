package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

import java.util.Map;

/**
 * Answer to a reset: the reader's information items by name.
 */
public interface ResetListener {
    void onResetInfo(ChainHandler chainHandler, Map info);

    void onResetFailed(ChainHandler chainHandler, MposError error);
}
