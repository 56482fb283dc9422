/*
 * Creates DefaultTransaction objects in the INITIALIZED state from either a TransactionTemplate or
 * TransactionParameters. Both public overloads copy the same seven fields out of their source and
 * delegate to one private method. That method substitutes defaults for a missing identifier,
 * session, amount or currency, stamps the creation time, and attaches payment details and refund
 * details. The payment details factory given to the constructor is used on every call.
 */
package io.mpos.provider.mock.factory;

import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class TransactionFactory {

    /**
     * Supplies the payment details of each transaction. A null factory fails only when
     * createTransaction runs.
     */
    PaymentDetailsFactory paymentDetailsFactory;

    public TransactionFactory(PaymentDetailsFactory paymentDetailsFactory) {
        this.paymentDetailsFactory = paymentDetailsFactory;
    }

    /**
     * Defaults apply only to identifier, session, amount and currency. Type, custom identifier,
     * subject, statement descriptor and referenced identifier are stored as given, null included.
     */
    private DefaultTransaction createTransaction(final String newIdentifier,
                                                 final String sessionIdentifier,
                                                 final TransactionType type,
                                                 final BigDecimal amount,
                                                 final Currency currency,
                                                 final String customIdentifier,
                                                 final String subject,
                                                 final String statementDescriptor,
                                                 final String referencedTransactionIdentifier) {

        // fall back to default values where none are given
        final String used_sessionIdentifier = sessionIdentifier == null ? "d8ccd88b-bd40-4fce-bc1e-981496dfb018" : sessionIdentifier;
        // A null identifier yields a fresh random UUID on each call, so two transactions built
        // without identifiers have different identifiers.
        final String used_identifier = newIdentifier == null ? Helper.createRandomUUID() : newIdentifier;
        final BigDecimal used_amount = amount == null ? new BigDecimal("1.23") : amount;
        // Both null and Currency.UNKNOWN fall back to EUR. For example, a null amount with
        // currency UNKNOWN produces 1.23 EUR.
        final Currency used_currency = currency == null || currency.equals(Currency.UNKNOWN) ? Currency.EUR : currency;

        DefaultTransaction newTransaction = new DefaultTransaction(used_amount, used_currency, type);

        newTransaction.setSessionIdentifier(used_sessionIdentifier);
        newTransaction.setIdentifier(used_identifier);
        newTransaction.setCustomIdentifier(customIdentifier);
        newTransaction.setSubject(subject);
        newTransaction.setCreatedTimestamp(System.currentTimeMillis());
        // Every new transaction starts as INITIALIZED. Callers set any later status themselves, as
        // the transaction provider does with APPROVED.
        newTransaction.setStatus(TransactionStatus.INITIALIZED);
        newTransaction.setStatementDescriptor(statementDescriptor);
        newTransaction.setReferencedTransactionIdentifier(referencedTransactionIdentifier);
        // Payment details always use PaymentDetailsScheme.UNKNOWN, whatever the amount or type.
        newTransaction.setPaymentDetails(paymentDetailsFactory.createPaymentDetails(PaymentDetailsScheme.UNKNOWN));
        // Refund details mark the transaction as refundable, fully or partly, without a card, and
        // start it with an empty, mutable refund list.
        DefaultRefundDetails refundDetails = new DefaultRefundDetails();
        refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));
        refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);
        refundDetails.setRefundTransactions(new ArrayList<>());
        newTransaction.setRefundDetails(refundDetails);
        return newTransaction;
    }
    /**
     * The identifiers come second and third here but first and second in the private method.
     * Forwarding them in that order keeps newIdentifier out of the session field.
     */
    public DefaultTransaction createTransaction(final TransactionTemplate transactionTemplate,
                                                final String newIdentifier,
                                                final String sessionIdentifier) {
        return createTransaction(newIdentifier,
                sessionIdentifier,
                transactionTemplate.getType(),
                transactionTemplate.getAmount(),
                transactionTemplate.getCurrency(),
                transactionTemplate.getCustomIdentifier(),
                transactionTemplate.getSubject(),
                transactionTemplate.getStatementDescriptor(),
                transactionTemplate.getReferencedTransactionIdentifier());
    }

    /**
     * Same mapping as the template overload, but the fields are read from TransactionParameters.
     */
    public DefaultTransaction createTransaction(final TransactionParameters transactionParameters,
                                                final String newIdentifier,
                                                final String sessionIdentifier) {
        return createTransaction(newIdentifier,
                sessionIdentifier,
                transactionParameters.getType(),
                transactionParameters.getAmount(),
                transactionParameters.getCurrency(),
                transactionParameters.getCustomIdentifier(),
                transactionParameters.getSubject(),
                transactionParameters.getStatementDescriptor(),
                transactionParameters.getReferencedTransactionIdentifier());
    }
}
