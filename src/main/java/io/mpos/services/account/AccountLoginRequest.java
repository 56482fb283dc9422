/*
 * Authenticates an account by posting the application, profile, secret and device identifiers as a
 * form to accounts/authenticate. The constructor registers the instance as the parent's callback,
 * so the raw string reply comes back to onResponse. onResponse parses the reply into an account
 * services DTO and hands either that DTO or an error to the caller's callback. Construction only
 * collects the parameters; nothing is sent until execute is called.
 */
package io.mpos.services.account;

import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.PayworksRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesResponseDTO;

import java.util.HashMap;

public class AccountLoginRequest extends PayworksRequest implements ResponseCallback<String> {
    
    /**
     * Used as the log tag when the raw response JSON is logged.
     */
    private final String SERVICE_NAME = "LoginService";
	private HashMap<String,String> parameters = new HashMap<>();
	/**
	 * Final receiver of the parsed DTO or of any error, because the parent's own callback slot is
	 * taken by this instance.
	 */
	private ResponseCallback<BackendAccountServicesResponseDTO> callback3;
	
	public AccountLoginRequest(DeviceInformation deviceInformation, String applicationIdentifier, String profileIdentifier, String profileSecret, ProviderMode providerMode, ResponseCallback callback) {
		
	    // The parent gets no callback here; the inherited callback field is pointed at this
	    // instance on the next statement, so replies are parsed here first.
	    super(deviceInformation, null, providerMode);
		
		this.callback = this;
		this.callback3 = callback;
		this.path = "accounts/authenticate";

		String deviceIdentifier = deviceInformation.getDeviceIdentifier();
		// A missing device identifier is sent as the literal "not available" instead of leaving
		// the form field out.
		if (deviceIdentifier == null)
		    deviceIdentifier = "not available";

		parameters.put("applicationIdentifier", applicationIdentifier);
		parameters.put("profileIdentifier", profileIdentifier);
		parameters.put("profileSecret", profileSecret);
		parameters.put("deviceIdentifier", deviceIdentifier);
	}
	
	@Override
	public void onError(BackendRequest caller, MposError error) {
		// Transport errors keep the original caller, while the parse errors below report this
		// request as the caller.
		callback3.onError(caller, error);
	}

	@Override
	public void onResponse(BackendRequest caller, String result) {
	    
		if (result == null) {
		    
		    DefaultMposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No response received!");
			callback3.onError(this, error);

		} else {

		    BackendAccountServicesResponseDTO parsedResult;
		    
		    try {

		        BackendObjectMapper bom = new BackendObjectMapper();
		        Log.t(SERVICE_NAME, "Response JSON: " + result);
		        // Any exception thrown while parsing becomes a SERVER_INVALID_RESPONSE error
		        // carrying the raw reply and the exception, and the return stops before the null
		        // check.
		        parsedResult = bom.readValue(result, BackendAccountServicesResponseDTO.class);
			
		    } catch (Exception ex) {

		        DefaultMposError dme = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Weird response:" + result + " Exception thrown " + ex.getLocalizedMessage());
		        dme.add(ex);
		        callback3.onError(this, dme);
		        
		        return;
			}

			// A parse that returns null instead of throwing is also reported as an invalid
			// response, so the callback never receives a null DTO.
			if (parsedResult == null) {
				
			    DefaultMposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Could not parse server response:" + result);
				callback3.onError(this, error);

			} else {
			    
				callback3.onResponse(this, parsedResult);
			}
		}
	}

	
    @Override
    public String getUrl() {
        
        // Appends the path straight onto the base URL with no separator added.
        return getBaseUrl() + path;
    }


	// --- Public Methods -----------------------------------------------------------------------
	//
	@Override
	public void execute() {
		
	    // Sends the four collected fields as a form body.
	    sendForm(getUrl(), parameters);
	}
}
