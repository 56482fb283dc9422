/*
 * Read-only holder of two receipt strings; it has no setter or constructor that assigns them, so
 * both getters return null unless the fields are set reflectively.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * EMV data printed on a receipt.
 */
public class BackendReceiptDetailsDTO {
    private String applicationIdentifier;
    private String applicationLabel;

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }
}
