/*
 * Bridges the four outcomes of the online-PIN handler (success, cancel, bypass, failure) to the
 * caller's PIN listener. Each onOperation method delegates to a matching notify method, which
 * detaches the handler from the accessory. The notify method then calls the listener with the
 * accessory and the transaction captured in requestPIN. Only success carries data: a pair of
 * strings, of which the first is passed through ByteHelper.fromHexString before delivery.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.OnlinePinHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

/**
 * The first type argument is the handler passed back on every outcome; the second is the result
 * pair, seen only on success.
 */
class MiuraCardProcessingModule$6 implements GenericOperationSuccessCancelBypassFailureListener<OnlinePinHandler, TwoValueHolder<String, String>> {
    final CardProcessingRequestPINListener listener;
    final DefaultTransaction transaction;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$6(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingRequestPINListener cardProcessingRequestPINListener, DefaultTransaction defaultTransaction) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingRequestPINListener;
        this.transaction = defaultTransaction;
    }

    /**
     * The onOperation methods hold no logic of their own, so behaviour changes belong in the
     * notify methods below.
     */
    @Override // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationBypass(OnlinePinHandler onlinePinHandler) {
        notifyBypass(onlinePinHandler);
    }

    @Override // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationCancel(OnlinePinHandler onlinePinHandler) {
        notifyCancel(onlinePinHandler);
    }

    @Override // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationFailure(OnlinePinHandler onlinePinHandler, MposError mposError) {
        notifyFailure(onlinePinHandler, mposError);
    }

    @Override // io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener
    public void onOperationSuccess(OnlinePinHandler onlinePinHandler, TwoValueHolder<String, String> twoValueHolder) {
        notifySuccess(onlinePinHandler, twoValueHolder);
    }

    public void notifyCancel(OnlinePinHandler onlinePinHandler) {
        this.module.miuraAccessory().removeChainHandler(onlinePinHandler);
        // The listener is called directly rather than through a null-guarded module method, so it
        // must not be null here.
        this.listener.cancel(this.module.miuraAccessory(), this.transaction);
    }

    public void notifyFailure(OnlinePinHandler onlinePinHandler, MposError mposError) {
        this.module.miuraAccessory().removeChainHandler(onlinePinHandler);
        this.listener.failure(this.module.miuraAccessory(), this.transaction, mposError);
    }

    public void notifySuccess(OnlinePinHandler onlinePinHandler, TwoValueHolder<String, String> twoValueHolder) {
        this.module.miuraAccessory().removeChainHandler(onlinePinHandler);
        // The first string of the pair goes through ByteHelper.fromHexString and the listener
        // receives its result; the second string is passed as is.
        this.listener.success(this.module.miuraAccessory(), this.transaction, ByteHelper.fromHexString(twoValueHolder.getFirst()), twoValueHolder.getSecond());
    }

    public void notifyBypass(OnlinePinHandler onlinePinHandler) {
        this.module.miuraAccessory().removeChainHandler(onlinePinHandler);
        this.listener.bypass(this.module.miuraAccessory(), this.transaction);
    }
}
