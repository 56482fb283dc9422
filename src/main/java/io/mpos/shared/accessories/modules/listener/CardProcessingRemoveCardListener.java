package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of waiting for the card to be removed.
 */
public interface CardProcessingRemoveCardListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
