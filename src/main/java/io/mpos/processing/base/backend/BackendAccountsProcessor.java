/*
 * Sends account requests, password reset and login, to the backend as one-shot request objects
 * that report to the caller's listener through a ResponseCallback. The constructor initializes the
 * shared AssetsHandler with the given loader and keeps the device information and provider mode
 * that both requests need. Neither method returns a value: results reach the listener only from
 * onResponse or onError.
 */
package io.mpos.processing.base.backend;

import io.mpos.errors.MposError;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.processing.base.AbstractProcessor;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.services.account.AccountLoginRequest;
import io.mpos.services.account.PasswordResetRequest;
import io.mpos.processing.base.callbacks.AccountLoginListener;
import io.mpos.processing.base.callbacks.AccountOperationListener;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Log;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesResponseDTO;

public class BackendAccountsProcessor extends AbstractProcessor {
    
    /**
     * Log tag used by both request methods.
     */
    private final String tag = "PayworksAccountsProcessor";
    
    private DeviceInformation deviceInformation;
    private ProviderMode providerMode;
    
     public BackendAccountsProcessor(DeviceInformation deviceInformation, AssetsLoader assetsLoader, ProviderMode providerMode) {
        // AssetsHandler.init is called on the class, not on this instance, so its effect is not
        // tied to this processor; it runs before the fields are set.
        AssetsHandler.init(assetsLoader);
        this.deviceInformation = deviceInformation;
        this.providerMode = providerMode;
    }

    /**
     * Requests a password reset for the given email, passing the callback URL to
     * PasswordResetRequest unchanged.
     */
    public void resetPassword(String callbackUrl, String email, final AccountOperationListener listener) {
        Log.d(tag, "resetPassword");
        // The callback is raw-typed and its output is ignored, so any response that reaches
        // onResponse counts as success.
        new PasswordResetRequest(deviceInformation, callbackUrl, email, providerMode, new ResponseCallback() {

            @Override
            public void onError(BackendRequest request, MposError reason) {
                listener.failure(reason);
            }

            @Override
            public void onResponse(BackendRequest request, Object output) {
                listener.success();
            }
        }).execute();
    }

    /**
     * Logs in with a login, password and application token, and reports the merchant credentials
     * returned by the backend.
     */
    public void loginWithApplication(String login, String password, String applicationToken, final AccountLoginListener listener) {
        Log.d(tag, "loginWithApplication");
        new AccountLoginRequest(deviceInformation, login, password, applicationToken, providerMode, new ResponseCallback<BackendAccountServicesResponseDTO>() {

            @Override
            public void onError(BackendRequest request, MposError reason) {
                listener.failure(reason);
            }

            @Override
            public void onResponse(BackendRequest request, BackendAccountServicesResponseDTO output) {
                // Success passes the merchant identifier and the merchant secret key from the
                // response data, in that order.
                listener.success(output.getData().getMerchantIdentifier(), output.getData().getMerchantSecretKey());
            }
        }).execute();
    }
}
