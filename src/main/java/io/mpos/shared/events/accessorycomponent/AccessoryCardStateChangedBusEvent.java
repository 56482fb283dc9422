/*
 * Carries a card event from an accessory over the internal event bus. The constructor captures the
 * accessory and the event, and dispatch hands both unchanged to the listener's
 * onAccessoryCardEvent.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * A card was inserted, swiped or removed at an accessory.
 */
public class AccessoryCardStateChangedBusEvent extends AccessoryComponentEvent {

    private final Accessory mAccessory;
    private final AccessoryCardEvent mEvent;

    public AccessoryCardStateChangedBusEvent(Accessory accessory, AccessoryCardEvent event) {
        mAccessory = accessory;
        mEvent = event;
    }

    @Override
    public void dispatch(AccessoryComponentListener listener) {
        // Both values are passed exactly as stored, with no checks, so null arguments reach the
        // listener as null.
        listener.onAccessoryCardEvent(mAccessory, mEvent);
    }
}
