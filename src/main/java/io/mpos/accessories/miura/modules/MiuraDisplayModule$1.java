/*
 * Reports the end of a text display request to a generic success-or-failure listener. Both
 * outcomes first detach the display handler from the accessory. Success hands back the same text
 * array that was asked for, and failure hands back the error.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

class MiuraDisplayModule$1 implements ChainListener {
    final MiuraDisplayModule module;
    final GenericOperationSuccessFailureListener listener;
    /**
     * The array given to displayText, kept so that success can echo it to the listener.
     */
    final String[] text;

    MiuraDisplayModule$1(MiuraDisplayModule miuraDisplayModule, GenericOperationSuccessFailureListener genericOperationSuccessFailureListener, String[] text) {
        this.module = miuraDisplayModule;
        this.listener = genericOperationSuccessFailureListener;
        this.text = text;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onSuccess(ChainHandler chainHandler) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        // No null check is made, so displayText expects a listener.
        this.listener.onOperationSuccess(this.module.miuraAccessory(), this.text);
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.listener.onOperationFailure(this.module.miuraAccessory(), mposError);
    }
}
