/*
 * Handles cardholder interaction on a Miura reader. Confirmation is the only request that does any
 * work here. It builds a ConfirmationChainHandler, registers it on the accessory, and relies on
 * the callback object to detach it and report the result. Application selection and continuing
 * with an action do nothing in this class.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.ConfirmationChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {
    public MiuraInteractionModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    /**
     * Casts the base-class accessory, so the module must be built with a MiuraPaymentAccessory.
     */
    final MiuraPaymentAccessory miuraAccessory() {
        return (MiuraPaymentAccessory) this.mAccessory;
    }

    @Override
    public void requestApplicationSelection(List list, String[] text, InteractionSelectionListener interactionSelectionListener) {
    }

    /**
     * The reader asks the cardholder itself, so no merchant answer is expected here.
     */
    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener interactionConfirmationListener) {
        // The handler is created and registered in one step, and the module keeps no reference to
        // it, since the callback gets the handler back on completion.
        miuraAccessory().addAndSetupChainHandler(new ConfirmationChainHandler(miuraAccessory(), new MiuraInteractionModule$1(this, interactionConfirmationListener)));
    }
}
