package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.workflows.WorkflowInteraction;

import java.util.EnumSet;

/**
 * The {@link PaymentAccessory} interface represents basic interactions for an accessory providing payment functions.
 */
public interface PaymentAccessory extends Accessory {

    /**
     * Gets payment features supported by this.
     *
     * @return {@link EnumSet} holding payment features supported by this.
     */
    EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures();

    /**
     * Returns the security module.
     *
     * @return the security module
     */
    AbstractSecurityModule getSecurityModule();

    /**
     * Returns the system module.
     *
     * @return the system module
     */
    AbstractSystemModule getSystemModule();

    /**
     * Returns the log module.
     *
     * @return the log module
     */
    AbstractLogModule getLogModule();

    /**
     * Returns the status module.
     *
     * @return the status module
     */
    AbstractStatusModule getStatusModule();

    /**
     * Returns the card processing module.
     *
     * @return the card processing module
     */
    AbstractCardProcessingModule getCardProcessingModule();

    /**
     * Returns the interaction module.
     *
     * @return the interaction module
     */

    AbstractInteractionModule getInteractionModule();

    /**
     * Get the display module.
     *
     * @return the display module
     */
    AbstractDisplayModule getDisplayModule();

    /**
     * Display idle screen.
     *
     * @param listener listener for getting the final result of the operation
     */
    void displayIdleScreen(PaymentAccessoryDisplayActionListener listener);

    /**
     * Displays the text on the accessory display.
     *
     * @param listener the listener for reacting to display results
     * @param text the text to display
     */
    void displayText(GenericOperationSuccessFailureListener<Accessory,String[]> listener, String[] text);

    /**
     * Information whether a card is currently present in the reader
     *
     * @return true if a card is detected, false if no card is present
     */
    boolean isCardPresent();

    /**
     * Returns the current state of the Accessory.
     */
    AccessoryState getState();

    /**
     * Whether the type is provided by the accessory.
     *
     * @return true if the type is provided by the accessory, false if the SDK should control it.
     */
    boolean isTypeProvidedByAccessory();

    /**
     * Sets the type to use on the accessory.
     *
     * @param type the type to use
     */
    void setType(AccessoryType type);

    /**
     * Wait for card removal before showing the idle screen?
     *
     * @param value whether to show the idle screen timer after card removal
     */
    void showIdleScreenTimerAfterCardRemoval(boolean value);

    /**
     * Set a {@link WorkflowInteraction} to this accessory controller.
     *
     * @param workflowInteraction the workflow interaction to use
     */
    void setWorkflowInteraction(WorkflowInteraction workflowInteraction);

    /**
     * Takes no listener and returns nothing, so a caller gets no completion signal from this call.
     */
    void modulesShouldAbort();

    /**
     * Counterpart of setWorkflowInteraction; no default value is set in this interface.
     */
    WorkflowInteraction getWorkflowInteraction();
}
