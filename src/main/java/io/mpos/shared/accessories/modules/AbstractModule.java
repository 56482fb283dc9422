package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * Base of the modules of a payment accessory.
 */
public abstract class AbstractModule {

    protected PaymentAccessory mAccessory;

    public AbstractModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }
}
