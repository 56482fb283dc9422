package io.mpos.backend.http;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Helper;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request to the payment backend on behalf of the merchant of the provider options (HTTP basic authentication with
 * its identifier and secret key); base address from the setting {@code io.mpos.backend.<MODE>}.
 */
public abstract class MerchantAuthenticatedRequest extends BackendRequest {

    private final ProviderOptions providerOptions;
    protected String accessoryId;

    protected MerchantAuthenticatedRequest(DeviceInformation deviceInformation, ResponseCallback callback, ProviderMode providerMode, ProviderOptions providerOptions) {
        super("io.mpos.backend", deviceInformation, callback, providerMode);
        this.providerOptions = providerOptions;
    }

    protected String getApiVersion() {
        return "v2";
    }

    protected String getMerchantIdentifier() {
        return providerOptions.getMerchantIdentifier();
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + getApiVersion() + "/" + path;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        String credentials = providerOptions.getMerchantIdentifier() + ":" + providerOptions.getMerchantSecretKey();
        headers.put("Authorization", "Basic " + Helper.encodeBase64(credentials.getBytes(Charset.forName("UTF-8"))));
        return headers;
    }
}
