/*
 * Creates a refund for an earlier transaction by posting amount, currency and optional custom
 * identifier and subject to a merchant-authenticated path under the referenced transaction's
 * identifier. The reply is mapped to BackendTransactionInBodyServicesResponseDTO and delivered to
 * the given callback through the parent. All fields are gathered in the constructor; execute only
 * posts them.
 */
package io.mpos.services.transaction;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.backend.options.ReceiptOptionsBuilder;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.HashMap;
import java.util.Map;

//create a new transaction for a refund
public class RefundRequest extends MerchantAuthenticatedRequest{
    
    /**
     * Initialized after the parent constructor returns but before the constructor body, so it is
     * ready when the path is built.
     */
    private ReceiptOptionsBuilder queryBuilder = new ReceiptOptionsBuilder(getObjectMapper());
    
    
    Map<String, String> parameters = new HashMap<String, String>();


    public RefundRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ProviderOptions providerOptions,
            TransactionParameters transactionParameters, final ResponseCallback callback) {

        super(deviceInformation, callback, providerMode, providerOptions);
        
        // The path carries the referenced transaction identifier and the receipt query options
        // built from the device information, after a question mark.
        path = "transactions/"+transactionParameters.getReferencedTransactionIdentifier()+"/refunds?"+queryBuilder.buildOptions(deviceInformation);
        
        // toPlainString writes the amount in plain decimal form without exponent notation.
        parameters.put("amount", transactionParameters.getAmount().toPlainString());
        parameters.put("currency", transactionParameters.getCurrency().getIsoCode());

        // Optional fields are added only when non-null, so the body holds two to four entries.
        if(transactionParameters.getCustomIdentifier() != null){
            parameters.put("customIdentifier", transactionParameters.getCustomIdentifier());
        }
        
        if(transactionParameters.getSubject() != null){
            parameters.put("subject", transactionParameters.getSubject());
        }
    }
    
    @Override
    public void execute() {
        sendPost(getUrl(), parameters, BackendTransactionInBodyServicesResponseDTO.class);
    }

}
