/*
 * Turns the result of a confirmation chain handler into a call on the caller's confirmation
 * listener. Either outcome detaches the handler from the accessory first. An error then goes to
 * failure, and an interaction result goes to success unchanged.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ModuleCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;

class MiuraInteractionModule$1 implements ModuleCallback {
    final InteractionConfirmationListener listener;
    final MiuraInteractionModule module;

    MiuraInteractionModule$1(MiuraInteractionModule miuraInteractionModule, InteractionConfirmationListener interactionConfirmationListener) {
        this.module = miuraInteractionModule;
        this.listener = interactionConfirmationListener;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ModuleCallback
    public void onModuleError(ChainHandler chainHandler, MposError mposError) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        // The listener is called directly, without a null check, so requestConfirmation expects
        // one.
        this.listener.failure(this.module.miuraAccessory(), mposError);
    }

    @Override // io.mpos.accessories.miura.chain.listener.ModuleCallback
    public void onInteractionResult(ChainHandler chainHandler, InteractionResult interactionResult) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        // The InteractionResult from the handler reaches the listener as delivered.
        this.listener.success(this.module.miuraAccessory(), interactionResult);
    }
}
