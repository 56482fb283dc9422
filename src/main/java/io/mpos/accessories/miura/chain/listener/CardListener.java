package io.mpos.accessories.miura.chain.listener;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Outcome of waiting for a card: read (with track data for a swipe), cancelled, or failed.
 */
public interface CardListener {
    void onCardRead(ChainHandler chainHandler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void onCardCancelled(ChainHandler chainHandler, AbstractCardProcessingModule.CancelReason reason);

    void onCardFailed(ChainHandler chainHandler, MposError error);
}
