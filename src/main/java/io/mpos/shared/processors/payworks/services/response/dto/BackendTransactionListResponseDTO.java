package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

/**
 * A page of transactions; embedded holds the receipts of each, in the same order.
 */
public class BackendTransactionListResponseDTO {
    private String status;
    private List<BackendTransactionDTO> data;
    private List<BackendTransactionResponseEmbeddedDTO> embedded;

    public String getStatus() {
        return status;
    }

    public List<BackendTransactionDTO> getData() {
        return data;
    }

    public List<BackendTransactionResponseEmbeddedDTO> getEmbedded() {
        return embedded;
    }
}
