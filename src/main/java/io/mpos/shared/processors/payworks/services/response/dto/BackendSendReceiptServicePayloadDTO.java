/*
 * Payload with one recipient email; the empty constructor leaves email null, while the other
 * constructor stores the given value directly.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Where to send a receipt.
 */
public class BackendSendReceiptServicePayloadDTO {
    private String email;

    public BackendSendReceiptServicePayloadDTO() {
    }

    public BackendSendReceiptServicePayloadDTO(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
