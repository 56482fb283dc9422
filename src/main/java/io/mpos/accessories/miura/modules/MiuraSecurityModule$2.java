/*
 * Continues encryption initialization after the P2PE initialize chain ends. On success it removes
 * the handler and starts the key file download, which is what finally answers the caller. On
 * failure it removes the handler and reports the error straight to the initialize listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.helper.Log;

class MiuraSecurityModule$2 implements ChainListener {

    final MiuraSecurityModule module;
    final EncryptionInitializeListener listener;

    MiuraSecurityModule$2(MiuraSecurityModule module, EncryptionInitializeListener listener) {
        this.module = module;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ChainHandler chainHandler) {
        Log.t("MiuraSecurityModule", "P2PEChainHandler success");
        module.miuraAccessory().removeChainHandler(chainHandler);

        // The initialize listener is not told of success here; it hears success or failure only
        // from the download step that fetchKeyFiles starts.
        module.fetchKeyFiles(listener);
    }

    @Override
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        Log.t("MiuraSecurityModule", "P2PEChainHandler failure");
        module.miuraAccessory().removeChainHandler(chainHandler);
        listener.failure(module.miuraAccessory(), mposError);
    }
}
