package io.mpos.accessories.payment;

/**
 * What a payment accessory can do.
 */
public enum PaymentAccessoryFeatures {
    NONE,
    DISPLAY,
    KEYPAD,
    MAGNETIC_STRIPE,
    ICC,
    NFC,
    EMV_KERNEL,
    OFFLINE_PIN,
    PIN_ENCRYPTION,
    SRED_ENCRYPTION,
    ONLINE_TRANSACTIONS,
    REFUND
}
