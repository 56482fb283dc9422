package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of deleting the log of an accessory.
 */
public interface LogDeleteListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
