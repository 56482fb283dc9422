package io.mpos.transactions;

/**
 * Detailed reason for the status of a transaction.
 */
public interface TransactionStatusDetails {

    TransactionStatusDetailsCodes getCode();

    /**
     * Explanation for the developer, may be null.
     */
    String getDeveloperDescription();
}
