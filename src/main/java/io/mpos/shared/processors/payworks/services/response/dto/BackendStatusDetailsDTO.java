package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Detailed reason of a transaction status: a TransactionStatusDetailsCodes name and a description.
 */
public class BackendStatusDetailsDTO {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
