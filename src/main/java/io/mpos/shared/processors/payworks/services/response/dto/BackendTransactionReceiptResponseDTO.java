/*
 * Envelope of a status string and one receipt; unlike the transaction replies, it has no embedded
 * section.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Reply carrying one receipt.
 */
public class BackendTransactionReceiptResponseDTO {
    private String status;
    private BackendTransactionReceiptDTO data;

    public String getStatus() {
        return status;
    }

    public BackendTransactionReceiptDTO getData() {
        return data;
    }
}
