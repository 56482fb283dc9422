/*
 * Posts device metrics to the merchant-authenticated metrics path, with the reply going to the
 * given callback through the parent. The metrics DTO is built by DTOConversionHelper only when
 * execute runs, so the data reflects the moment of sending, not the moment of construction.
 */
package io.mpos.services.transaction;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

public class MetricsRequest extends MerchantAuthenticatedRequest {

    BackendMetricsDTO dto;

    public MetricsRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ProviderOptions providerOptions,
            final ResponseCallback callback) {

        super(deviceInformation, callback, providerMode, providerOptions);

        path = "metrics";
    }


    @Override
    public void execute() {
        dto = new DTOConversionHelper().createBackendMetricsDTO();

        sendPost(getUrl(), dto, BackendMetricsDTO.class);
    }


    @Override
    protected String getApiVersion() {
        // Overrides the API version the parent uses for this request.
        return "v2.1";
    }
}
