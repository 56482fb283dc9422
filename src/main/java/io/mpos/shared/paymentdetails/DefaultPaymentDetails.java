/*
 * Holds how a transaction was paid: scheme, source and customer verification, plus a map of
 * source-specific data. PaymentDetailsIccWrapper and PaymentDetailsMagstripeWrapper read and write
 * that map under string keys. mergeWithPaymentDetails combines details gathered at different steps
 * into one object.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import java.util.HashMap;
import java.util.Map;

/**
 * How a transaction was paid. Details that depend on the source (ICC, magstripe) are kept in a data map that the wrappers such as {@link PaymentDetailsIccWrapper} read and write.
 */
public class DefaultPaymentDetails implements PaymentDetails {

    /**
     * Each of the three fields starts as UNKNOWN rather than null, which lets merging tell a known
     * value apart.
     */
    private PaymentDetailsScheme mScheme = PaymentDetailsScheme.UNKNOWN;
    private PaymentDetailsSource mSource = PaymentDetailsSource.UNKNOWN;
    private PaymentDetailsCustomerVerification mCustomerVerification = PaymentDetailsCustomerVerification.UNKNOWN;
    /**
     * The map is package-private so the wrappers in this package can reach it. Keys such as
     * "icc.information" or "magstripe.information" keep ICC and magstripe entries apart.
     */
    final Map<String, Object> mData = new HashMap<>();

    @Override
    public PaymentDetailsScheme getScheme() {
        return mScheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        mScheme = scheme;
    }

    @Override
    public PaymentDetailsSource getSource() {
        return mSource;
    }

    public void setSource(PaymentDetailsSource source) {
        mSource = source;
    }

    @Override
    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return mCustomerVerification;
    }

    public void setCustomerVerification(PaymentDetailsCustomerVerification customerVerification) {
        mCustomerVerification = customerVerification;
    }

    /**
     * Known values of {@code other} (not UNKNOWN) replace ours; its data entries are added.
     */
    @Override
    public void mergeWithPaymentDetails(PaymentDetails other) {
        // For example, if we hold VISA and other holds UNKNOWN, we keep VISA. If other holds
        // MAESTRO, it replaces ours. A null or UNKNOWN value never overwrites a known one.
        if (other.getScheme() != null && other.getScheme() != PaymentDetailsScheme.UNKNOWN) mScheme = other.getScheme();
        if (other.getSource() != null && other.getSource() != PaymentDetailsSource.UNKNOWN) mSource = other.getSource();
        if (other.getCustomerVerification() != null && other.getCustomerVerification() != PaymentDetailsCustomerVerification.UNKNOWN) {
            mCustomerVerification = other.getCustomerVerification();
        }
        // Data entries are merged only from DefaultPaymentDetails. putAll overwrites our entries
        // that have the same key, and it shares the stored values rather than copying them.
        if (other instanceof DefaultPaymentDetails) {
            mData.putAll(((DefaultPaymentDetails) other).mData);
        }
    }

    @Override
    public String toString() {
        // The data map is left out of the text, so logging this prints no card data.
        return "DefaultPaymentDetails{scheme=" + mScheme + ", source=" + mSource + ", customerVerification=" + mCustomerVerification + "}";
    }
}
