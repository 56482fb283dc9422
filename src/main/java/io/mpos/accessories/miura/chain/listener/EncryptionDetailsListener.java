package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

/**
 * Answer to an encryption status request: the states of the inbound and outbound keys.
 */
public interface EncryptionDetailsListener {
    void onStatusChanged(ChainHandler chainHandler, EncryptionDetailsState inbound, EncryptionDetailsState outbound);

    void onOperationFailure(ChainHandler chainHandler, MposError error);
}
