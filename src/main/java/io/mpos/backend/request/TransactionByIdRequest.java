/*
 * Builds an authenticated GET for a single transaction by identifier. It appends the receipt
 * options from ReceiptOptionsBuilder so the response includes merchant and customer receipt data.
 */
package io.mpos.backend.request;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.backend.options.ReceiptOptionsBuilder;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;

public final class TransactionByIdRequest extends MerchantAuthenticatedRequest {
    private ReceiptOptionsBuilder optionsBuilder;

    public TransactionByIdRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ProviderOptions providerIdentifier, String transactionIdentifier, ResponseCallback responseCallback) {
        super(deviceInformation, responseCallback, providerMode, providerIdentifier);
        // The builder reuses the request's own ObjectMapper, so the receipt JSON follows the same
        // serialization settings.
        optionsBuilder = new ReceiptOptionsBuilder(getObjectMapper());

        // Produces a path such as
        // "transactions/<id>?fields[]=merchantReceipt…&fields[]=customerReceipt…".
        setPath("transactions/" + transactionIdentifier + "?" + optionsBuilder.buildOptions(deviceInformation));
    }

    @Override
    public void execute() {
        sendGet(getUrl(), BackendTransactionInBodyServicesResponseDTO.class);
    }
}
