/*
 * Sends the server random, as supplied by the caller, to
 * readers/verifone/{accessoryId}/authentication/authentication in a merchant-authenticated POST.
 * The data-status reply goes to the callback. It uses the same session-authentication payload type
 * as SessionKeyService but fills only the data slot.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class VerifoneAuthenticationService extends MerchantAuthenticatedRequest {

   BackendSessionAuthenticationAccessoryServicePayloadDTO payload;

   public VerifoneAuthenticationService(DeviceInformation deviceInformation,
                                 ResponseCallback callback,
                                 ProviderMode providerMode,
                                 ProviderOptions providerOptions,
                                 String accessoryId,
                                 String serverRandomData
   ) {
       super(deviceInformation, callback, providerMode, providerOptions);
       setPath("readers/verifone/" + accessoryId + "/authentication/authentication");
       // The second slot, which SessionKeyService fills with the challenge KSN, is null here.
       payload = new BackendSessionAuthenticationAccessoryServicePayloadDTO(serverRandomData, null);
       this.accessoryId = accessoryId;
	}

	@Override
	public void execute() {
		String url = getUrl();
        sendPost(url, payload, BackendDataStatusResponseDTO.class);
    }


}
