/*
 * Receives the result of the P2PE import chain that runs after the key files are uploaded. It
 * removes the finished handler from the accessory and completes activation on the activate
 * listener held by the outer upload listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;

class MiuraSecurityModule$4$1 implements ChainListener {

    final MiuraSecurityModule$4 uploadListener;

    MiuraSecurityModule$4$1(MiuraSecurityModule$4 uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onSuccess(ChainHandler chainHandler) {
        uploadListener.module.miuraAccessory().removeChainHandler(chainHandler);
        // Activation succeeds only here, not when the upload finished, and the success call
        // carries null data and false.
        uploadListener.listener.success(uploadListener.module.miuraAccessory(), null, false);
    }

    @Override
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        uploadListener.module.miuraAccessory().removeChainHandler(chainHandler);
        uploadListener.listener.failure(uploadListener.module.miuraAccessory(), mposError);
    }
}
