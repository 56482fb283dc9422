/*
 * Callbacks registered through AbstractStatusModule.attachToAccessoryStatusUpdates: success,
 * update with the new AccessoryState, or failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;

/**
 * State changes of an accessory after attaching.
 */
public interface AccessoryStatusUpdateListener {

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryState state);

    void failure(Accessory accessory, MposError error);
}
