package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;

/**
 * Reads and writes the magnetic stripe data of payment details.
 */
public class PaymentDetailsMagstripeWrapper {

    private static final String MAGSTRIPE_INFORMATION = "magstripe.information";

    private final DefaultPaymentDetails mDetails;

    public PaymentDetailsMagstripeWrapper(PaymentDetails details) {
        mDetails = (DefaultPaymentDetails) details;
    }

    public MagstripeInformation getMagstripeInformation() {
        return (MagstripeInformation) mDetails.mData.get(MAGSTRIPE_INFORMATION);
    }

    public void setMagstripeInformation(MagstripeInformation magstripeInformation) {
        mDetails.mData.put(MAGSTRIPE_INFORMATION, magstripeInformation);
    }

    /** The name of the card's scheme, e.g. VISA, as the label of the application. */
    public String getSchemeName() {
        return mDetails.getScheme().name();
    }
}
