package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Ends a transaction session: voided or finalized, with the status the reader gave the transaction.
 */
public class BackendVoidFinalizeTransactionPayloadDTO {
    private String identifier;
    private String status;
    private boolean voided;

    public BackendVoidFinalizeTransactionPayloadDTO() {
    }

    public BackendVoidFinalizeTransactionPayloadDTO(String identifier, String status, boolean voided) {
        this.identifier = identifier;
        this.status = status;
        this.voided = voided;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public boolean getVoided() {
        return voided;
    }
}
