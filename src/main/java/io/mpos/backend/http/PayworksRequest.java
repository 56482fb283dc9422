package io.mpos.backend.http;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

/**
 * A request to the payment backend that needs no merchant credentials (accounts, transaction sessions); base address
 * from the setting {@code io.mpos.backend.<MODE>}.
 */
public abstract class PayworksRequest extends BackendRequest {

    protected String transactionId;

    protected PayworksRequest(DeviceInformation deviceInformation, ResponseCallback callback, ProviderMode providerMode) {
        super("io.mpos.backend", deviceInformation, callback, providerMode);
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + "v2/" + path;
    }
}
