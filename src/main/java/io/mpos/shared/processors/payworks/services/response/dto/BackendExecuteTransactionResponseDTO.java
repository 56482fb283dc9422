package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Result of a payment at the gateway: the transaction.
 */
public class BackendExecuteTransactionResponseDTO {
    private String status;
    private BackendTransactionDTO data;

    public String getStatus() {
        return status;
    }

    public BackendTransactionDTO getData() {
        return data;
    }
}
