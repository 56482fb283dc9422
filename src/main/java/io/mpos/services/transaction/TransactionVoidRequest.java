/*
 * Voids a transaction session by posting a void/finalize payload to
 * transactionSessions/<session>/void with receipt query options. The payload is built from the
 * transaction at construction time with the void flag true, unlike the finalize request. The reply
 * is mapped to BackendTransactionServicesResponseDTO and delivered to the callback through the
 * parent.
 */
package io.mpos.services.transaction;

import io.mpos.backend.http.PayworksRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.backend.options.ReceiptOptionsBuilder;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;

public final class TransactionVoidRequest extends PayworksRequest {
    
    BackendVoidFinalizeTransactionPayloadDTO payload;
    
    /**
     * Initialized before the constructor body runs, so the path can use it.
     */
    private ReceiptOptionsBuilder queryBuilder = new ReceiptOptionsBuilder(getObjectMapper());
    
    
    public TransactionVoidRequest(DeviceInformation deviceInformationParam, ProviderMode providerModeParam, ResponseCallback callback, Transaction transaction) {
        
        super(deviceInformationParam, callback, providerModeParam);
        
        path = "transactionSessions/" + transaction.getSessionIdentifier() + "/void?" + queryBuilder.buildOptions(deviceInformationParam);
        
        // The true argument builds the void variant of the shared void/finalize payload.
        payload = new DTOConversionHelper().createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, true);
        // Stores the transaction identifier in the inherited transactionId field for the parent to
        // use.
        transactionId = transaction.getIdentifier();
    }
    
    @Override
    public void execute() {
        sendPost(getUrl(), payload, BackendTransactionServicesResponseDTO.class);
    }
}
