/*
 * Answers transaction history queries against the backend: a filtered, paged list, one receipt,
 * one transaction by identifier, and sending a receipt to an email address. Each method builds its
 * request from the device information, provider mode and provider options and executes it. It then
 * answers through the given listener, turning response DTOs into SDK objects with the conversion
 * helper. The callbacks pass the caller's own arguments back to the listener, so each answer shows
 * which query it belongs to. Nothing is cached or shared between calls besides the three fields
 * set in the constructor.
 */
package io.mpos.processing.payworks;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.base.BaseHistoryProcessor;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.FilteredTransactionsListener;
import io.mpos.processing.base.callbacks.ReceiptListener;
import io.mpos.processing.base.callbacks.ReceiptRequestListener;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.backend.request.SendReceiptRequest;
import io.mpos.backend.request.TransactionByIdRequest;
import io.mpos.backend.request.TransactionListRequest;
import io.mpos.backend.request.TransactionReceiptRequest;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Log;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionReceiptResponseDTO;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptType;

import java.util.List;

public class PayworksTxQueryProcessor extends BaseHistoryProcessor {

    /**
     * Set once in the constructor and passed into every request.
     */
    private ProviderOptions providerOptions;
    /**
     * Turns every response DTO into Transaction, list or Receipt objects.
     */
    private DTOConversionHelper conversionHelper;
    private DeviceInformation deviceInformation;

    public PayworksTxQueryProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions) {
        super(provider);
        this.providerOptions = providerOptions;
        this.conversionHelper = new DTOConversionHelper();
        this.deviceInformation = deviceInformation;
    }

    @Override
    public void getTransactions(final FilterParameters filterParameters, final boolean includeDetails, final int page, final int pageSize, final FilteredTransactionsListener listener) {
        Log.t("PayworksTxQueryProcessor", "queryTransactions");
        new TransactionListRequest(deviceInformation, providerOptions.getProviderMode(), providerOptions, filterParameters, includeDetails, page, pageSize,
                new ResponseCallback<BackendTransactionListResponseDTO>() {
                    @Override
                    public void onError(BackendRequest request, MposError mposError) {
                        listener.failure(filterParameters, includeDetails, page, pageSize, mposError);
                    }

                    @Override
                    public void onResponse(BackendRequest request, BackendTransactionListResponseDTO response) {
                        // Each transaction is built from the response data together with its
                        // embedded section.
                        List<Transaction> l = conversionHelper.createTransactionListFromBackendTransactionListDTO(response.getData(), response.getEmbedded());
                        listener.success(filterParameters, includeDetails, page, pageSize, l);
                    }
                }).execute();
    }

    @Override
    public void getReceipt(final ReceiptType receiptType, final String transactionIdentifier, final String receiptIdentifier, final ReceiptListener listener) {
        Log.t("PayworksTxQueryProcessor", "fetchReceiptForTransaction");
        // Fetches one receipt of the given type. The receipt identifier goes into the request, but
        // the listener only gets the receipt type and transaction identifier back.
        new TransactionReceiptRequest(deviceInformation, providerOptions.getProviderMode(), providerOptions, receiptType,
                transactionIdentifier, receiptIdentifier, new ResponseCallback<BackendTransactionReceiptResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError mposError) {
                listener.failure(receiptType, transactionIdentifier, mposError);
            }

            @Override
            public void onResponse(BackendRequest request, BackendTransactionReceiptResponseDTO response) {
                // Only the response data feeds the receipt conversion.
                Receipt r = conversionHelper.createReceiptFromBackendTransactionReceiptDTO(response.getData());
                listener.success(receiptType, transactionIdentifier, r);
            }
        }).execute();
    }

    @Override
    public void getTransactionByIdentifier(final String transactionIdentifier, final AccountTransactionListener listener) {
        Log.t("PayworksTxQueryProcessor", "lookupTransaction");
        // Looks up a single transaction by its identifier. The identifier is echoed back on both
        // outcomes.
        new TransactionByIdRequest(deviceInformation, providerOptions.getProviderMode(), providerOptions, transactionIdentifier,
                new ResponseCallback<BackendTransactionInBodyServicesResponseDTO>() {
                    @Override
                    public void onError(BackendRequest request, MposError mposError) {
                        listener.failure(transactionIdentifier, mposError);
                    }

                    @Override
                    public void onResponse(BackendRequest request, BackendTransactionInBodyServicesResponseDTO response) {
                        // The conversion combines the response data with its embedded section, as
                        // the list query does.
                        Transaction t = conversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                        listener.success(transactionIdentifier, t);
                    }
                }).execute();
    }

    @Override
    public void getReceiptByTransactionIdentifier(final String transactionIdentifier, final String receiptIdentifier, final String receiverEmailAddress, final ReceiptRequestListener listener) {
        Log.t("PayworksTxQueryProcessor", "sendCustomerReceiptForTransaction");
        // Asks the backend to send the receipt to receiverEmailAddress. No receipt reaches the
        // listener: success carries only the transaction identifier.
        new SendReceiptRequest(deviceInformation, providerOptions.getProviderMode(), providerOptions,
                transactionIdentifier, receiptIdentifier, receiverEmailAddress,
                new ResponseCallback<BackendDataStatusResponseDTO>() {
                    @Override
                    public void onError(BackendRequest request, MposError mposError) {
                        listener.failure(transactionIdentifier, mposError);
                    }

                    @Override
                    public void onResponse(BackendRequest request, BackendDataStatusResponseDTO response) {
                        // The status response body is not read; any answer that arrives through
                        // onResponse counts as success.
                        listener.success(transactionIdentifier);
                    }
                }).execute();
    }
}
