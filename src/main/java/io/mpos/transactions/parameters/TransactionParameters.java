/*
 * Describes a charge or a refund. Builder fills one private instance field by field, and build
 * checks the required fields for the chosen type before returning a copy. The protected copy
 * constructor lets DefaultTransactionParameters start from built parameters. mAmount is
 * package-private so that subclass's setAmount can change the amount.
 */
package io.mpos.transactions.parameters;

import io.mpos.shared.helper.ParameterValidator;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

/**
 * What a transaction is to do: a charge of an amount, or a refund of an earlier transaction. Made with {@link Builder}.
 */
public class TransactionParameters {

    /**
     * Starts with {@link #charge} or {@link #refund}; {@link #build} checks that a charge has an
     * amount and a currency and that a refund names the transaction it refunds.
     */
    public static class Builder {

        /**
         * The builder changes this one instance, and build copies it. Setters called after build
         * therefore leave earlier results alone, and build may be called more than once.
         */
        private final TransactionParameters mParameters = new TransactionParameters();

        public Builder charge(BigDecimal amount, Currency currency) {
            // Whichever of charge and refund is called last decides the type. Fields set by the
            // other call stay, so refund after charge keeps the charge's amount and currency.
            mParameters.mType = TransactionType.CHARGE;
            return amountAndCurrency(amount, currency);
        }

        public Builder refund(String referencedTransactionIdentifier) {
            // Amount and currency are left as they are; without amountAndCurrency they stay null,
            // which build accepts for a refund.
            mParameters.mType = TransactionType.REFUND;
            mParameters.mReferencedTransactionIdentifier = referencedTransactionIdentifier;
            return this;
        }

        /**
         * For a refund: the part of the amount to refund.
         */
        public Builder amountAndCurrency(BigDecimal amount, Currency currency) {
            // There is no check on the value here, so a null, zero or negative amount is stored as
            // given. Only build's null check for a non-refund applies.
            mParameters.mAmount = amount;
            mParameters.mCurrency = currency;
            return this;
        }

        public Builder subject(String subject) {
            mParameters.mSubject = subject;
            return this;
        }

        public Builder customIdentifier(String customIdentifier) {
            mParameters.mCustomIdentifier = customIdentifier;
            return this;
        }

        public Builder statementDescriptor(String statementDescriptor) {
            mParameters.mStatementDescriptor = statementDescriptor;
            return this;
        }

        public Builder applicationFee(BigDecimal applicationFee) {
            mParameters.mApplicationFee = applicationFee;
            return this;
        }

        public Builder metadata(Map<String, String> metadata) {
            mParameters.mMetadata = metadata;
            return this;
        }

        /**
         * @throws IllegalArgumentException when neither charge nor refund was chosen, a charge lacks
         *         amount or currency, or a refund lacks the referenced transaction identifier
         */
        public TransactionParameters build() {
            // The type is checked first because the branch below depends on it.
            ParameterValidator.checkNull(Arrays.asList((Object) mParameters.mType), Arrays.asList("type"));
            if (mParameters.mType == TransactionType.REFUND) {
                // An empty identifier fails as well as a null one, while a charge's amount and
                // currency below are checked only for null.
                ParameterValidator.checkNullOrEmpty(Arrays.asList(mParameters.mReferencedTransactionIdentifier), Arrays.asList("referencedTransactionIdentifier"));
            } else {
                // Every type other than REFUND is checked here, though this builder can only set
                // CHARGE and REFUND.
                ParameterValidator.checkNull(Arrays.asList((Object) mParameters.mAmount, mParameters.mCurrency), Arrays.asList("amount", "currency"));
            }
            // The copy separates the result from the builder, but the metadata map is still shared
            // by reference.
            return new TransactionParameters(mParameters);
        }
    }

    private TransactionType mType;
    /**
     * Package-private so that DefaultTransactionParameters.setAmount can assign it.
     */
    BigDecimal mAmount;
    private Currency mCurrency;
    private String mSubject;
    private String mCustomIdentifier;
    private String mStatementDescriptor;
    private String mReferencedTransactionIdentifier;
    private BigDecimal mApplicationFee;
    private Map<String, String> mMetadata;

    /**
     * Private so that only Builder creates an empty instance, which it fills before copying.
     */
    private TransactionParameters() {
    }

    /**
     * The copy is shallow: metadata is the same map object, while the BigDecimal and String fields
     * are immutable.
     */
    protected TransactionParameters(TransactionParameters other) {
        mType = other.mType;
        mAmount = other.mAmount;
        mCurrency = other.mCurrency;
        mSubject = other.mSubject;
        mCustomIdentifier = other.mCustomIdentifier;
        mStatementDescriptor = other.mStatementDescriptor;
        mReferencedTransactionIdentifier = other.mReferencedTransactionIdentifier;
        mApplicationFee = other.mApplicationFee;
        mMetadata = other.mMetadata;
    }

    public TransactionType getType() {
        return mType;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    public String getStatementDescriptor() {
        return mStatementDescriptor;
    }

    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    public BigDecimal getApplicationFee() {
        return mApplicationFee;
    }

    public Map<String, String> getMetadata() {
        return mMetadata;
    }
}
