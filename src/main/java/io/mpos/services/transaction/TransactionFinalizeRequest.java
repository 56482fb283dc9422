/*
 * Finalizes a transaction session by posting a void/finalize payload to
 * transactionSessions/<session>/finalize with receipt query options. The payload is built from the
 * transaction at construction time with the void flag false, which sets it apart from the void
 * request. The reply is mapped to BackendTransactionServicesResponseDTO and delivered to the
 * callback through the parent.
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

public final class TransactionFinalizeRequest extends PayworksRequest {
    
    private final BackendVoidFinalizeTransactionPayloadDTO mPayload;
    /**
     * Ready before the constructor body runs, because field initializers follow the parent
     * constructor.
     */
    private ReceiptOptionsBuilder queryBuilder = new ReceiptOptionsBuilder(getObjectMapper());
    
    
    public TransactionFinalizeRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ResponseCallback callback, Transaction transaction) {
        
        super(deviceInformation, callback, providerMode);
        
        path = "transactionSessions/" + transaction.getSessionIdentifier() + "/finalize?" + queryBuilder.buildOptions(deviceInformation);
        
        // The false argument builds the finalize variant of the shared void/finalize payload.
        mPayload = new DTOConversionHelper().createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, false);
        // Stores the transaction identifier in the inherited transactionId field for the parent to
        // use.
        transactionId = transaction.getIdentifier();
    }
    
    @Override
    public void execute() {
        sendPost(getUrl(), mPayload, BackendTransactionServicesResponseDTO.class);
    }
}
