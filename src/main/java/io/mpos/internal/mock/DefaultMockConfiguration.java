/*
 * Holds the mock settings that simulated accessories and gateways read: approve or decline
 * behaviour, PIN and signature options, card source, card scheme and delays. One shared object is
 * reached through both static getters. applyAmountScenario lets a transaction amount pick a
 * preset, and each preset starts from resetPaymentDefaults and then changes one or two fields.
 * Setters and presets overwrite fields in place, so every holder of the shared object sees changes
 * at once, and stored EnumSets are the caller's sets, not copies.
 */
package io.mpos.internal.mock;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.WhitelistAccessory;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the state of the mock configuration used for simulations.
 */
public class DefaultMockConfiguration implements MockConfiguration {

    public static final BigDecimal DEFAULT_AMOUNT = new BigDecimal("12.34");

    // shortcut for setting the configuration to one of the pre-defined scenarios. The configuration is the set of
    // behaviours that you can individually set using the mockconfiguration.

    public static final BigDecimal AMOUNT_APPROVE = new BigDecimal("106");
    public static final BigDecimal AMOUNT_PIN_ASK_OK = new BigDecimal("107.1");
    public static final BigDecimal AMOUNT_ASK_SIGNATURE = new BigDecimal("108.2");
    public static final BigDecimal AMOUNT_DECLINE_OFFLINE = new BigDecimal("109.3");
    public static final BigDecimal AMOUNT_DECLINE_ONLINE = new BigDecimal("110.4");
    public static final BigDecimal AMOUNT_ABORT = new BigDecimal("111.5");
    public static final BigDecimal AMOUNT_ABORT_WITH_PIN = new BigDecimal("112.6");
    public static final BigDecimal AMOUNT_MULTIPLE_APPS = new BigDecimal("113.73");
    public static final BigDecimal AMOUNT_GATEWAY_DECLINE = new BigDecimal("114.99");
    public static final BigDecimal AMOUNT_GATEWAY_ERROR = new BigDecimal("115.0");
    public static final BigDecimal AMOUNT_MASTERCARD = new BigDecimal("116.55");

    /**
     * The single configuration object. instance starts as the same reference and is not reassigned
     * in this class, so getDefault and getInstance return one object, and edits made through
     * either are seen by both.
     */
    private static DefaultMockConfiguration defaultInstance = new DefaultMockConfiguration();
    private static DefaultMockConfiguration instance = defaultInstance;

    /**
     * These package-private fields are written directly by copyFrom and the presets. Their
     * starting values match resetPaymentDefaults: approve at both the accessory and the gateway,
     * no extra options, ICC source, VISA scheme and no update.
     */
    MockConfiguration.PaymentAccessoryBehavior paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
    /**
     * Holds {NONE} rather than an empty set when no option applies; the setters and presets keep
     * that rule.
     */
    EnumSet<MockConfiguration.PaymentAccessoryOptions> paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
    PaymentAccessorySource paymentAccessorySource = PaymentAccessorySource.ICC;
    GatewayBehavior gatewayBehavior = GatewayBehavior.APPROVE;
    EnumSet<GatewayOptions> gatewayOptions = EnumSet.of(GatewayOptions.NONE);
    AccessoryUpdateBehavior updateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
    PrinterAccessoryComponentBehaviour printerAccessoryComponentBehaviour = PrinterAccessoryComponentBehaviour.NORMAL;
    TippingAccessoryComponentBehaviour tippingAccessoryComponentBehaviour = TippingAccessoryComponentBehaviour.ENTERED;
    PaymentDetailsScheme paymentDetailsScheme = PaymentDetailsScheme.VISA;
    /**
     * delayShort is passed to Thread.sleep by MockCommunicationModule, so it counts milliseconds.
     * resetToDefaults restores 500 and 700.
     */
    private long delayShort = 500L;
    private long delayLong = 700L;
    /**
     * Starts null and stays null until setUpdateRequirementComponents is called; no reset method
     * touches it.
     */
    private EnumSet<AccessoryUpdateRequirementComponent> updateRequirementComponents;

    /**
     * Returns the MockConfiguration to be used for the APIs.
     */
    public static MockConfiguration getDefault() {
        // This is the object MockCommunicationModule reads its delay from.
        return instance;
    }

    /**
     * Returns the MockConfiguration that can be modified for testing.
     * @return The modifiable MockConfiguration used for simulations.
     */
    public static MockConfiguration getInstance() {
        return defaultInstance;
    }

    /**
     * Creates set of whitelisted accessories.
     */
    public static Set<WhitelistAccessory> createWhitelistAccessories() {
        // Builds a new mutable set on every call, holding three fixed entries: one each for the
        // MOCK, MIURA_SHUTTLE and VERIFONE_E105 accessory types.
        Set<WhitelistAccessory> whitelistAccessories = new HashSet<WhitelistAccessory>();
        whitelistAccessories.add(new WhitelistAccessory("06045370", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MOCK, "06045370", null));
        whitelistAccessories.add(new WhitelistAccessory("06045371", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MIURA_SHUTTLE, "06045371", null));
        whitelistAccessories.add(new WhitelistAccessory("06045372", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.VERIFONE_E105, "06045372", null));
        return whitelistAccessories;
    }

