/*
 * Receives the result of BackendAccessoryProcessor.requestKeys: success with AccessoryKeys or
 * failure with an MposError, each paired with the accessory.
 */
package io.mpos.processing.base.callbacks;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryKeys;

public interface AccessoryKeysListener {

    void success(Accessory paymentAccessory, AccessoryKeys accessoryKeys);
    void failure(Accessory paymentAccessory, MposError error);
    
}
