package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import java.util.Map;

/**
 * Outcome of initializing the encryption of an accessory, with the data for the key request.
 */
public interface EncryptionInitializeListener {

    void success(Accessory accessory, Map<String, Object> keyRequestData);

    void failure(Accessory accessory, MposError error);
}
