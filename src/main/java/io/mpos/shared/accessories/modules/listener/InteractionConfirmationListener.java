package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

/**
 * Answer of the customer to a confirmation on the accessory.
 */
public interface InteractionConfirmationListener {

    void success(Accessory accessory, InteractionResult result);

    void failure(Accessory accessory, MposError error);
}
