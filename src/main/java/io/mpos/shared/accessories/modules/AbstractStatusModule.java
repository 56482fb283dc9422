/*
 * Abstract status subscriptions of a payment accessory, where each attach method takes one
 * listener for one kind of update.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

/**
 * Status updates (state, battery, card, keys, PIN) of a payment accessory.
 */
public abstract class AbstractStatusModule extends AbstractModule {

    public AbstractStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The matching listeners have success, update and failure callbacks; the battery and card
     * listeners also receive a reading in success.
     */
    public abstract void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener);

    public abstract void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener);

    public abstract void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener);

    public abstract void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener);

    /**
     * PIN updates carry an AccessoryPinEvent and a digit count.
     */
    public abstract void attachToPinUpdates(AccessoryPinUpdateListener listener);
}
