/*
 * Callbacks registered through AbstractStatusModule.attachToPinUpdates: success, update or
 * failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;

/**
 * PIN entry events of an accessory after attaching.
 */
public interface AccessoryPinUpdateListener {

    void success(Accessory accessory);

    /**
     * Each update pairs an AccessoryPinEvent with an int digit count.
     */
    void update(Accessory accessory, AccessoryPinEvent event, int digits);

    void failure(Accessory accessory, MposError error);
}
