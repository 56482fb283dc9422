/*
 * Result of AbstractSystemModule.getInformation, or an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;

/**
 * Details and type read from an accessory.
 */
public interface SystemGetInformationListener {

    /**
     * Delivers both the AccessoryDetails and the AccessoryType of the accessory.
     */
    void success(Accessory accessory, AccessoryDetails details, AccessoryType type);

    void failure(Accessory accessory, MposError error);
}
