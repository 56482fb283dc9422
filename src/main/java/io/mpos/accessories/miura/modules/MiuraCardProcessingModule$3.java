/*
 * Reports the end of an abort run to the caller's abort listener. Whether the accessory reports
 * success or failure, the abort handler is taken off the accessory before the module forwards the
 * result with the captured transaction. The module drops the call when the listener is null.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * One instance serves the single AbortHandler made in one abortTransaction call.
 */
class MiuraCardProcessingModule$3 implements ChainListener {
    final CardProcessingAbortTransactionListener listener;
    final DefaultTransaction transaction;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$3(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingAbortTransactionListener cardProcessingAbortTransactionListener, DefaultTransaction defaultTransaction) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingAbortTransactionListener;
        this.transaction = defaultTransaction;
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onSuccess(ChainHandler chainHandler) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyAbortSuccess(this.listener, this.transaction);
    }

    @Override // io.mpos.accessories.miura.chain.listener.ChainListener
    public void onFailure(ChainHandler chainHandler, MposError mposError) {
        // The error from the handler is passed on untouched, together with the transaction the
        // abort was asked for.
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyAbortFailure(this.listener, this.transaction, mposError);
    }
}
