/*
 * Reports the result of showing the idle screen text. Unlike the plain text callback, each outcome
 * detaches the handler first and then calls the listener only when one was supplied, so
 * displayIdleScreen accepts a null listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

class MiuraDisplayModule$2 implements ChainListener {
    final DisplayIdleScreenListener listener;
    final MiuraDisplayModule module;

    MiuraDisplayModule$2(MiuraDisplayModule miuraDisplayModule, DisplayIdleScreenListener displayIdleScreenListener) {
        this.module = miuraDisplayModule;
        this.listener = displayIdleScreenListener;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onSuccess(ChainHandler chainHandler) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        // A null listener is allowed here, and the handler is still detached from the accessory
        // either way.
        if (this.listener != null) {
            this.listener.success(this.module.miuraAccessory());
        }
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        if (this.listener != null) {
            this.listener.failure(this.module.miuraAccessory(), mposError);
        }
    }
}
