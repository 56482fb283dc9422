package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Outcome of activating the encryption keys on an accessory.
 */
public interface EncryptionActivateListener {

    void success(Accessory accessory, EncryptionDetails encryptionDetails, boolean restartRequired);

    void failure(Accessory accessory, MposError error);
}
