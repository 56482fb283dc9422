/*
 * Outcome of card detection: success with the card type and magstripe information, cancel with a
 * reason, or failure with an error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Outcome of waiting for a card on the active interfaces.
 */
public interface CardProcessingDetectCardListener {

    /**
     * CardType and CancelReason are nested types of AbstractCardProcessingModule.
     */
    void success(Accessory accessory, CardType cardType, MagstripeInformation magstripeInformation);

    void cancel(Accessory accessory, CancelReason reason);

    void failure(Accessory accessory, MposError error);
}
