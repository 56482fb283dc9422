package io.mpos.transactions;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;

/**
 *  Represents a transaction.
 */
public interface Transaction {
    /** Unique identifier (primary key) of this entity in the mPOS eco system */
    String getIdentifier();

    /** Represents the type of the transaction
     * 
     * @see TransactionType
     * 
     * @return type Type of the transaction
     */
    TransactionType getType();

    String getSessionIdentifier();
    /**
     * Amount is in units of getCurrency(). Currency.formatAmountWithSymbol renders it with that
     * currency's fraction digits.
     */
    BigDecimal getAmount();
    Currency getCurrency();
    String getSubject();

    /**Summary information required to display this transaction's status to the users.
     * @see Transaction#getDetails()*/
    TransactionState getState();

    /** The status of the transaction. */
    TransactionStatus getStatus();

    /**
     * Finer reason for getStatus. TransactionStatusDetailsCodes groups each code under one status.
     */
    TransactionStatusDetails getStatusDetails();

    /** Unix timestamp in milliseconds; Representing the creation/opening of the transaction in the mPOS eco system */
    long getCreatedTimestamp();

    /**
     * Statement identifier, this is reflected on the cardholder's receipt.
     */
    public String getStatementDescriptor();
    
    /**
     * Together with subject and location, this is one of the few values with a setter on this
     * interface.
     */
    public String getCustomIdentifier();
    public ProcessingDetails getProcessingDetails();
    
    /**
     * Distinct from getStatusDetails and getProcessingDetails, and it has its own type.
     */
    public TransactionDetails getDetails();
    
    /** The Identifier of the transaction this transaction refers to. This only obtains
     * a value for refund transactions. */
    String getReferencedTransactionIdentifier();

    /** Contains details about the payment. */
    PaymentDetails getPaymentDetails();

    RefundDetails getRefundDetails();

    /** Receipt for merchant
     * @return The receipt intended for creating a merchant copy of the transaction.
     */
    Receipt getMerchantReceipt();

    /** Receipt for customer
     * @return The receipt intended for creating a customer copy of the transaction.
     */
    Receipt getCustomerReceipt();

    ClearingDetails getClearingDetails();

    /** Returns a grouping identifier representing all transactions of the execution.
     *
     *  Can be used e.g. to group a CHARGE transaction
     *  and the corresponding REFUND. */
    public String getGroupIdentifier();


    /** Returns true if this Transaction can be aborted. */
    boolean canBeAborted();

    /** Sets the transaction specific Subject.
     * See {@link #getSubject()} */
    void setSubject(String subject);

    /** Sets the transaction specific Custom Identifier.
     * See {@link #getCustomIdentifier()} */
    void setCustomIdentifier(String customIdentifier);

    /** {@link #getLocationInformation()} */
    void setLocationInformation(double latitude, double longitude, double accuracy);

    /** {@link #getLocationInformation()} */
    @Deprecated
    void setLocationInformation(LocationInformation locationInformation);

    /** Gets information about the location at the time of transaction start.
     *  May be null if no location information was set. */
    public LocationInformation getLocationInformation();

    /**
     * Read together with getStatus and getStatusDetails when the transaction did not succeed.
     */
    MposError getError();
}
