package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.Map;

/**
 * Reply listing the files (configuration, software, firmware) a reader needs, by name.
 */
public class BackendAccessoryServicesResponseDTO {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Map<String, BackendWhiteListReaderRequiredEntitiesFileDTO> files;

        public Map<String, BackendWhiteListReaderRequiredEntitiesFileDTO> getFiles() {
            return files;
        }
    }
}
