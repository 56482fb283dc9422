/*
 * Mutable holder of the refund status, the allowed refund processes and past refund transactions,
 * exposed through RefundDetails. The setters replace values outright. mergeWithRefundDetails
 * copies only the non-null values of another instance, so partial updates keep what is already
 * known.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import java.util.EnumSet;
import java.util.List;

/**
 * Whether and how a transaction can be refunded, and the refunds made so far.
 */
public class DefaultRefundDetails implements RefundDetails {

    private RefundDetailsStatus mStatus;
    /**
     * Starts as an empty set rather than null, but the setter can replace it with any value,
     * including null.
     */
    private EnumSet<RefundDetailsProcess> mProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
    private List<RefundTransaction> mRefundTransactions;

    @Override
    public RefundDetailsStatus getRefundDetailsStatus() {
        return mStatus;
    }

    public void setRefundDetailsStatus(RefundDetailsStatus status) {
        mStatus = status;
    }

    @Override
    public EnumSet<RefundDetailsProcess> getRefundDetailsProcesses() {
        return mProcesses;
    }

    public void setRefundDetailsProcesses(EnumSet<RefundDetailsProcess> processes) {
        // Stores the given set itself; the getter returns that same object.
        mProcesses = processes;
    }

    @Override
    public List<RefundTransaction> getRefundTransactions() {
        return mRefundTransactions;
    }

    public void setRefundTransactions(List<RefundTransaction> refundTransactions) {
        mRefundTransactions = refundTransactions;
    }

    public void mergeWithRefundDetails(RefundDetails other) {
        // Example: current status S1, while other has a null status and processes {P}; the status
        // stays S1 and processes become {P}. Each non-null collection is taken by reference,
        // replacing the current one, not merged element by element.
        if (other.getRefundDetailsStatus() != null) mStatus = other.getRefundDetailsStatus();
        if (other.getRefundDetailsProcesses() != null) mProcesses = other.getRefundDetailsProcesses();
        if (other.getRefundTransactions() != null) mRefundTransactions = other.getRefundTransactions();
    }

    @Override
    public String toString() {
        return "DefaultRefundDetails{status=" + mStatus + ", processes=" + mProcesses + ", refundTransactions=" + mRefundTransactions + "}";
    }
}
