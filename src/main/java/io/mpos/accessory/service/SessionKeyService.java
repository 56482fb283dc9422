/*
 * Posts a reader's authentication challenge to
 * readers/verifone/{accessoryId}/authentication/sessionKey and passes the data-status reply to the
 * callback. The constructor reads the challenge's data and KSN into a session-authentication
 * payload, and execute sends that payload.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class SessionKeyService extends MerchantAuthenticatedRequest {

   /**
    * Built in the constructor and sent as the POST body.
    */
   BackendSessionAuthenticationAccessoryServicePayloadDTO payload;

   public SessionKeyService(DeviceInformation deviceInformation,
                     ResponseCallback callback,
                     ProviderMode providerMode,
                     ProviderOptions providerOptions,
                     String accessoryId,
                     AuthenticationChallenge challenge) {
       super(deviceInformation, callback, providerMode, providerOptions);
       setPath("readers/verifone/" + accessoryId + "/authentication/sessionKey");
       // challenge must be non-null here. It is read only in the constructor and is not kept.
       payload = new BackendSessionAuthenticationAccessoryServicePayloadDTO(challenge.getData(), challenge.getKsn());
       this.accessoryId = accessoryId;
	}

	@Override
	public void execute() {
		String url = getUrl();
        sendPost(url, payload, BackendDataStatusResponseDTO.class);
    }


}
