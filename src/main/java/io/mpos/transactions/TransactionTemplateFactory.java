/*
 * Creates deprecated transaction templates in several ways: from every field, from an existing
 * transaction as a refund, or from an amount or a reference alone.
 */
package io.mpos.transactions;

import java.math.BigDecimal;

public interface TransactionTemplateFactory {
    TransactionTemplate createTemplate(String referencedTransactionIdentifier, BigDecimal amount, Currency currency, TransactionType transactionType, String subject, String customIdentifier);

    /**
     * Builds a refund template from a Transaction; the overload below also sets subject and custom
     * identifier.
     */
    TransactionTemplate createTemplateForRefund(Transaction transaction);

    TransactionTemplate createTemplateForRefund(Transaction transaction, String subject, String customIdentifier);

    /**
     * Amount-only form without a referenced transaction; the reference-only form below takes no
     * amount or currency.
     */
    TransactionTemplate createTemplateWithAmount(BigDecimal amount, Currency currency, TransactionType transactionType, String subject, String customIdentifier);

    TransactionTemplate createTemplateWithReference(String referencedTransactionIdentifier, TransactionType transactionType, String subject, String customIdentifier);
}
