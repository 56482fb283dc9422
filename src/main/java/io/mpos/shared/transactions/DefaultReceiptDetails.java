/*
 * Mutable holder for five EMV receipt strings: application id, application label, authorization
 * code, terminal verification result and transaction status information. It can be filled all at
 * once through the constructor, field by field through the setters, or selectively by merging
 * another LegacyEmvDetails. toString prints all five values.
 */
package io.mpos.shared.transactions;

import io.mpos.receipts.model.LegacyEmvDetails;

public class DefaultReceiptDetails implements LegacyEmvDetails {

    private String mApplicationId;
    private String mApplicationLabel;
    private String mAuthorizationCode;
    private String mTerminalVerificationResult;
    private String mTransactionStatusInformation;

    /**
     * Every field starts null, so a later merge can fill any of them.
     */
    public DefaultReceiptDetails() {

    }

    /**
     * Arguments are stored as given, nulls included, in the same order as the fields.
     */
    public DefaultReceiptDetails(String applicationId, String applicationLabel, String authorizationCode, String terminalVerificationResult, String transactionStatusInformation) {
        mApplicationId = applicationId;
        mApplicationLabel = applicationLabel;
        mAuthorizationCode = authorizationCode;
        mTerminalVerificationResult = terminalVerificationResult;
        mTransactionStatusInformation = transactionStatusInformation;
    }

    @Override
    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    @Override
    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public String getTerminalVerificationResult() {
        return mTerminalVerificationResult;
    }

    @Override
    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    /**
     * Each field is overwritten only when the incoming value is non-null, so a partial update
     * keeps the existing values. For example, merging details that have only an authorization code
     * set changes just mAuthorizationCode and leaves the other four as they were. An empty string
     * is not null, so it does overwrite. A null argument throws a NullPointerException.
     */
    public void mergeWithReceiptDetails(LegacyEmvDetails details) {
        if (details.getApplicationId() != null) {
            mApplicationId = details.getApplicationId();
        }
        if (details.getApplicationLabel() != null) {
            mApplicationLabel = details.getApplicationLabel();
        }
        if (details.getTerminalVerificationResult() != null) {
            mTerminalVerificationResult = details.getTerminalVerificationResult();
        }
        if (details.getTransactionStatusInformation() != null) {
            mTransactionStatusInformation = details.getTransactionStatusInformation();
        }
        if (details.getAuthorizationCode() != null) {
            mAuthorizationCode = details.getAuthorizationCode();
        }
    }

    /**
     * Unlike the merge, the setters accept null and so can clear a field.
     */
    @Override
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = applicationLabel;
    }

    @Override
    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    @Override
    public void setTerminalVerificationResult(String terminalVerificationResult) {
        mTerminalVerificationResult = terminalVerificationResult;
    }

    @Override
    public void setTransactionStatusInformation(String transactionStatusInformation) {
        mTransactionStatusInformation = transactionStatusInformation;
    }

    /**
     * Values are printed between quotes, so a null field shows as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "DefaultReceiptDetails{" +
                "mApplicationId='" + mApplicationId + '\'' +
                ", mApplicationLabel='" + mApplicationLabel + '\'' +
                ", mAuthorizationCode='" + mAuthorizationCode + '\'' +
                ", mTerminalVerificationResult='" + mTerminalVerificationResult + '\'' +
                ", mTransactionStatusInformation='" + mTransactionStatusInformation + '\'' +
                '}';
    }
}
