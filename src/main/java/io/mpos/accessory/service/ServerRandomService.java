/*
 * Requests a server random for a reader by POSTing to
 * readers/verifone/{accessoryId}/authentication/serverRandom under merchant authentication. The
 * data-status reply is passed to the callback.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;

public class ServerRandomService extends MerchantAuthenticatedRequest {

    public ServerRandomService(DeviceInformation deviceInformation,
                        ResponseCallback callback,
                        ProviderMode providerMode,
                        ProviderOptions providerOptions,
                        String accessoryId
    ) {
        super(deviceInformation, callback, providerMode, providerOptions);
        setPath("readers/verifone/" + accessoryId + "/authentication/serverRandom");
        this.accessoryId = accessoryId;
    }

    @Override
    public void execute() {
        String url = getUrl();
        // The POST has no body because null is passed as the payload. The reply is read as a
        // data-status response.
        sendPost(url, null, BackendDataStatusResponseDTO.class);
    }
}
