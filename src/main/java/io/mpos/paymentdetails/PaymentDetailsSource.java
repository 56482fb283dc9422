package io.mpos.paymentdetails;

/**
 * Where the card data was read from.
 */
public enum PaymentDetailsSource {
    UNKNOWN,
    MAGNETIC_STRIPE,
    MAGNETIC_STRIPE_FALLBACK,
    ICC,
    NFC_ICC,
    NFC_MAGSTRIPE
}
