/*
 * Carries out the base processor's transaction operations through backend requests. Each method
 * builds a request from the device information, provider mode and provider options and executes
 * it. On the answer it converts the response DTO with the conversion helper and passes the new
 * transaction, or the MposError, to the caller's listener. The mapping from operation to request
 * goes by the code: voidTransaction sends a finalize request, captureTransaction a void request,
 * createTransaction a refund request, and shutdown sends metrics. Registration and session lookup
 * also refresh shared provider state before they report success: the whitelist cache, the resource
 * handler's whitelist, and its processing options.
 */
package io.mpos.processing.payworks;

import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.options.ProcessingOptionsContainer;
import io.mpos.processing.base.BaseTransactionProcessor;
import io.mpos.processing.base.callbacks.AccountTransactionListener;
import io.mpos.processing.base.callbacks.TransactionCallback;
import io.mpos.processing.base.callbacks.TransactionListener2;
import io.mpos.processing.base.callbacks.TransactionResultCallback;
import io.mpos.processing.base.callbacks.TransactionResultListener;
import io.mpos.processing.base.callbacks.TransactionResultNotifier;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.services.transaction.MetricsRequest;
import io.mpos.services.transaction.PaymentExecuteRequest;
import io.mpos.services.transaction.RefundRequest;
import io.mpos.services.transaction.TransactionFinalizeRequest;
import io.mpos.services.transaction.TransactionRegistrationRequest;
import io.mpos.services.transaction.TransactionSessionRequest;
import io.mpos.services.transaction.TransactionVoidRequest;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.helper.TransactionParametersHelper;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionTemplate;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Set;

public class PayworksTransactionProcessor extends BaseTransactionProcessor {

    /**
     * Tag for the Log.t traces. Each logging method traces the backend operation it runs, and
     * startTransaction logs nothing itself.
     */
    private final String logTag = "PayworksTransactionProcessor";

    private ProviderOptions providerOptions;
    private DTOConversionHelper conversionHelper;
    private final DeviceInformation deviceInformation;
    private Profiler profiler = Profiler.getInstance();
    private WhitelistCache whitelistCache;

