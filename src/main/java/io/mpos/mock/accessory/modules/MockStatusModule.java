/*
 * Status module for a mock payment accessory that hands the accessory to the shared base class and
 * accepts every listener registration without storing or calling the listener.
 */
package io.mpos.mock.accessory.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MockStatusModule extends AbstractStatusModule {

    /**
     * The accessory is passed to the base class unchanged.
     */
    public MockStatusModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Each attach method has an empty body, so a registered listener never receives status,
     * battery, card, key or PIN updates from this module.
     */
    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {

    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {

    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {

    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {

    }

    @Override
    public void attachToPinUpdates(AccessoryPinUpdateListener listener) {

    }
}
