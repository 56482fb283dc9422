/*
 * Holds nine transaction fields: amount, currency, type, mode, custom and referenced identifiers,
 * subject, statement descriptor and a nested details object, in a mutable bean with a getter and
 * setter for each. It is a smaller shape than BackendTransactionDTO, and unlike that class its
 * equals, hashCode and toString all include details, so each of the nine fields affects equality
 * and output. When Jackson serializes it, null fields are left out and amount is written through
 * AmountJsonSerializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;

import java.math.BigDecimal;

/**
 * Null properties are skipped when Jackson serializes, so only the fields that were set appear in
 * the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendTransactionRegistrationDTO {

    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;

    private String currency;

    private String customIdentifier;

    private BackendTransactionDetailsDTO details;

    private String mode;

    private String referencedTransactionIdentifier;

    private String statementDescriptor;

    private String subject;

    private String type;

    /**
     * Requires exactly this class, then compares each field null-safely and returns false at the
     * first difference. As in BackendTransactionDTO, BigDecimal.equals counts scale, so 5.0 and
     * 5.00 are different amounts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendTransactionRegistrationDTO dto = (BackendTransactionRegistrationDTO) o;

        if (amount != null ? !amount.equals(dto.amount) : dto.amount != null) return false;
        if (currency != null ? !currency.equals(dto.currency) : dto.currency != null) return false;
        if (type != null ? !type.equals(dto.type) : dto.type != null) return false;
        if (mode != null ? !mode.equals(dto.mode) : dto.mode != null) return false;
        if (customIdentifier != null ? !customIdentifier.equals(dto.customIdentifier) : dto.customIdentifier != null) return false;
        if (subject != null ? !subject.equals(dto.subject) : dto.subject != null) return false;
        if (statementDescriptor != null ? !statementDescriptor.equals(dto.statementDescriptor) : dto.statementDescriptor != null)
            return false;
        if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(dto.referencedTransactionIdentifier) : dto.referencedTransactionIdentifier != null)
            return false;
        // The last field is folded into the return value. The inner expression is true when the
        // two details differ, so negating it returns true only when both are null or both are
        // equal.
        return !(details != null ? !details.equals(dto.details) : dto.details != null);

    }

    public BigDecimal getAmount() {
        return amount;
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

    public String getMode() {
        return mode;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    /**
     * Hashes the same nine fields as equals, in the same order, using result = 31 * result +
     * fieldHash with 0 for null. For example, if only type were set, amount and currency add 0,
     * and type is then multiplied by 31 for each of the six later fields, giving type.hashCode()
     * times 31 to the sixth power, wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = amount != null ? amount.hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        return result;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints all nine fields. String fields are single-quoted, so a null string shows as 'null'
     * inside the quotes, and details prints through its own toString.
     */
    @Override
    public String toString() {
        return "BackendTransactionRegistrationDTO{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                ", type='" + type + '\'' +
                ", mode='" + mode + '\'' +
                ", customIdentifier='" + customIdentifier + '\'' +
                ", subject='" + subject + '\'' +
                ", statementDescriptor='" + statementDescriptor + '\'' +
                ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
                ", details=" + details +
                '}';
    }
}