    public PayworksTransactionProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions) {
        super(provider);
        this.providerOptions = providerOptions;
        this.conversionHelper = new DTOConversionHelper();
        this.deviceInformation = deviceInformation;
        // The provider must be a DefaultProvider, or this cast throws ClassCastException. The
        // cache is fetched once here, and startTransaction and getTransaction2 write to it.
        this.whitelistCache = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistCache();

    }

    @Override
    public void shutdown(final GenericOperationSuccessFailureListener<BaseTransactionProcessor, Void> listener) {
        Log.t(logTag, "sendMetrics");
        new MetricsRequest(deviceInformation, providerOptions.getProviderMode(), providerOptions,
        new ResponseCallback() {
            @Override
            public void onError(BackendRequest backendRequest, MposError mposError) {
                if (listener != null) {
                    listener.onOperationFailure(PayworksTransactionProcessor.this, mposError);
                }
            }

            @Override
            public void onResponse(BackendRequest backendRequest, Object o) {
                if (listener != null) {
                    listener.onOperationSuccess(PayworksTransactionProcessor.this, null);
                }
            }
        }).execute();
    }

    @Override
    public void processTransaction(final Transaction transaction, final TransactionResultListener listener) {
        Log.t(logTag, "executeTransaction");
        // Resolves the whitelist entry for the transaction's accessory before any network work,
        // because the payment request needs it.
        WhitelistAccessory accessory = null;
        try {
            // Requires the provider to be a DefaultProvider and the transaction a
            // DefaultTransaction.
            accessory = ((DefaultProvider) provider).getResourceHandler().getWhitelistAccessoryForAccessory(((DefaultTransaction) transaction).getAccessory());
        } catch (MposRuntimeException e) {
            // A lookup failure from the resource handler is reported with the error it carries,
            // and no payment request is sent.
            listener.failure(transaction, e.getError());
            return;
        }
        new PaymentExecuteRequest(deviceInformation, providerOptions.getProviderMode(), accessory,
                new ResponseCallback<BackendExecuteTransactionResponseDTO>() {
                    @Override
                    public void onError(BackendRequest request, MposError mposError) {
                        listener.failure(transaction, mposError);
                    }

                    @Override
                    public void onResponse(BackendRequest request, BackendExecuteTransactionResponseDTO response) {
                        // The listener receives a new Transaction built from the response data,
                        // not the object that was passed in.
                        Transaction t = conversionHelper.createTransactionFromBackendTransactionDTO(response.getData());
                        listener.success(t);
                    }
                }, transaction).execute();
    }

    @Override
    public void voidTransaction(final Transaction transaction, final TransactionResultNotifier listener) {
        Log.t(logTag, "finalizeTransaction");
        // Sends the finalize request for the transaction. The result merges the response's
        // transaction with its embedded section.
        new TransactionFinalizeRequest(deviceInformation, providerOptions.getProviderMode(), new ResponseCallback<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError mposError) {
                listener.failure(transaction, mposError);
            }

            @Override
            public void onResponse(BackendRequest request, BackendTransactionServicesResponseDTO response) {

                // Both the transaction part and the embedded part of the response feed the
                // conversion.
                Transaction t = conversionHelper.createTransactionFromBackendTransactionDTO(
                        response.getData().getTransaction(), response.getEmbedded());
                listener.success(t);
            }
        }, transaction).execute();
    }

    @Override
    public void captureTransaction(final Transaction transaction, final TransactionResultCallback listener) {
        Log.t(logTag, "voidTransaction");
        // Sends the void request for the transaction and converts the answer the same way as
        // voidTransaction.
        new TransactionVoidRequest(deviceInformation, providerOptions.getProviderMode(), new ResponseCallback<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError mposError) {
                listener.failure(transaction, mposError);
            }

            @Override
            public void onResponse(BackendRequest request, BackendTransactionServicesResponseDTO response) {

                Transaction t = conversionHelper.createTransactionFromBackendTransactionDTO(
                        response.getData().getTransaction(), response.getEmbedded());
                listener.success(t);
            }
        }, transaction).execute();
    }

    @Deprecated
    @Override
    public void startTransactionFromTemplate(TransactionTemplate transactionTemplate, TransactionCallback listener) {
        Log.t(logTag, "registerTransaction");

        // Converts the template into parameters and reuses startTransaction. This path therefore
        // gets the same registration request and the same shared state updates.
        TransactionParameters transactionParameters = TransactionParametersHelper.createFromTransactionTemplate(transactionTemplate);
        startTransaction(transactionParameters, listener);
    }

    @Override
    public void createTransaction(TransactionParameters transactionParameters, final TransactionListener2 listener) {
        Log.t(logTag, "refundTransaction");
        // Sends a refund request built from the parameters and options. The listener gets only the
        // error or the new transaction; the input is not echoed back.
        new RefundRequest(deviceInformation,
                            providerOptions.getProviderMode(),
                            providerOptions,
                            transactionParameters,
        new ResponseCallback<BackendTransactionInBodyServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError mposError) {
                listener.failure(mposError);
            }

            @Override
            public void onResponse(BackendRequest backendRequest, BackendTransactionInBodyServicesResponseDTO responseDTO) {
                Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
                        responseDTO.getData(), responseDTO.getEmbedded());
                listener.success(transaction);
            }
        }).execute();
    }

    @Override
    public void startTransaction(TransactionParameters transactionParameters, final TransactionCallback callback) {
        // Registers the transaction with the backend. The response carries the whitelist readers
        // and the processing options along with the transaction data.
        new TransactionRegistrationRequest(deviceInformation, providerOptions.getProviderMode(),
                                                providerOptions,
                                                transactionParameters,
            new ResponseCallback<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError mposError) {
                callback.failure(mposError);
            }

            @Override
            public void onResponse(BackendRequest request, BackendTransactionServicesResponseDTO response) {
                // The readers are converted first, and then the raw list is cached under the
                // merchant identifier, the same key LookupWhitelistedAccessoriesTask reads with.
                Set<WhitelistAccessory> whitelist = conversionHelper.createWhiteListAcessoriesFromBackendWhitelistReadersDTO(
                        response.getData().getWhiteListReaders());
                whitelistCache.put(providerOptions.getMerchantIdentifier(), response.getData().getWhiteListReaders());
                ((DefaultProvider) provider).getResourceHandler().updateWhitelist(whitelist);

                // Replaces the resource handler's processing options before the callback runs, so
                // code reacting to success already sees the new options and whitelist.
                ProcessingOptionsContainer processingOptionsContainer = conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(
                        response.getData().getProcessingOptions());
                ((DefaultProvider) provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

                // This conversion takes the whole response data rather than a nested transaction
                // DTO.
                Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData());
                callback.success(transaction);
            }
        }).execute();
    }

    @Override
    public void getTransaction2(final String transactionIdentifier, final AccountTransactionListener accountAccountTransactionListener) {
        Log.t(logTag, "lookupTransactionWithSessionIdentifier");
        // Looks up a transaction by its identifier through a session request and applies the same
        // whitelist and processing option updates as startTransaction.
        new TransactionSessionRequest(deviceInformation,
                        providerOptions.getProviderMode(),
                        transactionIdentifier,
                    new ResponseCallback<BackendTransactionServicesResponseDTO>() {
                    @Override
                    public void onError(BackendRequest request, MposError mposError) {
                        accountAccountTransactionListener.failure(transactionIdentifier, mposError);
                    }

                    @Override
                    public void onResponse(BackendRequest backendRequest, BackendTransactionServicesResponseDTO responseDTO) {
                        // Unlike startTransaction, the raw readers are cached before they are
                        // converted.
                        whitelistCache.put(providerOptions.getMerchantIdentifier(), responseDTO.getData().getWhiteListReaders());
                        Set<WhitelistAccessory> whitelist = conversionHelper.createWhiteListAcessoriesFromBackendWhitelistReadersDTO(
                                responseDTO.getData().getWhiteListReaders());
                        ((DefaultProvider) provider).getResourceHandler().updateWhitelist(whitelist);

                        ProcessingOptionsContainer processingOptionsContainer = conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(
                                responseDTO.getData().getProcessingOptions());
                        ((DefaultProvider) provider).getResourceHandler().setProcessingOptionsContainer(processingOptionsContainer);

                        Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(
                                responseDTO.getData());
                        // The identifier is echoed back on both success and failure, so the
                        // listener can match the answer to its lookup.
                        accountAccountTransactionListener.success(transactionIdentifier, transaction);
                    }
                }).execute();
    }
}
