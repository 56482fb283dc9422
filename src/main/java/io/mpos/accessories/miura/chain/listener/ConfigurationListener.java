package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;

import java.util.Set;

/**
 * Answer to a configuration request: the configuration items installed on the reader.
 */
public interface ConfigurationListener {
    void onConfigurationReceived(ChainHandler chainHandler, Set configuration);

    void onConfigurationFailed(ChainHandler chainHandler, MposError error);
}
