package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * The card of a transaction: scheme and source (enum names), customer verification and masked account.
 */
public class BackendPaymentDetailsDTO {
    private String scheme;
    private String source;
    private String customerVerification;
    private String maskedAccount;

    public String getScheme() {
        return scheme;
    }

    public String getSource() {
        return source;
    }

    public String getCustomerVerification() {
        return customerVerification;
    }

    public String getMaskedAccount() {
        return maskedAccount;
    }
}
