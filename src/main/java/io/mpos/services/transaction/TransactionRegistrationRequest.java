/*
 * Registers a new transaction session for the merchant by posting a body of the form
 * {"transaction": DTO} to merchants/<merchant id>/transactionSessions. The registration DTO is
 * built from the provider mode and transaction parameters at construction time. The reply is
 * mapped to BackendTransactionServicesResponseDTO and delivered to the callback through the
 * parent.
 */
package io.mpos.services.transaction;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.HashMap;
import java.util.Map;

public class TransactionRegistrationRequest extends MerchantAuthenticatedRequest {

    /**
     * Wrapper map sized for its single "transaction" entry, which gives the body one outer key.
     */
    Map<String, BackendTransactionRegistrationDTO> body = new HashMap<String, BackendTransactionRegistrationDTO>(1);

    public TransactionRegistrationRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ProviderOptions providerOptions,
            TransactionParameters transactionParameters, final ResponseCallback callback) {

        super(deviceInformation, callback, providerMode, providerOptions);

        // getMerchantIdentifier is read from the parent, so the merchant identity must already be
        // available once the parent constructor has run.
        path = "merchants/" + getMerchantIdentifier() + "/transactionSessions";

        BackendTransactionRegistrationDTO trx = new DTOConversionHelper().createTransactionRegistrationDTOFromTransactionParameters(providerMode, transactionParameters);
        
        body.put("transaction", trx);
    }


    @Override
    public void execute() {
        sendPost(getUrl(), body, BackendTransactionServicesResponseDTO.class);
    }

}
