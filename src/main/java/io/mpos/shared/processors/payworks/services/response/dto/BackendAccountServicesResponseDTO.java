/*
 * Login reply holding a status string and a nested Data with the merchant identifier and secret
 * key; it has no setters, so fields are filled only by deserialization.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

/**
 * Reply to a login: the merchant credentials of the account.
 */
public class BackendAccountServicesResponseDTO {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String merchantIdentifier;
        private String merchantSecretKey;

        public String getMerchantIdentifier() {
            return merchantIdentifier;
        }

        public String getMerchantSecretKey() {
            return merchantSecretKey;
        }
    }
}
