/*
 * Fetches the configuration the backend requires for one reader, with a merchant-authenticated GET
 * on readers/{accessoryId}/requiredConfiguration. The parsed accessory-services response goes to
 * the callback.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class RequiredConfigurationService extends MerchantAuthenticatedRequest {

	public RequiredConfigurationService(DeviceInformation deviceInformation,
                                 ResponseCallback callback,
                                 ProviderMode providerMode,
                                 ProviderOptions providerOptions,
                                 String accessoryId

    ) {
       super(deviceInformation, callback, providerMode, providerOptions);
       // The id is joined in as given, with no encoding, so it must already be valid as a path
       // segment.
       setPath("readers/" + accessoryId + "/requiredConfiguration");
       this.accessoryId = accessoryId;
	}

	@Override
	public void execute() {
		String url = getUrl();
        sendGet(url, BackendAccessoryServicesResponseDTO.class);
    }

}
