/*
 * Carries a status string and a list of BackendWhiteListReaderDTO entries, each read and written
 * through a plain getter and setter with no checks or copying.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

public class BackendLookupWhitelistedAccessoriesServiceResponseDTO {
    List<BackendWhiteListReaderDTO> data;
    String status;

    public List<BackendWhiteListReaderDTO> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public void setData(List<BackendWhiteListReaderDTO> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
