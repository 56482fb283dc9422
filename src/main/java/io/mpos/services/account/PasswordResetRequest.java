/*
 * Starts a password reset by posting the application identifier, the email (sent as the profile
 * identifier) and the device identifier as a form to accounts/password-reset. The caller's
 * callback is handed straight to the parent, so the reply is delivered there without any parsing
 * in this class. Nothing is sent until execute is called.
 */
package io.mpos.services.account;

import io.mpos.backend.http.PayworksRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;

public class PasswordResetRequest extends PayworksRequest {
    
    private HashMap<String,String> formParameters;
    
    
    public PasswordResetRequest (DeviceInformation di, String identifier, String email, ProviderMode pm, ResponseCallback rc) {
        
        super(di, rc, pm);
        
        formParameters = new HashMap<String, String>();
        
        path = "accounts/password-reset";
        
        String deviceIdentifier = di.getDeviceIdentifier();
        // A null device identifier is replaced by the literal "not available", so the field is
        // always present in the form.
        String realDeviceIdentifier = deviceIdentifier == null ? "not available" : deviceIdentifier;
        
        formParameters.put("applicationIdentifier", identifier);
        formParameters.put("profileIdentifier", email);
        formParameters.put("deviceIdentifier", realDeviceIdentifier);
    }

    
    @Override
    public String getUrl() {
        return getBaseUrl() + path;
    }
    
    
    @Override
    public void execute() {
        
        sendForm(getUrl(), formParameters);
    }

}
