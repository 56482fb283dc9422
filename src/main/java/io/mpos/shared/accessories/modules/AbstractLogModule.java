/*
 * Abstract access to an accessory's log; subclasses read or delete it and report through the
 * listener passed in.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * The log of a payment accessory.
 */
public abstract class AbstractLogModule extends AbstractModule {

    public AbstractLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The log arrives as a String in LogGetListener.success.
     */
    public abstract void getLog(LogGetListener listener);

    public abstract void deleteLog(LogDeleteListener listener);
}
