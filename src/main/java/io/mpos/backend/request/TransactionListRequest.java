/*
 * Builds an authenticated GET for one page of a merchant's transactions. The query is assembled
 * with OkHttp's HttpUrl builder for offset, limit and an optional custom identifier. Receipt
 * options are appended only when requested.
 */
package io.mpos.backend.request;

import com.squareup.okhttp.HttpUrl;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.backend.options.ReceiptOptionsBuilder;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;

public final class TransactionListRequest extends MerchantAuthenticatedRequest {
    private ReceiptOptionsBuilder optionsBuilder;

    public TransactionListRequest(DeviceInformation deviceInformation, ProviderMode providerMode,
                                  ProviderOptions providerIdentifier, FilterParameters filterParams,
                                  boolean includeMPoSResponses, int offset, int limit,
                                  ResponseCallback responseCallback) {
        super(deviceInformation, responseCallback, providerMode, providerIdentifier);
        optionsBuilder = new ReceiptOptionsBuilder(getObjectMapper());

        // HttpUrl.Builder needs a scheme and host before build succeeds; only the encoded query of
        // the result is used below.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .host("localhost");

        // For example, offset 40 and limit 20 give "offset=40&limit=20".
        urlBuilder
            .addQueryParameter("offset", String.valueOf(offset))
            .addQueryParameter("limit", String.valueOf(limit));

        // The custom-identifier filter is sent only when set, and HttpUrl encodes its value.
        if (filterParams.getCustomIdentifier() != null) {
            urlBuilder.addQueryParameter("customIdentifier", filterParams.getCustomIdentifier());
        }
        String query = urlBuilder.build().encodedQuery();

        if (includeMPoSResponses) {
            // The receipt options are already encoded, so they are appended as raw text after the
            // builder's output rather than passed through addQueryParameter.
            query += "&" + optionsBuilder.buildOptions(deviceInformation);
        }

        // The merchant comes from the provider options, not from the filter parameters.
        setPath("merchants/" + providerIdentifier.getMerchantIdentifier() + "/transactions?" + query);
    }

    @Override
    public void execute() {
        sendGet(getUrl(), BackendTransactionListResponseDTO.class);
    }
}
