/*
 * Request body carrying a reader's key-generation data as a map; the empty constructor leaves it
 * null, and the other keeps the given map reference.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Map;

/**
 * Data a reader sends to have its keys generated.
 */
public class BackendGenerateKeysAccessoryServicePayloadDTO {
    private Map<String, Object> data;

    public BackendGenerateKeysAccessoryServicePayloadDTO() {
    }

    public BackendGenerateKeysAccessoryServicePayloadDTO(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
