/*
 * Asks the backend which software one reader requires, with a merchant-authenticated GET on
 * readers/{accessoryId}/requiredSoftware. The reply is parsed as the accessory-services response
 * DTO and handed to the callback.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class RequiredSoftwareService extends MerchantAuthenticatedRequest {

	public RequiredSoftwareService(DeviceInformation deviceInformation,
                                 ResponseCallback callback,
                                 ProviderMode providerMode,
                                 ProviderOptions providerOptions,
                                 String accessoryId

  ) {
     super(deviceInformation, callback, providerMode, providerOptions);
     // The path is built once, here. A null id would appear in the path as the text null.
     setPath("readers/" + accessoryId + "/requiredSoftware");
     this.accessoryId = accessoryId;
	}

	@Override
	public void execute() {
		String url = getUrl();
        sendGet(url, BackendAccessoryServicesResponseDTO.class);
  }

}
