/*
 * Builds DefaultTransactionTemplate instances for the TransactionTemplateFactory interface. Each
 * method maps its arguments onto the six-argument constructor and fills the rest with null or with
 * values from a referenced transaction. That constructor validates the custom identifier, so any
 * of these methods can throw MposRuntimeException when the identifier fails the pattern.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionTemplateFactory;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

@Deprecated
public class DefaultTransactionTemplateFactory implements TransactionTemplateFactory {
    /**
     * The referenced identifier comes first here but last in the constructor, so the arguments are
     * reordered.
     */
    @Override
    public TransactionTemplate createTemplate(String referencedTransactionIdentifier, BigDecimal amount, Currency currency, TransactionType transactionType, String subject, String customIdentifier) {
        return new DefaultTransactionTemplate(amount, currency, transactionType, subject, customIdentifier, referencedTransactionIdentifier);
    }

    /**
     * Amount, currency, subject and custom identifier come from the referenced transaction, and
     * its identifier becomes the reference. A referenced custom identifier that fails the template
     * pattern makes this throw.
     */
    @Override
    public TransactionTemplate createTemplateForRefund(Transaction referencedTransaction) {
        return new DefaultTransactionTemplate(referencedTransaction.getAmount(), referencedTransaction.getCurrency(), TransactionType.REFUND, referencedTransaction.getSubject(),
                referencedTransaction.getCustomIdentifier(),
                referencedTransaction.getIdentifier());
    }

    /**
     * Same as the single-argument refund, except that subject and custom identifier come from the
     * caller.
     */
    @Override
    public TransactionTemplate createTemplateForRefund(Transaction referencedTransaction, String subject, String customIdentifier) {
        return new DefaultTransactionTemplate(referencedTransaction.getAmount(), referencedTransaction.getCurrency(), TransactionType.REFUND, subject,
                customIdentifier,
                referencedTransaction.getIdentifier());
    }

    @Override
    public TransactionTemplate createTemplateWithAmount(BigDecimal amount, Currency currency, TransactionType transactionType, String subject, String customIdentifier) {
        // No reference is set; only the given amount, currency, type, subject and custom
        // identifier.
        return new DefaultTransactionTemplate(amount, currency, transactionType, subject, customIdentifier, null);
    }

    /**
     * Amount and currency are left null; only the reference, type, subject and custom identifier
     * are set.
     */
    @Override
    public TransactionTemplate createTemplateWithReference(String referencedTransactionIdentifier, TransactionType transactionType, String subject, String customIdentifier) {
        return new DefaultTransactionTemplate(null, null, transactionType, subject, customIdentifier, referencedTransactionIdentifier);
    }
}
