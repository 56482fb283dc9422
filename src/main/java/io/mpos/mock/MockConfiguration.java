/*
 * Declares a settings surface of paired setters and getters that choose the outcome that simulated
 * steps report. These steps cover the gateway, card reader, printer, tipping and accessory update.
 * Each setting takes one enum value or an EnumSet of flags, two delay values sit beside them, and
 * resetToDefaults returns them to a state the implementation defines.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.EnumSet;

/**
 * allows for setting the behavior of mock components when accessed through the public API
 */
public interface MockConfiguration {

    /**
     * Picks one gateway outcome; each ERROR_DURING value names the stage at which the failure is
     * reported.
     */
    enum GatewayBehavior {
        APPROVE,
        DECLINE,
        ERROR_DURING_REGISTER,
        ERROR_DURING_LOOKUP,
        ERROR_DURING_EXECUTE,
        ERROR_DURING_FINALIZE_OR_VOID
    }

    void setGatewayBehavior(final GatewayBehavior gatewayBehavior);

    /**
     * Used inside an EnumSet, where NONE is a member of its own, so a set holding NONE differs
     * from an empty set.
     */
    enum GatewayOptions {
        NONE,
        REQUIRE_IDENTIFICATION,
    }

    void setGatewayOptions(final EnumSet<GatewayOptions> gatewayOptions);

    /**
     * Chooses how the simulated card is read: chip, chip with several applications, or magnetic
     * stripe.
     */
    enum PaymentAccessorySource {
        ICC,
        ICC_WITH_MULTIPLE_APPS,
        MAGSTRIPE
    }

    void setPaymentAccessorySource(final PaymentAccessorySource paymentAccessorySource);

    /**
     * Held in an EnumSet, so several PIN and signature flags can be set together.
     */
    enum PaymentAccessoryOptions {
        NONE,
        PIN_ASK_OK,
        PIN_WRONG,
        PIN_RETRY,
        PIN_LAST_TRY,
        ASK_SIGNATURE,
    }

    void setPaymentAccessoryOptions(final EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions);


    enum PaymentAccessoryBehavior {
        APPROVE,
        DECLINE_OFFLINE,
        DECLINE_ONLINE,
        ABORT,
        ERROR
    }

    void setPaymentAccessoryBehavior(final PaymentAccessoryBehavior paymentAccessoryBehaviour);


    enum PrinterAccessoryComponentBehaviour {
        NORMAL,
        EMPTY_PAPER,
        COVER_OPEN,
    }

    void setPrinterAccessoryComponentBehaviour(final PrinterAccessoryComponentBehaviour printerAccessoryComponentBehaviour);


    enum TippingAccessoryComponentBehaviour {
        ENTERED,
        NO_TIP,
        ERROR,
    }

    void setTippingAccessoryComponentBehaviour(final TippingAccessoryComponentBehaviour tippingAccessoryComponentBehaviour);

    /**
     * The delays come as a short and a long getter and setter pair; no unit is stated here.
     */
    long getDelayShort();

    void setDelayShort(long delay);

    long getDelayLong();

    void setDelayLong(long delay);

    void resetToDefaults();

    GatewayBehavior getGatewayBehavior();

    EnumSet<GatewayOptions> getGatewayOptions();

    PaymentAccessorySource getPaymentAccessorySource();

    EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions();

    PaymentAccessoryBehavior getPaymentAccessoryBehavior();

    PrinterAccessoryComponentBehaviour getPrinterAccessoryComponentBehaviour();

    TippingAccessoryComponentBehaviour getTippingAccessoryComponentBehaviour();

    void setPaymentDetailsScheme(final PaymentDetailsScheme scheme);

    PaymentDetailsScheme getPaymentDetailsScheme();

    /**
     * Only NO_UPDATE and UPDATE_AVAILABLE_AND_REQUIRED are outcomes without an error; the other
     * two fail at the check or the update step.
     */
    enum AccessoryUpdateBehavior {
        NO_UPDATE,
        UPDATE_AVAILABLE_AND_REQUIRED,
        ERROR_DURING_CHECK_REQUIREMENTS,
        ERROR_DURING_UPDATE
    }

    void setUpdateBehavior(final AccessoryUpdateBehavior behavior);

    AccessoryUpdateBehavior getUpdateBehavior();

    void setUpdateRequirementComponents(final EnumSet<AccessoryUpdateRequirementComponent> requirementComponents);

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();


}
