package io.mpos.receipts.model;

/**
 * Deprecated interface for legacy EMV receipt data fields.
 */
@Deprecated
public interface LegacyEmvDetails {
    /**
     * Returns a String with the EMV Application ID.
     *
     * @return   a String with the EMV Application ID, or null if not available
     */
    String getApplicationId();

    /**
     * Returns a String with the EMV Application Label.
     *
     * @return   a String with the EMV Application Label, or null if not available
     */
    String getApplicationLabel();

    /**
     * Returns a String with the EMV AuthorizationCode.
     *
     * @return   a String with the EMV AuthorizationCode, or null if not available
     */
    String getAuthorizationCode();

    /**
     * Returns a String with the EMV Terminal Verification Result.
     *
     * @return   a String with the EMV Terminal Verification Result, or null if not available
     */
    String getTerminalVerificationResult();

    /**
     * Returns a String with the EMV Transaction Status Information.
     *
     * @return   a String with the EMV Transaction Status Information, or null if not available
     */
    String getTransactionStatusInformation();

    /**
     * Sets the EMV Application ID
     */
    void setApplicationId(String applicationId);
    /**
     * Sets the EMV Application Label
     */
    void setApplicationLabel(String applicationLabel);
    /**
     * Sets the EMV AuthorizationCode
     */
    void setAuthorizationCode(String authorizationCode);
    /**
     * Sets the EMV Terminal Verification Result
     */
    void setTerminalVerificationResult(String terminalVerificationResult);
    /**
     * Sets the EMV Transaction Status Information
     */
    void setTransactionStatusInformation(String transactionStatusInformation);
}
