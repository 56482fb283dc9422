package io.mpos.transactions;

/**
 * Declares the same identifier, type, status, status detail and creation time getters as
 * Transaction, but does not extend it.
 */
public interface RefundTransaction {
    /** Unique identifier (primary key) of this entity in the mPOS eco system */
    String getIdentifier();

    /** Represents the type of the transaction
     *
     * @see TransactionType
     *
     * @return type Type of the transaction
     */
    TransactionType getType();

    /** Represents the status of the transaction
     *
     * @see TransactionStatus
     *
     * @return status Status of the transaction
     */
    TransactionStatus getStatus();

    /**
     * Represents detailed information about the status ({@link TransactionStatusDetails})
     * of the transaction - see there.
     *
     * @return status details about the transaction status
     */
    TransactionStatusDetails getStatusDetails();

    /** Unix timestamp in milliseconds; Representing the creation/opening of the transaction in the mPOS eco system */
    long getCreatedTimestamp();
}
