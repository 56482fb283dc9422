package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import java.util.List;

/**
 * Questions to the customer on a payment accessory.
 */
public abstract class AbstractInteractionModule extends AbstractModule {

    public AbstractInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    public abstract void requestApplicationSelection(List<ApplicationInformation> applications, String[] displayText, InteractionSelectionListener listener);

    /**
     * The merchant's answer to an action the module requested through the workflow interaction.
     */
    public abstract void continueWithAction(TransactionAction action, TransactionActionResponse response);
}
