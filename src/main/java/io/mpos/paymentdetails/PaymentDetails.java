package io.mpos.paymentdetails;

/**
 * How a transaction was paid: scheme, source and customer verification.
 */
public interface PaymentDetails {

    PaymentDetailsScheme getScheme();

    PaymentDetailsSource getSource();

    PaymentDetailsCustomerVerification getCustomerVerification();

    /**
     * Takes over what {@code other} knows.
     */
    void mergeWithPaymentDetails(PaymentDetails other);
}
