package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Where and in which session a transaction was processed.
 */
public class BackendProcessingDetailsDTO {
    private String processedAt;
    private String sessionIdentifier;

    public String getProcessedAt() {
        return processedAt;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }
}
