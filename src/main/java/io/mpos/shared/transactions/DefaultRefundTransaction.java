/*
 * Mutable refund-transaction record holding an identifier, a creation timestamp, a type, a status
 * and status details. It exposes them through the RefundTransaction getters and plain setters.
 * Before any setter runs it reads as identifier null, timestamp 0, type UNKNOWN, status
 * INITIALIZED and a fresh DefaultTransactionStatusDetails.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;

public class DefaultRefundTransaction implements RefundTransaction {

    private String mIdentifier = null;
    /**
     * Zero means no creation time has been set; the unit is whatever callers pass to the setter.
     */
    private long mCreatedTimestamp = 0L;
    private TransactionType mType = TransactionType.UNKNOWN;
    private TransactionStatus mStatus = TransactionStatus.INITIALIZED;
    /**
     * Each instance gets its own details object, so getStatusDetails returns non-null unless a
     * setter replaces it with null.
     */
    private TransactionStatusDetails mStatusDetails = new DefaultTransactionStatusDetails();

    @Override
    public long getCreatedTimestamp() {
return mCreatedTimestamp;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    /**
     * Replaces the whole details object instead of updating it, and accepts null.
     */
    public void setStatusDetails(TransactionStatusDetails statusDetails) {
        mStatusDetails = statusDetails;
    }

    public void setType(TransactionType type) {
        mType = type;
    }

    /**
     * The status details are rendered through their own toString, and the identifier is quoted, so
     * a null identifier shows as 'null'.
     */
    @Override
    public String toString() {
        return "DefaultRefundTransaction{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mCreatedTimestamp=" + mCreatedTimestamp +
                ", mType=" + mType +
                ", mStatus=" + mStatus +
                ", mStatusDetails=" + mStatusDetails +
                '}';
    }
}
