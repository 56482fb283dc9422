/*
 * Holds the values for creating a transaction: amount, currency, type, subject, identifiers and a
 * details object. It checks the custom identifier on construction and otherwise accepts any value,
 * nulls included. Only the statement descriptor can change afterwards. The class is marked
 * deprecated.
 */
package io.mpos.shared.transactions;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.TransactionTemplateDetails;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class DefaultTransactionTemplate implements TransactionTemplate {

    /**
     * Allows ASCII letters, digits, underscore and hyphen, 0 to 256 characters. It is used with
     * matches(), so the whole string must fit and the empty string passes; for example
     * "order-42_A" passes while "order 42" fails on the space. Field initializers run before the
     * six-argument constructor body, so the pattern is ready even when reached from the
     * one-argument constructor.
     */
    Pattern mCustomIdentifierPattern = Pattern.compile("[a-zA-Z0-9_-]{0,256}");

    BigDecimal mAmount;
    Currency mCurrency;
    TransactionType mType;
    String mSubject;
    String mCustomIdentifier;
    String mReferencedTransactionIdentifier;
    String mStatementDescriptor;
    TransactionTemplateDetails mTransactionTemplateDetails;

    /**
     * Currency, type, subject and both identifiers stay null, so no identifier check runs.
     */
    public DefaultTransactionTemplate(final BigDecimal amount) {
        this(amount, null, null, null, null, null);
    }

    public DefaultTransactionTemplate(final BigDecimal amount, final Currency currency,
                                      final TransactionType type,
                                      final String subject,
                                      final String customIdentifier,
                                      final String referencedTransactionIdentifier) {
        // A null custom identifier skips validation. A non-matching one throws
        // MposRuntimeException with PARAMETER_INVALID before any field is assigned.
        if (customIdentifier != null) {
            Matcher matcher = mCustomIdentifierPattern.matcher(customIdentifier);
            if (!matcher.matches()) {
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "invalid custom identifier. Must be [a-zA-Z0-9]{0,256}");
            }
        }
        mAmount = amount;
        mCurrency = currency;
        mType = type;
        mSubject = subject;
        mCustomIdentifier = customIdentifier;
        mReferencedTransactionIdentifier = referencedTransactionIdentifier;
        mStatementDescriptor = null;
        // Each template gets its own empty details object, with fee and metadata null.
        mTransactionTemplateDetails = new DefaultTransactionTemplateDetails();
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    @Override
    public String getStatementDescriptor() {
        return mStatementDescriptor;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public TransactionTemplateDetails getTransactionTemplateDetails() {
        return mTransactionTemplateDetails;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    @Override
    public void setStatementDescriptor(String statementDescriptor) {
        mStatementDescriptor = statementDescriptor;
    }
}
