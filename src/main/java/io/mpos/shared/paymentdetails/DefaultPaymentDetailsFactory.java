/*
 * Creates empty DefaultPaymentDetails for the given scheme, leaving source and verification at
 * UNKNOWN.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;

/**
 * Creates {@link DefaultPaymentDetails}.
 */
public class DefaultPaymentDetailsFactory implements PaymentDetailsFactory {

    @Override
    public PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme) {
        DefaultPaymentDetails details = new DefaultPaymentDetails();
        // Setting the scheme at creation is the only way this factory seeds the details; merging
        // can later replace it.
        details.setScheme(scheme);
        return details;
    }
}
