/*
 * Routes the outcome of the after-online EMV continuation handler back to the caller. On success
 * or failure it detaches the handler from the accessory. It then reports through the module,
 * passing along the transaction captured when continueTransactionWithOnlineAuthorization built
 * this callback.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

class MiuraCardProcessingModule$2 implements ChainListener {
    final CardProcessingContinueTransactionListener listener;
    /**
     * The same transaction the handler was built with, so the listener gets back the object it
     * handed in.
     */
    final DefaultTransaction transaction;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$2(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingContinueTransactionListener cardProcessingContinueTransactionListener, DefaultTransaction defaultTransaction) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingContinueTransactionListener;
        this.transaction = defaultTransaction;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onSuccess(ChainHandler chainHandler) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyContinueSuccess(this.listener, this.transaction);
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        // A failure is handled like success: the handler is still detached first, and the error
        // travels on unchanged.
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyContinueFailure(this.listener, this.transaction, mposError);
    }
}
