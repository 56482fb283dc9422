/*
 * Asks the accessory's tipping component for a tip and, if the customer accepts, adds it to the
 * transaction amount and records it as the included tip. handle first checks that the component
 * exists, is not busy and that no included tip was set, failing through the listener otherwise. It
 * then sets the asking-for-tip state, registers a listener and starts the prompt. The listener
 * removes itself on either outcome before reporting, so later prompts on the same component do not
 * reach this handler.
 */
package io.mpos.parametersteps.tipping;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.parametersteps.TransactionProcessContext;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.DefaultTransactionParameters;

import java.math.BigDecimal;

public class AskForTipStepHandler implements TippingStepHandler {
    private DefaultTransactionParameters transactionParameters;
    private BigDecimal suggestedTip;

    public AskForTipStepHandler(BigDecimal suggestedTip) {
        this.suggestedTip = suggestedTip;
    }

    @Override
    public void handle(TransactionProcessContext transactionProcessContext, final SuccessFailureListener listener) {
        Accessory accessory = transactionProcessContext.getAccessory();
        final TippingAccessoryComponent tippingComponent = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
        if (tippingComponent == null) {
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support tipping!"));
            return;
        }

        if (tippingComponent.isBusy()) {
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "The accessory is busy!"));
            return;
        }

        // The cast requires the context to hold DefaultTransactionParameters, whose setters are
        // used to write back the amount and tip.
        this.transactionParameters = (DefaultTransactionParameters) transactionProcessContext.getTransactionParameters();

        if (transactionParameters.getIncludedTipAmount() != null) {
            listener.onFailure(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Adding tip on device cannot be requested if you have already specified includedTipAmount in TransactionParameters!"));
            return;
        }

        transactionProcessContext.setState(TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP);
        // The listener is added before askForTip is called, so a reply delivered during that call
        // still reaches it.
        tippingComponent.addListener(new AskForTipListener() {
            @Override
            public void failure(MposError error) {
                tippingComponent.removeListener(this);
                listener.onFailure(error);
            }

            @Override
            public void success(boolean tipAccepted, BigDecimal tip) {
                if (tipAccepted) {
                    // Example: amount 10.00 and tip 1.50 give a new amount of 11.50 and an
                    // included tip of 1.50; a declined tip leaves both unchanged.
                    BigDecimal newAmount = transactionParameters.getAmount().add(tip);

                    transactionParameters.setAmount(newAmount);
                    transactionParameters.setIncludedTipAmount(tip);
                }

                tippingComponent.removeListener(this);
                listener.onSuccess(null);
            }
        });

        tippingComponent.askForTip(transactionParameters.getAmount(), transactionParameters.getCurrency(), suggestedTip);
    }

}
