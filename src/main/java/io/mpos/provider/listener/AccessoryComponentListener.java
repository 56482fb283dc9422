package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Events of the components of a connected accessory (battery, card slot, keys).
 */
public interface AccessoryComponentListener extends MposListener {

    void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState state, int level);

    void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent event);

    void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent event);
}
