/*
 * Base for payment accessories that holds the functional modules (system, interaction, card
 * processing, status, log, security and display) and returns them through getters. Subclasses
 * assign the modules, because the constructor only sets defaults. By default the feature and
 * requirement sets each hold only NONE, the state is UNKNOWN, no card is present and the category
 * is PAYMENT. The state is stored by setAccessoryState on its own, or by propagateAccessoryState,
 * which also posts a bus event. Subclasses decide from a whitelist entry whether firmware,
 * software or configuration updates are needed.
 */
package io.mpos.shared.accessories.payment;

import io.mpos.accessories.AccessoryCategory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.Set;

public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {
    /**
     * getIdleScreenText reads this module's line width, so it must be assigned before idle text is
     * requested.
     */
    public AbstractDisplayModule mDisplayModule;
    public EncryptionDetails mEncryptionDetails;
    /**
     * Starts false and is returned as is by isCardPresent. Because the field is public, other code
     * may also write it directly.
     */
    public boolean mCardPresent;
    /**
     * Written by showIdleScreenTimerAfterCardRemoval and not read anywhere in this class.
     */
    public boolean mShowIdleScreenTimerAfterCardRemoval;

    /**
     * These modules stay null until a subclass assigns them, and the getters return whatever is
     * stored, including null.
     */
    protected AbstractSystemModule mSystemModule;
    protected AbstractInteractionModule mInteractionModule;
    protected AbstractCardProcessingModule mCardProcessingModule;
    protected AbstractStatusModule mStatusModule;
    protected AbstractLogModule mLogModule;
    protected AbstractSecurityModule mSecurityModule;

    /**
     * Both sets start as {NONE}, so with the defaults amountConfirmationRequired returns false.
     */
    protected EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures;
    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements;
    protected AccessoryState mState;
    /**
     * Reported by isTypeProvidedByAccessory and false unless a subclass changes it.
     */
    protected boolean mTypeProvidedByAccessory;

    /**
     * Written only through setCurrentConfiguration, which stores the caller's set itself.
     */
    protected Set<ConfigurationItem> mCurrentConfiguration;
    protected DefaultAccessoryUpdateRequirement mUpdateRequirement;
    /**
     * Private, so it can be reached only through getWorkflowInteraction and
     * setWorkflowInteraction.
     */
    private WorkflowInteraction mWorkflowInteraction;


    protected AbstractPaymentAccessory(CommunicationModule setCommunicationModule) {
        super(setCommunicationModule);
        this.mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.NONE);
        this.mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE);
        this.mState = AccessoryState.UNKNOWN;
        this.mEncryptionDetails = new EncryptionDetails();
        this.mCardPresent = false;
        this.mTypeProvidedByAccessory = false;

        // mCategory is inherited from AbstractAccessory and is fixed to PAYMENT for every
        // subclass.
        mCategory = AccessoryCategory.PAYMENT;
    }

    /**
     * The result is true only if the requirement set holds AMOUNT_CONFIRMATION. For example, the
     * default {NONE} yields false and {AMOUNT_CONFIRMATION} yields true.
     */
    public boolean amountConfirmationRequired() {
        return getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AMOUNT_CONFIRMATION);
    }

    public abstract boolean configurationUpdateRequired(final WhitelistAccessory inAccessory);

    @Override
    public abstract void displayIdleScreen(PaymentAccessoryDisplayActionListener inListener);

    public abstract boolean firmwareUpdateRequired(final WhitelistAccessory inAccessory);

    @Override
    public AbstractCardProcessingModule getCardProcessingModule() {
        return mCardProcessingModule;
    }

    /**
     * Builds a new set of all three components on each call, whatever the accessory is.
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE, AccessoryUpdateRequirementComponent.SOFTWARE,
                AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    @Override
    public AbstractDisplayModule getDisplayModule() {
        return mDisplayModule;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    @Override
    public String[] getIdleScreenText() {
        // Centres the IDLE prompt for the accessory's locale to the display's line width, which is
        // why the display module must already be set.
        return LocalizationServer.getInstance().getCenteredLocalizationArray(getLocale(), getDisplayModule().getLineWidth(), LocalizationPrompt.IDLE);
    }

    @Override
    public AbstractInteractionModule getInteractionModule() {
        return mInteractionModule;
    }

    @Override
    public AbstractLogModule getLogModule() {
        return mLogModule;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        return mPaymentAccessoryFeatures;
    }

    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    @Override
    public AbstractSecurityModule getSecurityModule() {
        return mSecurityModule;
    }

    @Override
    public AccessoryState getState() {
        return mState;
    }

    @Override
    public AbstractStatusModule getStatusModule() {
        return mStatusModule;
    }

    @Override
    public AbstractSystemModule getSystemModule() {
        return mSystemModule;
    }

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return mUpdateRequirement;
    }

    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    @Override
    public boolean isTypeProvidedByAccessory() {
        return mTypeProvidedByAccessory;
    }

    /**
     * The state is stored before the event is posted, so a bus subscriber that calls getState
     * during delivery sees the new value.
     */
    public void propagateAccessoryState(AccessoryState inAccessoryState) {
        setAccessoryState(inAccessoryState);
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this, inAccessoryState));
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field.
     */
    public void setAccessoryState(AccessoryState mState) {
        this.mState = mState;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> setCurrentConfiguration) {
        this.mCurrentConfiguration = setCurrentConfiguration;
    }

    @Override
    public void setType(AccessoryType type) {
        // Writes the mAccessoryType field inherited from AbstractAccessory.
        this.mAccessoryType = type;
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement setUpdateRequirement) {
        this.mUpdateRequirement = setUpdateRequirement;
    }

    @Override
    public void setWorkflowInteraction(WorkflowInteraction inWorkflowInteraction) {
        this.mWorkflowInteraction = inWorkflowInteraction;
    }

    @Override
    public void showIdleScreenTimerAfterCardRemoval(boolean flag) {
        this.mShowIdleScreenTimerAfterCardRemoval = flag;
    }

    public abstract boolean softwareUpdateRequired(final WhitelistAccessory inAccessory);
}
