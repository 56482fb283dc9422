package io.mpos.shared.transactions;

/**
 * Flags the processing sets on a transaction.
 */
public class TransactionFlags {

    public enum ApprovalType {
        ONLINE,
        OFFLINE
    }

    private ApprovalType mApprovalType = ApprovalType.ONLINE;

    public ApprovalType getApprovalType() {
        return mApprovalType;
    }
}
