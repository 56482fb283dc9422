package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Map;

/**
 * A reader the merchant may use: its identifiers, type, status and terminal ids (by scheme name).
 */
public class BackendWhiteListReaderDTO {
    private String identifier;
    private String serialNumber;
    private String status;
    private String type;
    private String terminalId;
    private Map<String, String> schemeTerminalIds;

    public String getIdentifier() {
        return identifier;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public Map<String, String> getSchemeTerminalIds() {
        return schemeTerminalIds;
    }
}
