/*
 * Enumerates the card schemes that payment details can carry, plus an UNKNOWN value.
 */
package io.mpos.paymentdetails;

/**
 * Card schemes.
 */
public enum PaymentDetailsScheme {
    UNKNOWN,
    VISA,
    VISA_ELECTRON,
    MASTERCARD,
    MAESTRO,
    AMERICAN_EXPRESS,
    DINERS,
    DISCOVER,
    JCB,
    UNION_PAY
}
