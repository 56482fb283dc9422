/*
 * Waits for a card to be presented to the Miura accessory, or for the user to cancel, and reports
 * the result to a CardListener. start() sends a card-detection request, after which the handler
 * receives unsolicited card-status and key-pressed messages. A card-status message is classed as
 * EMV, ICC or magstripe; for magstripe it is also packed into a MagstripeInformation. A status
 * with no card present is ignored, so the handler keeps waiting. Key 0x1b always cancels, while
 * 0x0d opts out only when opt-out is enabled.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.CardListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestCardDetection;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public class GetCardChainHandler extends ChainHandler {
    private final CardListener listener;
    /**
     * Decides whether the OK key ends the wait with USER_OPTED_OUT or is ignored.
     */
    private boolean optOutEnabled;

    public GetCardChainHandler(MiuraPaymentAccessory accessory, CardListener listener, boolean optOutEnabled) {
        // Null goes to the base class because every outcome is reported through the CardListener.
        super(accessory, null);
        this.listener = listener;
        this.optOutEnabled = optOutEnabled;
    }

    @Override
    public void abort() {
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onCardFailed(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void start() {
        MiuraRequestCardDetection msg = new MiuraRequestCardDetection((byte) 0x19);
        accessory.sendData(msg.build().serialize());
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            Log.t("MiuraGetCardChainHandler", "got card status unsolicited from getCard");
            // An error response ends the wait through fail, which reaches the listener's
            // onCardFailed.
            if (!isSuccessResponse(response)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", response.serialize());
                failWithAccessoryError();
                return;
            }
            MiuraUnsolicitedCardStatusChanged cardStatusResponse = (MiuraUnsolicitedCardStatusChanged) response;
            // UNKNOWN is only a placeholder; every branch below either sets a concrete type or
            // returns before the callback.
            AbstractCardProcessingModule.CardType detectedCardType = AbstractCardProcessingModule.CardType.UNKNOWN;

            // Inserted together with swiped gives EMV, and inserted alone gives ICC. When no card
            // is inserted, the code moves on to the contactless check.
            if (cardStatusResponse.isCardInserted() && cardStatusResponse.isCardSwiped()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentEMV");
                detectedCardType = AbstractCardProcessingModule.CardType.EMV;
            } else if (cardStatusResponse.isCardInserted() && !cardStatusResponse.isCardSwiped()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentNonEMV");
                detectedCardType = AbstractCardProcessingModule.CardType.ICC;
            } else {
                // Without an inserted card, the contactless flag alone selects MAGSTRIPE. If that
                // flag is also false, the message is dropped with no callback and the handler
                // stays waiting.
                if (cardStatusResponse.isContactless()) {
                    Log.t("MiuraGetCardChainHandler", "case: MagstripeStatus_TracksAvailable");
                    detectedCardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
                } else {
                    Log.t("MiuraGetCardChainHandler", "case: card was not magstripe or icc card present");
                    return;
                }
            }

            // Stays null for EMV and ICC, so listeners receive magstripe details only together
            // with the MAGSTRIPE type.
            MagstripeInformation magstripeInformation = null;

            if (detectedCardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                Log.t("MiuraGetCardChainHandler", "got magstripe data!!!");

                magstripeInformation = new MagstripeInformation(cardStatusResponse.getPan());
                magstripeInformation.setRawTrack2(cardStatusResponse.getAtr());
                magstripeInformation.setTrack3(cardStatusResponse.getCardholderName());
                magstripeInformation.setSredData(cardStatusResponse.getExpiryDate());
                magstripeInformation.setSredKSN(cardStatusResponse.getServiceCode());
                Log.d("MiuraGetCardChainHandler", magstripeInformation.toString());
            }

            Log.t("MiuraGetCardChainHandler", "calling custom success block now");
            if (listener != null) {
                listener.onCardRead(this, detectedCardType, magstripeInformation);
            }
        } else if (response instanceof MiuraUnsolicitedKeyPressed) {
            Log.t("MiuraGetCardChainHandler", "got key pressed from getCard");
            if (!isSuccessResponse(response)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", response.serialize());
                failWithAccessoryError();
                return;
            }
            MiuraUnsolicitedKeyPressed keyPressedResponse = (MiuraUnsolicitedKeyPressed) response;
            // Cancel takes effect whatever optOutEnabled is set to. Key codes other than 0x1b and
            // 0x0d match neither branch and are ignored without a callback.
            if (keyPressedResponse.getKeyCode() == 0x1b /* 27 = cancel / abort key */) {
                Log.t("MiuraGetCardChainHandler", "got cancel/abort key during wait");
                if (listener != null) {
                    listener.onCardCancelled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            } else if (keyPressedResponse.getKeyCode() == 0x0d /* ok key */) {
                Log.t("MiuraGetCardChainHandler", "got OK key during wait");
                // With opt-out disabled, the OK key is only logged, and the handler keeps waiting
                // for a card or the cancel key.
                if (!optOutEnabled) {
                    Log.t("MiuraGetCardChainHandler", "ignoring this for now, as optOut is disabled");
                } else {
                    Log.t("MiuraGetCardChainHandler", "opting out of card detection");
                    if (listener != null) {
                        listener.onCardCancelled(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                    }

                }
            }
        }
    }
}
