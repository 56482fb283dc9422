package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Outcome of reading the encryption status of an accessory.
 */
public interface EncryptionGetStatusListener {

    void success(Accessory accessory, EncryptionDetails encryptionDetails);

    void failure(Accessory accessory, MposError error);
}
