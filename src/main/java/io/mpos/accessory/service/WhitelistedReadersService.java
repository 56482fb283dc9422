/*
 * Looks up the readers listed for the current merchant with a merchant-authenticated GET on
 * merchants/{merchantIdentifier}/readers. The lookup response DTO goes to the typed callback. No
 * accessory id is used.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendLookupWhitelistedAccessoriesServiceResponseDTO;

public class WhitelistedReadersService extends MerchantAuthenticatedRequest {

	public WhitelistedReadersService(DeviceInformation deviceInformation,
						  		  ResponseCallback<BackendLookupWhitelistedAccessoriesServiceResponseDTO> callback,
						  		  ProviderMode providerMode,
						  		  ProviderOptions providerOptions
						){
		super(deviceInformation,callback,providerMode,providerOptions);
		// The merchant identifier is read after super has run. The path is fixed at construction.
		setPath("merchants/" + this.getMerchantIdentifier() + "/readers");
	}

	@Override
	public void execute() {
        String url = getUrl();
        sendGet(url, BackendLookupWhitelistedAccessoriesServiceResponseDTO.class);
    }

}
