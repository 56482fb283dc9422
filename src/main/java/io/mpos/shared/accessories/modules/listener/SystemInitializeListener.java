package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of initializing an accessory after connecting.
 */
public interface SystemInitializeListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
