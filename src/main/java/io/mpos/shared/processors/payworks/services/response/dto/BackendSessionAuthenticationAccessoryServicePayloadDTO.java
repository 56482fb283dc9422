package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Authentication data a reader sends to the backend, with its key serial number if any.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendSessionAuthenticationAccessoryServicePayloadDTO {
    private String data;
    private String ksn;

    public BackendSessionAuthenticationAccessoryServicePayloadDTO() {
    }

    public BackendSessionAuthenticationAccessoryServicePayloadDTO(String data, String ksn) {
        this.data = data;
        this.ksn = ksn;
    }

    public String getData() {
        return data;
    }

    public String getKsn() {
        return ksn;
    }
}
