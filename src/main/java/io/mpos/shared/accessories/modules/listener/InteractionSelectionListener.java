/*
 * Result of AbstractInteractionModule.requestApplicationSelection: the chosen application, or an
 * error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import java.util.List;

/**
 * Application chosen by the customer on the accessory.
 */
public interface InteractionSelectionListener {

    /**
     * Passes back the full offered list along with the selected entry.
     */
    void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation selectedApplication);

    void failure(Accessory accessory, MposError error);
}
