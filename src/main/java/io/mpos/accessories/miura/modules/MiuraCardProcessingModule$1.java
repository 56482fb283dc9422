/*
 * Adapts the card-detection callbacks of a Miura chain handler to a caller's detect-card listener.
 * Each of the three outcomes (failed, cancelled, read) first detaches the finished handler from
 * the accessory. It then hands the result to the owning module, whose notify methods skip a null
 * listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.listener.CardListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Created by detectCardOnInterface with the module and the caller's listener; both stay fixed for
 * the one run of the handler it serves.
 */
class MiuraCardProcessingModule$1 implements CardListener {
    final CardProcessingDetectCardListener listener;
    final MiuraCardProcessingModule module;

    MiuraCardProcessingModule$1(MiuraCardProcessingModule miuraCardProcessingModule, CardProcessingDetectCardListener cardProcessingDetectCardListener) {
        this.module = miuraCardProcessingModule;
        this.listener = cardProcessingDetectCardListener;
    }

    @Override // io.mpos.accessories.miura.chain.listener.CardListener
    public void onCardFailed(ChainHandler chainHandler, MposError mposError) {
        // Detaching comes before notifying, so a caller reacting inside its callback already finds
        // the accessory without this handler.
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyDetectFailure(this.listener, mposError);
    }

    @Override // io.mpos.accessories.miura.chain.listener.CardListener
    public void onCardCancelled(ChainHandler chainHandler, AbstractCardProcessingModule.CancelReason cancelReason) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyDetectCancel(this.listener, cancelReason);
    }

    @Override // io.mpos.accessories.miura.chain.listener.CardListener
    public void onCardRead(ChainHandler chainHandler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        this.module.miuraAccessory().removeChainHandler(chainHandler);
        this.module.notifyDetectSuccess(this.listener, cardType, magstripeInformation);
    }
}