    /**
     * Copies only the payment, gateway and update fields. Printer, tipping, delays and update
     * requirement components stay as they are, and the two EnumSets end up shared with the source
     * rather than copied.
     */
    void copyFrom(DefaultMockConfiguration instance) {
        paymentAccessoryBehavior = instance.paymentAccessoryBehavior;
        paymentAccessoryOptions = instance.paymentAccessoryOptions;
        paymentAccessorySource = instance.paymentAccessorySource;
        paymentDetailsScheme = instance.paymentDetailsScheme;
        gatewayBehavior = instance.gatewayBehavior;
        gatewayOptions = instance.gatewayOptions;
        updateBehavior = instance.updateBehavior;
    }

    /**
     * Use amount specific charge values to setup device and gateway configuration
     */
    public void applyAmountScenario(BigDecimal amount) {
        // Picks one preset by comparing the amount with each AMOUNT_ constant through compareTo,
        // which ignores scale. For example, 107.10 equals 107.1, so it runs applyPinAskOkScenario,
        // which resets the defaults and sets options to {PIN_ASK_OK}. An amount matching no
        // constant goes to copyFrom(defaultInstance), and a null amount changes nothing.
        if(amount != null) {
            BigDecimal amountToUse = amount;

            // AMOUNT_APPROVE needs nothing beyond the defaults, so it only resets.
            if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_APPROVE) == 0) {
                resetPaymentDefaults();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_PIN_ASK_OK) == 0) {
                applyPinAskOkScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_ASK_SIGNATURE) == 0) {
                applyAskSignatureScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_DECLINE_OFFLINE) == 0) {
                applyDeclineOfflineScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_DECLINE_ONLINE) == 0) {
                applyDeclineOnlineScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_ABORT) == 0) {
                applyAbortScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_ABORT_WITH_PIN) == 0) {
                applyAbortWithPinScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_MULTIPLE_APPS) == 0) {
                applyMultipleAppsScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_GATEWAY_DECLINE) == 0) {
                applyGatewayDeclineScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_GATEWAY_ERROR) == 0) {
                applyGatewayErrorScenario();
            } else if (amountToUse.compareTo(DefaultMockConfiguration.AMOUNT_MASTERCARD) == 0) {
                applyMastercardScenario();
            } else {
                copyFrom(defaultInstance);
            }
        }
    }

    /**
     * Restores the payment, gateway and update fields to their starting values. Every preset calls
     * it first, so nothing from an earlier scenario carries into the next. Printer, tipping,
     * delays and update requirement components are left alone here, while resetToDefaults also
     * resets printer and delays.
     */
    void resetPaymentDefaults() {
        paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        paymentAccessorySource = PaymentAccessorySource.ICC;
        paymentDetailsScheme = PaymentDetailsScheme.VISA;
        gatewayBehavior = GatewayBehavior.APPROVE;
        gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        updateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
    }

    void applyPinAskOkScenario() {
        // Every preset replaces the options set with a new one-element EnumSet instead of adding
        // to it, so presets never combine.
        resetPaymentDefaults();
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.PIN_ASK_OK);
    }

    void applyAskSignatureScenario() {
        resetPaymentDefaults();
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.ASK_SIGNATURE);
    }

    void applyDeclineOfflineScenario() {
        resetPaymentDefaults();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.DECLINE_OFFLINE;
    }

    void applyDeclineOnlineScenario() {
        resetPaymentDefaults();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.DECLINE_ONLINE;
    }

    @Override
    public long getDelayLong() {
        return delayLong;
    }

    @Override
    public long getDelayShort() {
        return delayShort;
    }

    @Override
    public GatewayBehavior getGatewayBehavior() {
        return gatewayBehavior;
    }

    /**
     * The getters return the stored references, so a caller that changes a returned EnumSet
     * changes this object's state.
     */
    @Override
    public EnumSet<GatewayOptions> getGatewayOptions() {
        return gatewayOptions;
    }

    @Override
    public PaymentAccessoryBehavior getPaymentAccessoryBehavior() {
        return paymentAccessoryBehavior;
    }

    @Override
    public EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions() {
        return paymentAccessoryOptions;
    }

    @Override
    public PaymentAccessorySource getPaymentAccessorySource() {
        return paymentAccessorySource;
    }

    @Override
    public PaymentDetailsScheme getPaymentDetailsScheme() {
        return paymentDetailsScheme;
    }

    @Override
    public PrinterAccessoryComponentBehaviour getPrinterAccessoryComponentBehaviour() {
        return printerAccessoryComponentBehaviour;
    }

    @Override
    public TippingAccessoryComponentBehaviour getTippingAccessoryComponentBehaviour() {
        return tippingAccessoryComponentBehaviour;
    }

    @Override
    public AccessoryUpdateBehavior getUpdateBehavior() {
        return updateBehavior;
    }

    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return updateRequirementComponents;
    }

    void applyAbortScenario() {
        resetPaymentDefaults();
        paymentAccessoryBehavior = PaymentAccessoryBehavior.ABORT;
    }

    /**
     * Differs from applyAbortScenario only in also setting the options to {PIN_ASK_OK}.
     */
    void applyAbortWithPinScenario() {
        resetPaymentDefaults();
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.PIN_ASK_OK);
        paymentAccessoryBehavior = PaymentAccessoryBehavior.ABORT;
    }

    void applyMultipleAppsScenario() {
        resetPaymentDefaults();
        paymentAccessorySource = PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS;
    }

    void applyGatewayDeclineScenario() {
        resetPaymentDefaults();
        gatewayBehavior = GatewayBehavior.DECLINE;
    }

    void applyGatewayErrorScenario() {
        resetPaymentDefaults();
        gatewayBehavior = GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID;
    }

    /**
     * The only preset that sets gateway options: the card scheme becomes MASTERCARD and the
     * gateway options become {REQUIRE_IDENTIFICATION}.
     */
    void applyMastercardScenario() {
        resetPaymentDefaults();
        paymentDetailsScheme = PaymentDetailsScheme.MASTERCARD;
        gatewayOptions = EnumSet.of(GatewayOptions.REQUIRE_IDENTIFICATION);
    }

    @Override
    public void resetToDefaults() {
        paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        paymentAccessorySource = PaymentAccessorySource.ICC;
        gatewayBehavior = GatewayBehavior.APPROVE;
        gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        updateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
        printerAccessoryComponentBehaviour = PrinterAccessoryComponentBehaviour.NORMAL;
        paymentDetailsScheme = PaymentDetailsScheme.VISA;

        delayShort = 500L;
        delayLong = 700L;
    }

    @Override
    public void setDelayLong(long delayLong) {
        this.delayLong = delayLong;
    }

    @Override
    public void setDelayShort(long delayShort) {
        this.delayShort = delayShort;
    }

    @Override
    public void setGatewayBehavior(GatewayBehavior behavior) {
        gatewayBehavior = behavior;
    }

    @Override
    public void setGatewayOptions(EnumSet<GatewayOptions> options) {
        // A null set is replaced by {NONE}, so this setter never leaves the field null. A non-null
        // set is stored as given, so later changes the caller makes to it show up here.
        if (options == null) {
            gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        } else {
            gatewayOptions = options;
        }
    }

    @Override
    public void setPaymentAccessoryBehavior(PaymentAccessoryBehavior behavior) {
        // Any amount scenario overwrites this value, because each preset calls
        // resetPaymentDefaults first.
        this.paymentAccessoryBehavior = behavior;
    }

    @Override
    public void setPaymentAccessoryOptions(EnumSet<PaymentAccessoryOptions> options) {
        // Null becomes {NONE}, as in setGatewayOptions; the single-value setters store null
        // unchanged.
        if (options == null) {
            this.paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        } else {
            this.paymentAccessoryOptions = options;
        }
    }

    @Override
    public void setPaymentAccessorySource(PaymentAccessorySource pas) {
        this.paymentAccessorySource = pas;
    }

    @Override
    public void setPaymentDetailsScheme(PaymentDetailsScheme paymentDetailsScheme) {
        this.paymentDetailsScheme = paymentDetailsScheme;
    }

    @Override
    public void setPrinterAccessoryComponentBehaviour(PrinterAccessoryComponentBehaviour behavior) {
        this.printerAccessoryComponentBehaviour = behavior;
    }

    @Override
    public void setTippingAccessoryComponentBehaviour(TippingAccessoryComponentBehaviour behavior) {
        this.tippingAccessoryComponentBehaviour = behavior;
    }

    @Override
    public void setUpdateBehavior(AccessoryUpdateBehavior updateBehavior) {
        // A value set here lasts only until the next amount scenario or copyFrom, both of which
        // overwrite updateBehavior.
        this.updateBehavior = updateBehavior;
    }

    @Override
    public void setUpdateRequirementComponents(EnumSet<AccessoryUpdateRequirementComponent> updateRequirementComponents) {
        this.updateRequirementComponents = updateRequirementComponents;
    }

    @Override
    public String toString() {
        // Leaves out the printer and tipping behaviours.
        return "DefaultMockConfiguration{" +
                "mPaymentAccessoryBehavior=" + paymentAccessoryBehavior +
                ", mPaymentAccessoryOptions=" + paymentAccessoryOptions +
                ", mPaymentAccessorySource=" + paymentAccessorySource +
                ", mGatewayBehavior=" + gatewayBehavior +
                ", mGatewayOptions=" + gatewayOptions +
                ", mAccessoryUpdateBehavior=" + updateBehavior +
                ", mPaymentDetailsScheme=" + paymentDetailsScheme +
                ", delayShort=" + delayShort +
                ", delayLong=" + delayLong +
                ", mUpdateRequirementComponents=" + updateRequirementComponents +
                '}';
    }
}
