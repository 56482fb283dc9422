/*
 * Same envelope shape as the single-transaction reply, except that data wraps the transaction
 * together with the allowed readers and processing options instead of holding the bare
 * transaction.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Reply about a transaction session, with the receipts embedded.
 */
public class BackendTransactionServicesResponseDTO {
    private String status;
    private BackendTransactionResponseDataDTO data;
    private BackendTransactionResponseEmbeddedDTO embedded;

    public String getStatus() {
        return status;
    }

    public BackendTransactionResponseDataDTO getData() {
        return data;
    }

    public BackendTransactionResponseEmbeddedDTO getEmbedded() {
        return embedded;
    }
}
