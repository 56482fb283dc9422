/*
 * Envelope pairing a status string with one bare transaction and its embedded receipts; no code
 * here assigns the fields, so each getter returns null until they are set reflectively.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Reply carrying one transaction, with its receipts embedded.
 */
public class BackendTransactionInBodyServicesResponseDTO {
    private String status;
    private BackendTransactionDTO data;
    private BackendTransactionResponseEmbeddedDTO embedded;

    public String getStatus() {
        return status;
    }

    public BackendTransactionDTO getData() {
        return data;
    }

    public BackendTransactionResponseEmbeddedDTO getEmbedded() {
        return embedded;
    }
}
