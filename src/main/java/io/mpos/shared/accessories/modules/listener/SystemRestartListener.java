/*
 * Result of AbstractSystemModule.restart: either success or an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of restarting an accessory.
 */
public interface SystemRestartListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
