/*
 * Receives the outcome of an encryption status query on the Miura accessory. It detaches the
 * finished chain handler from the accessory, then forwards either the error or the SRED and PIN
 * states to the caller's status listener through the owning module.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.EncryptionDetailsListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

class MiuraSecurityModule$1 implements EncryptionDetailsListener {

    final MiuraSecurityModule module;
    final EncryptionGetStatusListener listener;

    MiuraSecurityModule$1(MiuraSecurityModule module, EncryptionGetStatusListener listener) {
        this.module = module;
        this.listener = listener;
    }

    @Override
    public void onOperationFailure(ChainHandler chainHandler, MposError mposError) {
        // The handler is removed first on both paths. reportFailure and reportStatus then skip the
        // callback when the caller passed a null listener.
        module.miuraAccessory().removeChainHandler(chainHandler);
        module.reportFailure(listener, mposError);
    }

    @Override
    public void onStatusChanged(ChainHandler chainHandler, EncryptionDetailsState sredState, EncryptionDetailsState pinState) {
        module.miuraAccessory().removeChainHandler(chainHandler);
        module.reportStatus(listener, sredState, pinState);
    }
}
