/*
 * Reply whose data map DTOConversionHelper reads by fixed key names to build AccessoryKeys; an
 * absent key yields a null argument.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Map;

/**
 * Keys generated for a reader.
 */
public class BackendGenerateKeysAccessoryServiceResponseDTO {
    private String status;
    private Map<String, String> data;

    public String getStatus() {
        return status;
    }

    public Map<String, String> getData() {
        return data;
    }
}
