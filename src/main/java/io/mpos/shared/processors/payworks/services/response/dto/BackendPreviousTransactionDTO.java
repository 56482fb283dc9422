package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * The transaction a transaction follows on.
 */
public class BackendPreviousTransactionDTO {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
