/*
 * Fetches the current state of one transaction session with a GET to
 * transactionSessions/<sessionId>, mapping the reply to BackendTransactionServicesResponseDTO for
 * the callback through the parent. The id is concatenated as given, so a null id produces the path
 * segment "null".
 */
package io.mpos.services.transaction;

import io.mpos.backend.http.PayworksRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;

public final class TransactionSessionRequest extends PayworksRequest {
    
    
    public TransactionSessionRequest(DeviceInformation deviceInformation, ProviderMode providerMode, String sessionId, ResponseCallback callback) {

        super(deviceInformation, callback, providerMode);

        setPath("transactionSessions/" + sessionId);
    }
    
    
    @Override
    public void execute() {
        
        sendGet(getUrl(), BackendTransactionServicesResponseDTO.class);
    }
    

}
