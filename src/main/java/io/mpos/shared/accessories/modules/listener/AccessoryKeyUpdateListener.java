/*
 * Callbacks for key presses on an accessory: success, then update with each AccessoryKeyEvent, or
 * failure with an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;

/**
 * Key presses on an accessory after attaching.
 */
public interface AccessoryKeyUpdateListener {

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryKeyEvent event);

    void failure(Accessory accessory, MposError error);
}
