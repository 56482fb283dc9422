/*
 * Carries a key press from an accessory over the internal event bus. The constructor stores the
 * accessory and the key event, and dispatch forwards both to onAccessoryKeyEvent.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * A key was pressed at an accessory.
 */
public class AccessoryKeyPressedBusEvent extends AccessoryComponentEvent {

    private final Accessory mAccessory;
    private final AccessoryKeyEvent mEvent;

    public AccessoryKeyPressedBusEvent(Accessory accessory, AccessoryKeyEvent event) {
        mAccessory = accessory;
        mEvent = event;
    }

    @Override
    public void dispatch(AccessoryComponentListener listener) {
        // No filtering happens here: every dispatch delivers the same pair to the listener.
        listener.onAccessoryKeyEvent(mAccessory, mEvent);
    }
}
