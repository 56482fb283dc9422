/*
 * Holds the number of characters per line of an accessory display, which subclasses set through
 * the protected setter and callers read through getLineWidth. Subclasses implement the output
 * operations, and all of them except the timeout pair take a listener for their outcome.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * The display of a payment accessory.
 */
public abstract class AbstractDisplayModule extends AbstractModule {

    /**
     * Stays 0, the int default, until a subclass calls setLineWidth.
     */
    private int mLineWidth;

    public AbstractDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Characters per line of the display.
     */
    public int getLineWidth() {
        return mLineWidth;
    }

    protected void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public abstract void displayIdleScreen(DisplayIdleScreenListener listener);

    /**
     * This call and cancelDisplayIdleScreenAfterTimeout take no listener, so their outcome is not
     * reported back to the caller.
     */
    public abstract void displayIdleScreenAfterTimeout();

    public abstract void cancelDisplayIdleScreenAfterTimeout();

    public abstract void displayText(String[] lines, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    /**
     * Takes the PIN entry state together with the lines to show; GenericNotificationDisplayModule
     * posts both as a PIN display update.
     */
    public abstract void displayPinUpdate(PinInformation pinInformation, String[] lines, DisplayPinUpdateListener listener);
}
