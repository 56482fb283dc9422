/*
 * Idle-screen display listener whose success and failure callbacks both do nothing, for places
 * that need a listener but ignore the result.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class NoOpIdleScreenListener implements DisplayIdleScreenListener {

    @Override
    public void success(Accessory accessory) {

    }

    @Override
    public void failure(Accessory accessory, MposError error) {

    }

}
