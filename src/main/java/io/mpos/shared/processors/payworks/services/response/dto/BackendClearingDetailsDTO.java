/*
 * Holds the acquirer clearing section of a transaction. DTOConversionHelper copies every field
 * one-for-one into DefaultClearingDetails, and any field absent from the JSON stays null.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Date;

/**
 * Clearing of a transaction at the acquirer.
 */
public class BackendClearingDetailsDTO {
    private String authorizationCode;
    /**
     * Kept as a Date and passed to setCompleted unchanged, unlike the transaction's created date,
     * which is turned into milliseconds.
     */
    private Date completed;
    private String institute;
    private String merchantId;
    private String originalTransactionIdentifier;
    private String statusText;
    private String terminalId;
    private String transactionIdentifier;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Date getCompleted() {
        return completed;
    }

    public String getInstitute() {
        return institute;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }
}
