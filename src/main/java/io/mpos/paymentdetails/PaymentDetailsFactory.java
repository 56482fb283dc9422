/*
 * Builds a payment details object for a given card scheme.
 */
package io.mpos.paymentdetails;

/**
 * Creates payment details.
 */
public interface PaymentDetailsFactory {

    PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme);
}
