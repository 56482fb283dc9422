package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

/**
 * Whether and how a transaction can be refunded (enum names) and its refunds so far.
 */
public class BackendRefundDetailsDTO {
    private String status;
    private List<String> processes;
    private List<BackendRefundTransactionDTO> refundTransactions;

    public String getStatus() {
        return status;
    }

    public List<String> getProcesses() {
        return processes;
    }

    public List<BackendRefundTransactionDTO> getRefundTransactions() {
        return refundTransactions;
    }
}
