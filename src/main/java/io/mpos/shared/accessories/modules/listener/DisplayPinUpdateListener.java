package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;

/**
 * Outcome of showing the PIN entry state on an accessory.
 */
public interface DisplayPinUpdateListener {

    void success(Accessory accessory, PinInformation pinInformation, String[] lines);

    void failure(Accessory accessory, MposError error);
}
