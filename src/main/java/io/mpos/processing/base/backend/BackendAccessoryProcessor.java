/*
 * Answers accessory requests by sending each one to the backend through a dedicated service object
 * and translating the response for the caller's listener. Each per-accessory method first looks up
 * the WhitelistAccessory through the DefaultProvider's resource handler. A lookup
 * MposRuntimeException goes to the listener and the method stops; otherwise a service is built
 * from the shared device information, provider mode, provider options and whitelist identifier,
 * then executed. getWhitelistedAccessories instead runs a lookup task in the background with
 * Bolts.
 */
package io.mpos.processing.base.backend;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.base.BaseAccessoryProcessor;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.accessory.service.GenerateKeysService;
import io.mpos.accessory.service.NotifyAccessoryUpdatedService;
import io.mpos.accessory.service.RequiredConfigurationService;
import io.mpos.accessory.service.RequiredFirmwareService;
import io.mpos.accessory.service.RequiredSoftwareService;
import io.mpos.accessory.service.ServerRandomService;
import io.mpos.accessory.service.SessionKeyService;
import io.mpos.accessory.service.VerifoneAuthenticationService;
import io.mpos.processing.payworks.LookupWhitelistedAccessoriesTask;
import io.mpos.processing.base.callbacks.AccessoryKeysListener;
import io.mpos.processing.base.callbacks.AccessoryRequirementsListener;
import io.mpos.processing.base.callbacks.PaymentAccessoryRequirementsListener;
import io.mpos.processing.workflow.accessory.AccessoryUpdateInfo;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendAccessoryProcessor extends BaseAccessoryProcessor {

    /**
     * Passed as the first argument to every backend service this class builds and to the whitelist
     * lookup task.
     */
    private DeviceInformation deviceInformation;
    /**
     * Sent with every backend request and also handed to LookupWhitelistedAccessoriesTask.
     */
    private ProviderOptions providerOptions;
    /**
     * Created once per processor and shared by all callbacks; it maps response DTOs into
     * requirement lists and AccessoryKeys, and builds the key-generation payload.
     */
    private DTOConversionHelper conversionHelper;
    /**
     * Only getWhitelistedAccessories uses this, by passing it to LookupWhitelistedAccessoriesTask.
     */
    private WhitelistCache whitelistCache;

    /**
     * The provider must be a DefaultProvider, because this constructor and every lookup cast it;
     * any other Provider makes the cast throw ClassCastException.
     */
    public BackendAccessoryProcessor(DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions) {
        super(provider);
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.conversionHelper = new DTOConversionHelper();
        // The cache is fetched once here, so later calls reuse this reference instead of asking
        // the resource handler again.
        this.whitelistCache = ((DefaultProvider)provider).getResourceHandler().getWhitelistCache();
    }

    @Override
    public void requestConfiguration(final PaymentAccessory paymentAccessory, final AccessoryRequirementsListener accessoryRequirementsListener) {
        Log.t("AccessoryProcessor", "requestConfiguration");
        WhitelistAccessory whitelistAccessory;
        // An accessory the resource handler cannot match throws MposRuntimeException; its error
        // goes straight to the listener, and no service is built or executed.
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            accessoryRequirementsListener.failure(paymentAccessory, e.getError());
            return;
        }
        new RequiredConfigurationService(deviceInformation, new ResponseCallback<BackendAccessoryServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                accessoryRequirementsListener.failure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendAccessoryServicesResponseDTO response) {
                // Each file entry in the response data is turned into a requirement by the shared
                // conversion helper before the listener sees it.
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = conversionHelper.createWhiteListAccessoryRequirementsFromBackendDTO(response.getData().getFiles());
                accessoryRequirementsListener.success(paymentAccessory, whitelistAccessoryRequirements);
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier()).execute();
    }

    @Override
    public void requestSoftware(final PaymentAccessory paymentAccessory, final PaymentAccessoryRequirementsListener accessoryRequirementsListener) {
        Log.t("AccessoryProcessor", "requestSoftware");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            accessoryRequirementsListener.failure(paymentAccessory, e.getError());
            return;
        }
        new RequiredSoftwareService(deviceInformation, new ResponseCallback<BackendAccessoryServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                accessoryRequirementsListener.failure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendAccessoryServicesResponseDTO response) {
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = conversionHelper.createWhiteListAccessoryRequirementsFromBackendDTO(response.getData().getFiles());
                accessoryRequirementsListener.success(paymentAccessory, whitelistAccessoryRequirements);
            }
        }, this.provider.getProviderMode(),  providerOptions, whitelistAccessory.getIdentifier()).execute();
    }

    @Override
    public void continueAuthentication(final PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        Log.t("AccessoryProcessor", "continueAuthentication");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            listener.onOperationFailure(paymentAccessory, e.getError());
            return;
        }
        new SessionKeyService(deviceInformation, new ResponseCallback<BackendDataStatusResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendDataStatusResponseDTO response) {
                // The response data is cast to String, so data of any other type ends in a
                // ClassCastException inside this callback instead of a listener call.
                String sessionKey = (String) response.getData();
                // A null key and a zero-length key both count as missing and fail with
                // SERVER_INVALID_RESPONSE, so the listener never receives an empty byte array from
                // this path.
                if (sessionKey == null || sessionKey.length() == 0) {
                    listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No session key found."));
                    // Returning here keeps the decode below from running after the failure has
                    // been reported.
                    return;
                }
                // The key arrives as Base64 text and is turned into raw bytes with Helper before
                // it reaches the listener.
                byte[] keyBytes = Helper.decodeBase64AsBytes(sessionKey);
                listener.onOperationSuccess(paymentAccessory, keyBytes);
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier(), authenticationChallenge).execute();
    }

    @Override
    public void requestFirmware(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        Log.t("AccessoryProcessor", "requestFirmware");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            listener.onOperationFailure(paymentAccessory, e.getError());
            return;
        }
        new RequiredFirmwareService(deviceInformation, new ResponseCallback<BackendAccessoryServicesResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendAccessoryServicesResponseDTO response) {
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements = conversionHelper.createWhiteListAccessoryRequirementsFromBackendDTO(response.getData().getFiles());
                listener.onOperationSuccess(paymentAccessory, whitelistAccessoryRequirements);
            }
        }, this.provider.getProviderMode(),  providerOptions, whitelistAccessory.getIdentifier()).execute();
    }

    @Override
    public void getWhitelistedAccessories(final GenericOperationSuccessFailureListener<BaseAccessoryProcessor, Set<WhitelistAccessory>> listener) {
        // Task.callInBackground runs the callable on the Bolts background executor, and
        // continueWith makes then() run once that task ends, whether it succeeded, faulted or was
        // cancelled.
        Task.callInBackground(new LookupWhitelistedAccessoriesTask(deviceInformation, whitelistCache, providerOptions))
                .continueWith(new Continuation<TwoValueHolder<Set<WhitelistAccessory>, MposError>, Object>() {

                    @Override
                    public Object then(Task<TwoValueHolder<Set<WhitelistAccessory>, MposError>> task) {
                        // If either isCancelled() or isFaulted() is true, the failure is built from getError(). The holder
                        // from getResult() is read only when both are false.
                        if (task.isCancelled() || task.isFaulted()) {
                            // The task's error is wrapped in a DefaultMposError so the listener
                            // always receives an MposError.
                            DefaultMposError mposError = new DefaultMposError(task.getError());
                            listener.onOperationFailure(BackendAccessoryProcessor.this, mposError);
                        } else {
                            // the holder carries either the accessories or an error
                            TwoValueHolder<Set<WhitelistAccessory>, MposError> result = task.getResult();
                            // A null error slot means success, so the accessory set in the first
                            // slot is passed on; a non-null error is reported as is, even if a set
                            // is also present.
                            if (result.getSecond() == null) {
                                listener.onOperationSuccess(BackendAccessoryProcessor.this, task.getResult().getFirst());
                            } else {
                                listener.onOperationFailure(BackendAccessoryProcessor.this, result.getSecond());
                            }
                        }
                        // Nothing reads the continuation's own result, so it returns null.
                        return null;
                    }
                });
    }

    @Override
    public void notifyAccessoryWasUpdated(final AbstractPaymentAccessory paymentProvider, final AccessoryUpdateInfo accessoryUpdateInfo, final GenericOperationSuccessFailureListener<Void, Void> listener) {
        Log.t("AccessoryProcessor", "notifyAccessoryWasUpdated");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentProvider);
        } catch (MposRuntimeException e) {
            listener.onOperationFailure(null, e.getError());
            return;
        }
        new NotifyAccessoryUpdatedService(deviceInformation, new ResponseCallback<BackendDataStatusResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                listener.onOperationFailure(null, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendDataStatusResponseDTO response) {
                // The response body is not read; reaching onResponse alone counts as success.
                listener.onOperationSuccess(null, null);
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier(), accessoryUpdateInfo).execute();
    }

    @Override
    public void requestKeys(Map<String, Object> params, final PaymentAccessory paymentAccessory, final AccessoryKeysListener accessoryKeysListener) {
        Log.t("AccessoryProcessor", "requesting keys");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory =((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            accessoryKeysListener.failure(paymentAccessory, e.getError());
            return;
        }
        // The raw map is wrapped first and then turned by the conversion helper into the DTO that
        // the service sends.
        AccessoryKeysWrapper accessoryKeysWrapper = new AccessoryKeysWrapper(params);
        BackendGenerateKeysAccessoryServicePayloadDTO payload = conversionHelper.createGenerateKeysAccessoryServicePayloadFromWrapper(accessoryKeysWrapper);
        new GenerateKeysService(deviceInformation, new ResponseCallback<BackendGenerateKeysAccessoryServiceResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                accessoryKeysListener.failure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendGenerateKeysAccessoryServiceResponseDTO response) {
                // The whole response DTO, not just its data, goes to the conversion helper to
                // produce AccessoryKeys.
                AccessoryKeys accessoryKeys = conversionHelper.createAccessoryKeysFromGenerateAccessoryServiceResponse(response);
                accessoryKeysListener.success(paymentAccessory, accessoryKeys);
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier(), payload).execute();

    }

    @Override
    public void completeAuthentication(final PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, final GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        Log.t("AccessoryProcessor", "completeAuthentication");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            listener.onOperationFailure(paymentAccessory, e.getError());
            return;
        }
        new VerifoneAuthenticationService(deviceInformation, new ResponseCallback<BackendDataStatusResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendDataStatusResponseDTO response) {
                listener.onOperationSuccess(paymentAccessory, null);
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier(), authenticationChallenge.getData()).execute();
    }

    @Override
    public void startAuthentication(final PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        Log.t("AccessoryProcessor", "startAuthentication");
        WhitelistAccessory whitelistAccessory;
        try {
            whitelistAccessory = ((DefaultProvider) this.provider).getResourceHandler().getWhitelistAccessoryForAccessory(paymentAccessory);
        } catch (MposRuntimeException e) {
            listener.onOperationFailure(paymentAccessory, e.getError());
            return;
        }
        new ServerRandomService(deviceInformation, new ResponseCallback<BackendDataStatusResponseDTO>() {
            @Override
            public void onError(BackendRequest request, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onResponse(BackendRequest request, BackendDataStatusResponseDTO response) {
                // Like the session key, the data is cast to String, so a non-String payload throws
                // ClassCastException here.
                String serverRandom = (String) response.getData();
                // Null or zero-length data fails with SERVER_INVALID_RESPONSE; here an else branch
                // replaces the early return used in continueAuthentication, with the same effect.
                if(serverRandom == null  || serverRandom.length() == 0) {
                    listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No server random found."));
                } else {
                    byte []  serverRandomBytes = Helper.decodeBase64AsBytes(serverRandom);
                    listener.onOperationSuccess(paymentAccessory, serverRandomBytes);
                }
            }
        }, this.provider.getProviderMode(), providerOptions, whitelistAccessory.getIdentifier()).execute();
    }


}
