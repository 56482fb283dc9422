/*
 * Second stage of encryption activation. Once FileUploader reports the key files stored, it starts
 * a P2PE chain in IMPORT mode whose listener finishes the activation. An upload error goes
 * straight to the activate listener, and no import is attempted.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainOperationType;
import io.mpos.accessories.miura.chain.P2PEChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

class MiuraSecurityModule$4 implements SuccessFailureListener {

    final MiuraSecurityModule module;
    final EncryptionActivateListener listener;

    MiuraSecurityModule$4(MiuraSecurityModule module, EncryptionActivateListener listener) {
        this.module = module;
        this.listener = listener;
    }

    @Override
    public void onFailure(MposError mposError) {
        Log.t("MiuraSecurityModule", "uploading files failed.");
        listener.failure(module.miuraAccessory(), mposError);
    }

    @Override
    public void onSuccess(Object result) {

        Log.t("MiuraSecurityModule", "uploading files was successful.");
        // The nested listener reaches module and listener through this object, so both fields must
        // be set for the import result to be reported.
        P2PEChainHandler chainHandler = new P2PEChainHandler(module.miuraAccessory(), ChainOperationType.IMPORT, new MiuraSecurityModule$4$1(this));
        module.miuraAccessory().addAndSetupChainHandler(chainHandler);
    }

}
