/*
 * Display-update data for a PIN entry: the accessory and its PIN information, both fixed at
 * construction. It implements DisplayUpdateSupport, the type passed alongside a display update to
 * ProviderComponentListener.onDisplayUpdate.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.paymentdetails.PinInformation;

/**
 * Display update of a PIN entry: the accessory and the state of the entry.
 */
public class DefaultPINDisplayUpdateSupport implements DisplayUpdateSupport {

    private final Accessory mAccessory;
    private final PinInformation mPinInformation;

    public DefaultPINDisplayUpdateSupport(Accessory accessory, PinInformation pinInformation) {
        mAccessory = accessory;
        mPinInformation = pinInformation;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public PinInformation getPinInformation() {
        return mPinInformation;
    }
}
