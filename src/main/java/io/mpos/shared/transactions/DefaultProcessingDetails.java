package io.mpos.shared.transactions;

import io.mpos.transactions.ProcessingDetails;

/**
 * Details of the processing of a transaction by the payment host.
 */
public class DefaultProcessingDetails implements ProcessingDetails {

    private String mProcessedAt;
    private String mSessionIdentifier;

    public DefaultProcessingDetails() {
    }

    public DefaultProcessingDetails(String processedAt, String sessionIdentifier) {
        mProcessedAt = processedAt;
        mSessionIdentifier = sessionIdentifier;
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    /**
     * Takes the session identifier of {@code other} unless the transaction already runs in a session of its own.
     */
    public void mergeWithProcessingDetails(ProcessingDetails other, boolean transactionHasSession) {
        if (other.getSessionIdentifier() != null && !transactionHasSession) {
            mSessionIdentifier = other.getSessionIdentifier();
        }
        if (other instanceof DefaultProcessingDetails && ((DefaultProcessingDetails) other).mProcessedAt != null) {
            mProcessedAt = ((DefaultProcessingDetails) other).mProcessedAt;
        }
    }
}
