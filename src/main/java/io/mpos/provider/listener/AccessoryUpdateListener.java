/*
 * Callbacks for the two accessory update steps, the check and the update itself, each with a
 * success and a failure method.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;

/**
 * Outcome of checking for and running an accessory update.
 */
public interface AccessoryUpdateListener extends MposListener {

    /**
     * The check's success carries the requirement it found; each failure carries the accessory and
     * its error.
     */
    void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement);

    void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error);

    void onAccessoryUpdateSuccess(Accessory accessory);

    void onAccessoryUpdateFailure(Accessory accessory, MposError error);
}
