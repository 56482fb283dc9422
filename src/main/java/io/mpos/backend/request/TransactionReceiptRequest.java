/*
 * Builds an authenticated GET for one stored receipt of a transaction. The path is addressed by
 * transaction identifier, receipt type and a further identifier, and the response is parsed as a
 * transaction-receipt DTO.
 */
package io.mpos.backend.request;

import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionReceiptResponseDTO;
import io.mpos.transactions.receipts.ReceiptType;

public final class TransactionReceiptRequest extends MerchantAuthenticatedRequest {

    public TransactionReceiptRequest(DeviceInformation deviceInformation, ProviderMode providerMode, ProviderOptions providerIdentifier, ReceiptType receiptType, String transactionIdentifier, String identifier, ResponseCallback responseCallback) {
        super(deviceInformation, responseCallback, providerMode, providerIdentifier);

        // For example, CUSTOMER yields
        // "transactions/<transactionId>/receipts/customer/<identifier>".
        setPath("transactions/" + transactionIdentifier + "/receipts/" + receiptTypeLabel(receiptType) + "/" + identifier);
    }

    private String receiptTypeLabel(ReceiptType receiptType) {
        switch (receiptType) {
            case CUSTOMER:
                return "customer";
            case MERCHANT:
                return "merchant";
            // Any ReceiptType other than CUSTOMER and MERCHANT maps to null here.
            default: return null;
        }
    }

    @Override
    public void execute() {
        sendGet(getUrl(), BackendTransactionReceiptResponseDTO.class);
    }

}
