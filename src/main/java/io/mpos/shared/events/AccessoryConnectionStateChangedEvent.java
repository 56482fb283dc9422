/*
 * Bus event that carries an accessory and its new connection state in final fields, read back
 * through the getters.
 */
package io.mpos.shared.events;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;

/**
 * Posted on the bus when the connection state of an accessory changes.
 */
public class AccessoryConnectionStateChangedEvent {

    private final Accessory mAccessory;
    private final AccessoryConnectionState mState;

    public AccessoryConnectionStateChangedEvent(Accessory accessory, AccessoryConnectionState state) {
        mAccessory = accessory;
        mState = state;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public AccessoryConnectionState getState() {
        return mState;
    }
}
