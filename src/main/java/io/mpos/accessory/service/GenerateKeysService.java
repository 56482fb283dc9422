/*
 * Sends a key-generation payload, built by the caller, to readers/{accessoryId}/keys as a
 * merchant-authenticated POST. The response is parsed as the generate-keys response DTO and passed
 * to the callback given at construction. The constructor fixes the path, and execute only builds
 * the URL and sends the request.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;

public class GenerateKeysService extends MerchantAuthenticatedRequest {

	/**
	 * Sent unchanged as the POST body.
	 */
	BackendGenerateKeysAccessoryServicePayloadDTO payload;

	public GenerateKeysService(DeviceInformation deviceInformation,
                        ResponseCallback callback,
                        ProviderMode providerMode,
                        ProviderOptions providerOptions,
                        String accessoryId,
                        BackendGenerateKeysAccessoryServicePayloadDTO payload) {
       super(deviceInformation, callback, providerMode, providerOptions);
       setPath("readers/" + accessoryId + "/keys");
       this.payload = payload;
       this.accessoryId = accessoryId;
	}

	/**
	 * Sets this endpoint's version to v2.1 in place of the inherited value.
	 */
	@Override
    protected String getApiVersion() {
        return "v2.1";
    }

	@Override
	public void execute() {
		String url = getUrl();
		sendPost(url, payload, BackendGenerateKeysAccessoryServiceResponseDTO.class);
    }

}
