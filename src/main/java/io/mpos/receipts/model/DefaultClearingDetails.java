/*
 * Mutable holder for a transaction's clearing details: each of the eight fields has a setter and
 * the getter required by ClearingDetails, and copyFrom fills them all at once from another
 * ClearingDetails. No value is validated, and a field never set reads back as null.
 */
package io.mpos.receipts.model;

import io.mpos.transactions.receipts.ClearingDetails;

import java.util.Date;

public class DefaultClearingDetails implements ClearingDetails {
    /**
     * Fields are package-private, so classes in io.mpos.receipts.model can read or write them
     * without going through the setters.
     */
    String institute;
    String transactionIdentifier;
    String originalTransactionIdentifier;
    Date completed;
    String authorizationCode;
    String merchantId;
    String terminalId;
    String statusText;

    /**
     * Overwrites every field, nulls included, so values set earlier are lost; a null argument
     * throws NullPointerException at the first getter call.
     */
    public void copyFrom(ClearingDetails clearingDetails) {
        this.institute = clearingDetails.getInstitute();
        this.transactionIdentifier = clearingDetails.getTransactionIdentifier();
        this.originalTransactionIdentifier = clearingDetails.getOriginalTransactionIdentifier();
        this.completed = clearingDetails.getCompleted();
        this.authorizationCode = clearingDetails.getAuthorizationCode();
        this.merchantId = clearingDetails.getMerchantId();
        this.terminalId = clearingDetails.getTerminalId();
        this.statusText = clearingDetails.getStatusText();
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    @Override
    public String getAuthorizationCode() {
        return this.authorizationCode;
    }

    @Override
    public Date getCompleted() {
        return this.completed;
    }

    @Override
    public String getInstitute() {
        return this.institute;
    }

    @Override
    public String getMerchantId() {
        return this.merchantId;
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return this.originalTransactionIdentifier;
    }

    @Override
    public String getStatusText() {
        return this.statusText;
    }

    @Override
    public String getTerminalId() {
        return this.terminalId;
    }

    @Override
    public String getTransactionIdentifier() {
        return this.transactionIdentifier;
    }

}
