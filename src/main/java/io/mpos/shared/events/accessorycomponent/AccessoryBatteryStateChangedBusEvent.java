/*
 * Bus event that holds an accessory's battery state and level; dispatch hands them on to an
 * AccessoryComponentListener.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * The battery state or level of an accessory changed.
 */
public class AccessoryBatteryStateChangedBusEvent extends AccessoryComponentEvent {

    private final Accessory mAccessory;
    private final AccessoryBatteryState mState;
    /**
     * The level is stored as given, and no range check is done here.
     */
    private final int mLevel;

    public AccessoryBatteryStateChangedBusEvent(Accessory accessory, AccessoryBatteryState state, int level) {
        mAccessory = accessory;
        mState = state;
        mLevel = level;
    }

    /**
     * Passes the three stored values unchanged to onAccessoryBatteryEvent, in the same order the
     * constructor takes them.
     */
    @Override
    public void dispatch(AccessoryComponentListener listener) {
        listener.onAccessoryBatteryEvent(mAccessory, mState, mLevel);
    }
}
