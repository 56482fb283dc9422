/*
 * Callbacks for a card transaction on the card processing module, and every one of them receives
 * the accessory and the transaction. They cover intermediate steps (application selection, PIN
 * updates, identification, online authorization) and the outcomes approved, declined, cancel, EMV
 * error and failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;
import java.util.List;

/**
 * Steps and outcome of a card transaction on the card processing module.
 */
public interface CardProcessingStartTransactionListener {

    /**
     * Signals that the transaction needs online authorization.
     */
    void onlineAuthorization(Accessory accessory, DefaultTransaction transaction);

    void approved(Accessory accessory, DefaultTransaction transaction);

    void declined(Accessory accessory, DefaultTransaction transaction);

    /**
     * Hands over the candidate applications; AbstractInteractionModule.requestApplicationSelection
     * takes a list of the same type.
     */
    void appSelection(Accessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applications);

    /**
     * Carries the same PinInformation and lines pair that AbstractDisplayModule.displayPinUpdate
     * takes.
     */
    void pinUpdate(Accessory accessory, DefaultTransaction transaction, PinInformation pinInformation, String[] lines);

    /**
     * Reports identification; continueAfterIdentification is the only callback here that returns a
     * value, and its boolean decides whether to go on.
     */
    void identified(Accessory accessory, DefaultTransaction transaction);

    /**
     * Whether the card transaction may go on after the customer was identified.
     */
    boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction);

    /**
     * Carries a card type and magstripe information, the same pair as
     * CardProcessingDetectCardListener.success.
     */
    void alternativeCard(Accessory accessory, DefaultTransaction transaction, CardType cardType, MagstripeInformation magstripeInformation);

    /**
     * Pairs an EmvErrorType with a FallbackStatus, both of which are nested in
     * AbstractCardProcessingModule.
     */
    void emvError(Accessory accessory, DefaultTransaction transaction, EmvErrorType errorType, FallbackStatus fallbackStatus);

    void cancel(Accessory accessory, DefaultTransaction transaction, CancelReason reason);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
