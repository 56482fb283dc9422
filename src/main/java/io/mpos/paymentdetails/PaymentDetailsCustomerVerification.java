package io.mpos.paymentdetails;

/**
 * How the customer was verified.
 */
public enum PaymentDetailsCustomerVerification {
    UNKNOWN,
    NONE,
    SIGNATURE,
    PIN,
    PIN_AND_SIGNATURE,
    CUSTOMER_DEVICE
}
