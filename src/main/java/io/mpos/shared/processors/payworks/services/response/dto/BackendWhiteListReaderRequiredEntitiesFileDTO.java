package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * A file a reader must have installed: its version and its Base64 content.
 */
public class BackendWhiteListReaderRequiredEntitiesFileDTO {
    private String version;
    private String data;

    public String getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }
}
