/*
 * Holds one set of processing settings: availability, fallback availability, PIN try limit and
 * cardholder verification method. Defaults are ALLOWED, ALLOWED, 0 and DEFAULT.
 * ProcessingOptionsContainer stores instances per source and per scheme/source pair and reads
 * availability and CVM from them.
 */
package io.mpos.processing.options;

public final class ProcessingOptions {
    public enum Availability {
        ALLOWED,
        BLOCKED
    }

    public enum CardholderVerificationMethod {
        NONE,
        SIGNATURE,
        PIN,
        /**
         * DEFAULT is what ProcessingOptionsContainer.usesDefaultCvm treats as using the default
         * CVM; any other value counts as non-default.
         */
        DEFAULT
    }

    /**
     * The container collects these values in an EnumSet, so each behavior is either present or
     * absent.
     */
    public enum NfcBehavior {
        NFC_ENABLE_REQUIRES_INTERACTION,

        NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD
    };

    /**
     * An options object that was never configured therefore allows everything and uses the default
     * CVM.
     */
    protected Availability defaultAvailability = Availability.ALLOWED;
    protected Availability fallbackAvailability = Availability.ALLOWED;
    /**
     * Remains 0 until setPinTryLimit is called.
     */
    protected int pinTryLimit = 0;
    protected CardholderVerificationMethod defaultCvm = CardholderVerificationMethod.DEFAULT;

    public Availability getDefaultAvailability() {
        return defaultAvailability;
    }

    public void setPinTryLimit(int pinTryLimit) {
        this.pinTryLimit = pinTryLimit;
    }

    public void setDefaultCvm(CardholderVerificationMethod cvm) {
        this.defaultCvm = cvm;
    }

    public void setDefaultAvailability(Availability defaultAvailability) {
        this.defaultAvailability = defaultAvailability;
    }

    public CardholderVerificationMethod getDefaultCvm() {
        return defaultCvm;
    }

    public void setFallbackAvailability(Availability fallbackAvailability) {
        this.fallbackAvailability = fallbackAvailability;
    }
}
