package io.mpos.backend.http;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

/**
 * A form request to the card payment gateway; base address from the setting {@code io.mpos.gateway.<MODE>}.
 */
public abstract class CtpeRequest extends BackendRequest {

    protected CtpeRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ResponseCallback callback) {
        super("io.mpos.gateway", deviceInformation, callback, providerMode);
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + path;
    }
}
