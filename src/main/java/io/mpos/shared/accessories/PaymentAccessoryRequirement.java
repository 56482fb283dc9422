package io.mpos.shared.accessories;

/**
 * Handling that a payment accessory needs from the SDK.
 */
public enum PaymentAccessoryRequirement {
    NONE,
    AMOUNT_CONFIRMATION,
    AUTHENTICATE_BEFORE_UPDATE,
    CONTACTLESS_ONLY_WORKAROUND,
    MANUAL_NFC_ACTIVATION
}
