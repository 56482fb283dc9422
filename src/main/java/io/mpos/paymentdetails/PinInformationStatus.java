package io.mpos.paymentdetails;

/**
 * Progress of a PIN entry.
 */
public enum PinInformationStatus {
    STARTED,
    UPDATED,
    INCORRECT,
    LAST_TRY,
    COMPLETED
}
