/*
 * Holds one transaction record as a mutable bean with a getter and setter for each field: scalar
 * values such as amount, currency, identifiers, status and two dates, plus nested DTO objects for
 * clearing, payment, receipt, location and other detail groups. The equals, hashCode and toString
 * methods all use the same 21 of the 23 fields. details and refundDetails take part in none of
 * them, so two records that differ only there compare equal, hash alike and print alike. When
 * Jackson serializes the record, null fields are left out and amount is written by
 * AmountJsonSerializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;

import java.math.BigDecimal;
import java.util.Date;

/**
 * NON_NULL makes Jackson omit any property whose value is null when serializing, so an unset field
 * produces no key at all rather than a null value; an empty string is not null and is still
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendTransactionDTO {
    /**
     * Jackson writes this field through AmountJsonSerializer instead of its default BigDecimal
     * handling, because the annotation is placed on the field itself.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;

    private BackendClearingDetailsDTO clearingDetails;

    /**
     * Date is mutable and the getter and setter pass the same reference through unchanged, so
     * changing that Date object later also changes this DTO's equality and hash; validUntil
     * behaves the same way.
     */
    private Date created;

    private String currency;

    private String customIdentifier;

    /**
     * Not compared in equals, not hashed in hashCode and not printed by toString, so this field
     * has no effect on value equality or on log output.
     */
    private BackendTransactionDetailsDTO details;

    private String groupIdentifier;

    private String identifier;

    private String internalTypeOverride;

    private BackendLocationDetailsDTO locationDetails;

    private String mode;

    private BackendPaymentDetailsDTO paymentDetails;

    private BackendPreviousTransactionDTO previousTransaction;

    private BackendProcessingDetailsDTO processingDetails;

    private BackendReceiptDetailsDTO receiptDetails;

    private String referencedTransactionIdentifier;

    /**
     * Like details, this field is left out of equals, hashCode and toString.
     */
    private BackendRefundDetailsDTO refundDetails;

    private String statementDescriptor;

    private String status;

    private BackendStatusDetailsDTO statusDetails;

    private String subject;

    private String type;

    private Date validUntil;

    /**
     * Returns true only when o is of exactly this class and each of the 21 compared fields is
     * either equal or null on both sides. It stops at the first mismatch. Nested DTO fields are
     * compared through their own equals, so those classes decide the result for their parts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an instance of any subclass never
        // equals a plain BackendTransactionDTO, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        BackendTransactionDTO dto = (BackendTransactionDTO) o;

        // Each check follows the same null-safe pattern: two nulls match, and one null against a
        // value is a mismatch. BigDecimal.equals also compares scale, so an amount of 10.0 and one
        // of 10.00 are unequal here, even though compareTo would treat them as equal.
        if (amount != null ? !amount.equals(dto.amount) : dto.amount != null)
            return false;
        // Date.equals compares the millisecond time value, so two separate Date objects for the
        // same instant match.
        if (created != null ? !created.equals(dto.created) : dto.created != null)
            return false;
        if (currency != null ? !currency.equals(dto.currency) : dto.currency != null)
            return false;
        if (customIdentifier != null ? !customIdentifier.equals(dto.customIdentifier) : dto.customIdentifier != null)
            return false;
        if (groupIdentifier != null ? !groupIdentifier.equals(dto.groupIdentifier) : dto.groupIdentifier != null)
            return false;
        if (identifier != null ? !identifier.equals(dto.identifier) : dto.identifier != null)
            return false;
        if (locationDetails != null ? !locationDetails.equals(dto.locationDetails) : dto.locationDetails != null)
            return false;
        if (mode != null ? !mode.equals(dto.mode) : dto.mode != null)
            return false;
        if (paymentDetails != null ? !paymentDetails.equals(dto.paymentDetails) : dto.paymentDetails != null)
            return false;
        if (processingDetails != null ? !processingDetails.equals(dto.processingDetails) : dto.processingDetails != null)
            return false;
        if (clearingDetails != null ? !clearingDetails.equals(dto.clearingDetails) : dto.clearingDetails != null)
            return false;
        if (receiptDetails != null ? !receiptDetails.equals(dto.receiptDetails) : dto.receiptDetails != null)
            return false;
        if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(dto.referencedTransactionIdentifier) : dto.referencedTransactionIdentifier != null)
            return false;
        if (status != null ? !status.equals(dto.status) : dto.status != null)
            return false;
        if (statusDetails != null ? !statusDetails.equals(dto.statusDetails) : dto.statusDetails != null)
            return false;
        if (subject != null ? !subject.equals(dto.subject) : dto.subject != null)
            return false;
        if (statementDescriptor != null ? !statementDescriptor.equals(dto.statementDescriptor) : dto.statementDescriptor != null)
            return false;
        if (type != null ? !type.equals(dto.type) : dto.type != null)
            return false;
        if (internalTypeOverride != null ? !internalTypeOverride.equals(dto.internalTypeOverride) : dto.internalTypeOverride != null)
            return false;
        if (validUntil != null ? !validUntil.equals(dto.validUntil) : dto.validUntil != null)
            return false;
        if (previousTransaction != null ? !previousTransaction.equals(dto.previousTransaction) : dto.previousTransaction != null)
            return false;

        // Reached only after all 21 field checks have passed.
        return true;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BackendClearingDetailsDTO getClearingDetails() {
        return clearingDetails;
    }

    public Date getCreated() {
        return created;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public BackendTransactionDetailsDTO getDetails() {
        return details;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getInternalTypeOverride() {
        return internalTypeOverride;
    }

    public BackendLocationDetailsDTO getLocationDetails() {
        return locationDetails;
    }

    public String getMode() {
        return mode;
    }

    public BackendPaymentDetailsDTO getPaymentDetails() {
        return paymentDetails;
    }

    public BackendPreviousTransactionDTO getPreviousTransaction() {
        return previousTransaction;
    }

    public BackendProcessingDetailsDTO getProcessingDetails() {
        return processingDetails;
    }

    public BackendReceiptDetailsDTO getReceiptDetails() {
        return receiptDetails;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public BackendRefundDetailsDTO getRefundDetails() {
        return refundDetails;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public String getStatus() {
        return status;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * Folds in the same 21 fields that equals compares, so equal objects get equal hashes as long
     * as the nested DTOs keep their own equals and hashCode consistent. Each step multiplies the
     * running value by 31 and adds the next field's hash, or 0 for null; int overflow simply
     * wraps. The field order differs from equals, which does not matter, but reordering or adding
     * a field here changes every hash value produced. With every field null, the result is 0.
     */
    @Override
    public int hashCode() {
        // Seeds the hash with amount. BigDecimal.hashCode includes the scale, which matches the
        // scale-sensitive equals, so 10.0 and 10.00 also hash differently.
        int result = amount != null ? amount.hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (internalTypeOverride != null ? internalTypeOverride.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (validUntil != null ? validUntil.hashCode() : 0);
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + (groupIdentifier != null ? groupIdentifier.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (processingDetails != null ? processingDetails.hashCode() : 0);
        result = 31 * result + (receiptDetails != null ? receiptDetails.hashCode() : 0);
        result = 31 * result + (locationDetails != null ? locationDetails.hashCode() : 0);
        result = 31 * result + (paymentDetails != null ? paymentDetails.hashCode() : 0);
        result = 31 * result + (clearingDetails != null ? clearingDetails.hashCode() : 0);
        result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
        result = 31 * result + (previousTransaction != null ? previousTransaction.hashCode() : 0);
        return result;
    }

    /**
     * Every setter stores its argument as given, with no validation. Passing null clears the
     * field, which then drops out of the serialized output.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setClearingDetails(BackendClearingDetailsDTO clearingDetails) {
        this.clearingDetails = clearingDetails;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setDetails(BackendTransactionDetailsDTO details) {
        this.details = details;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInternalTypeOverride(String internalTypeOverride) {
        this.internalTypeOverride = internalTypeOverride;
    }

    public void setLocationDetails(BackendLocationDetailsDTO locationDetails) {
        this.locationDetails = locationDetails;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPaymentDetails(BackendPaymentDetailsDTO paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setPreviousTransaction(BackendPreviousTransactionDTO previousTransaction) {
        this.previousTransaction = previousTransaction;
    }

    public void setProcessingDetails(BackendProcessingDetailsDTO processingDetails) {
        this.processingDetails = processingDetails;
    }

    public void setReceiptDetails(BackendReceiptDetailsDTO receiptDetails) {
        this.receiptDetails = receiptDetails;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setRefundDetails(BackendRefundDetailsDTO refundDetails) {
        this.refundDetails = refundDetails;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDetails(BackendStatusDetailsDTO statusDetails) {
        this.statusDetails = statusDetails;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * Prints the same 21 fields in the same order as hashCode, with details and refundDetails
     * absent. String fields are wrapped in single quotes, so a null string shows as 'null' inside
     * the quotes and looks the same as the literal text null. Nested DTOs print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "BackendTransactionDTO{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                ", type='" + type + '\'' +
                ", internalTypeOverride='" + internalTypeOverride + '\'' +
                ", mode='" + mode + '\'' +
                ", status='" + status + '\'' +
                ", created=" + created +
                ", validUntil=" + validUntil +
                ", identifier='" + identifier + '\'' +
                ", groupIdentifier='" + groupIdentifier + '\'' +
                ", customIdentifier='" + customIdentifier + '\'' +
                ", subject='" + subject + '\'' +
                ", statementDescriptor='" + statementDescriptor + '\'' +
                ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
                ", processingDetails=" + processingDetails +
                ", receiptDetails=" + receiptDetails +
                ", locationDetails=" + locationDetails +
                ", paymentDetails=" + paymentDetails +
                ", clearingDetails=" + clearingDetails +
                ", statusDetails=" + statusDetails +
                ", previousTransaction=" + previousTransaction +
                '}';
    }
}
