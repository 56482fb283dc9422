/*
 * Turns the chain result of a card-removal watch into calls on the caller's removal listener. Both
 * outcomes detach the handler from the accessory first and then go through the module's
 * null-guarded notify methods, which carry no transaction.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;

class MiuraCardProcessingModule$4 implements ChainListener {
    final CardProcessingRemoveCardListener listener;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$4(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingRemoveCardListener cardProcessingRemoveCardListener) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingRemoveCardListener;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onSuccess(ChainHandler chainHandler) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        // Success carries only the accessory; there is no card or transaction data for a removal.
        this.module.notifyRemoveSuccess(this.listener);
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyRemoveFailure(this.listener, mposError);
    }
}
