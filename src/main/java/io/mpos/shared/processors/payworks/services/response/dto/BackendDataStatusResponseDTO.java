package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Reply of the backend that carries a status and untyped data (e.g. a Base64 key or server random).
 */
public class BackendDataStatusResponseDTO {
    private String status;
    private Object data;

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
