package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;

/**
 * Base of the display modules that tell the provider what the accessory shows: every text and PIN
 * update is posted on the bus for the provider component listeners. Subclasses put the text on
 * the display and report to the listener.
 */
public abstract class GenericNotificationDisplayModule extends AbstractDisplayModule {

    public GenericNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void displayIdleScreen(DisplayIdleScreenListener listener) {
        notifyDisplayUpdate(mAccessory.getIdleScreenText(), DisplayUpdateType.TEXT, null);
    }

    @Override
    public void displayText(String[] lines, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        notifyDisplayUpdate(lines, DisplayUpdateType.TEXT, null);
    }

    @Override
    public void displayPinUpdate(PinInformation pinInformation, String[] lines, DisplayPinUpdateListener listener) {
        notifyDisplayUpdate(lines, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(mAccessory, pinInformation));
    }

    private void notifyDisplayUpdate(String[] lines, DisplayUpdateType type, DisplayUpdateSupport support) {
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(lines, type, support));
    }
}
