/*
 * Sends a card payment for execution as a form post to a session-bound frontend path, where the
 * session comes from the transaction's processing details. The constructor collects every form
 * field up front: brand, payment code, entry mode, terminal and accessory data, location, and
 * either magnetic stripe or chip data depending on the card source. The instance is its own parent
 * callback, so the raw reply reaches onResponse. onResponse extracts a URL-encoded JSON blob from
 * a redirect entry, decodes and parses it, and passes the DTO or an error to callback4. execute
 * then only sends the stored map.
 */
package io.mpos.services.transaction;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryType;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.CtpeRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionResponseDTO;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.LocationInformation;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Executes the payment on Backend.
 * Response is a flat (non json) String that holds a redirect "URL=" entry.
 * We have to extract the result JSON blob from there.
 *
 */
public final class PaymentExecuteRequest extends CtpeRequest implements ResponseCallback<String> {
	
	/**
	 * Form fields in insertion-independent order; a later put under the same key replaces the
	 * earlier value.
	 */
	Map<String, String> parameters = new HashMap<String, String>();
	
	/**
	 * Final receiver of the parsed execute result or of any error.
	 */
	ResponseCallback<BackendExecuteTransactionResponseDTO> callback4;
	ProviderMode mode;
	
	
	public PaymentExecuteRequest(DeviceInformation di, ProviderMode mode, WhitelistAccessory wa, ResponseCallback callback, Transaction t) {
		
	    // No callback is given to the parent; the inherited callback is set to this instance so
	    // the string reply is parsed here before callback4 sees it.
	    super(di, mode, null);

		this.callback = this;
		this.callback4 = callback;
		this.mode = mode;
		
		// The session identifier is appended as a jsessionid path parameter, so the transaction's
		// processing details must be set before construction.
		setPath("frontend/ExecutePayment;jsessionid=" + t.getProcessingDetails().getSessionIdentifier());

		// All parameters are built here, after the field initializers have run, so execute needs
		// no transaction reference.
		addTransactionParameters(wa, t);
	}
	
	
	/**
	 * Looks up the scheme's brand through PaymentDetailsSchemesContainer and falls back to "__"
	 * when the container has none, so the form never gets a null brand.
	 */
	protected String brandFor(PaymentDetailsScheme scheme) {
		PaymentDetailsSchemesContainer pdsc = new PaymentDetailsSchemesContainer(scheme);
		String brand = pdsc.getBrand();
		if (brand == null) {
			brand = "__";
		}
		return brand;
	}


	 /**
	  * Builds "method.action": the container's method (or "__" if null), a dot, and an action
	  * chosen from the transaction type. For example, with method M and type CHARGE the result is
	  * "M.DB"; with type CHARGE but an internal override of REFUND it is "M.RF"; any type outside
	  * the switch leaves "M.__".
	  */
	 protected String paymentCodeFor(PaymentDetailsScheme scheme, TransactionType type, TransactionType internalType) {
	        
	        
	        PaymentDetailsSchemesContainer pdsc = new PaymentDetailsSchemesContainer(scheme);
	        String method = pdsc.getMethod();
	        if (method == null) {
	            method = "__";
	        }
	        
	        // A non-UNKNOWN internal override replaces the public transaction type when choosing
	        // the action.
	        if(internalType != TransactionType.UNKNOWN){
	            type = internalType;
	        }
	        
	            String action = "__";
	            
	            switch (type) {
	                case CHARGE:
	                    action = "DB";
	                    break;
	                case REFUND:
	                // REFUND and CREDIT share the same action code.
	                case CREDIT:
	                    action = "RF";
	                    break;
	                case PREAUTHORIZE:
	                    action = "PA";
	                    break;
	            }
	            
	            return method + "." + action;
	        }
	
	// --- From ResponseCallback<String> --------------------------------------------------------
	//

	@Override
	public void onError(BackendRequest caller, MposError error) {
		// Errors are forwarded with this request as the caller, whatever caller was passed in.
		callback4.onError(this, error);
	}


	@Override
	public void onResponse(BackendRequest caller, String result) {
		
		if (result == null) {
			onError(this, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No response received!"));
		} else {
			String json = null;
			// The reply is flat text, not JSON; the blob sits between the first "=" after "URL="
			// and the next double quote. For a reply ending in URL=p?r=%7B%7D" the text %7B%7D is
			// taken and URL-decodes to {}.
			int substringIndex = result.indexOf("URL=");
			int substringIndex2 = result.indexOf("=", substringIndex + "URL=".length());
			// The closing quote is searched from one character past "URL=", and the check below
			// requires it to come after the second "=".
			int substringIndex3 = result.indexOf("\"", substringIndex + "URL=".length() + 1);
			
			if (substringIndex > 0 && substringIndex2 > substringIndex && substringIndex3 > substringIndex2) {
				json = result.substring(substringIndex2 + 1, substringIndex3);
			}
			
			// A reply without the expected markers is reported as a weird response, and no parsing
			// is attempted.
			if (json == null) {	
				onError(this, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Weird response: " + result));
			} else {
				BackendExecuteTransactionResponseDTO ret;
				try {
					
					// The blob is URL-encoded inside the redirect, so it is decoded as UTF-8
					// before parsing; decode and parse failures both land in the catch below.
					json = URLDecoder.decode(json, "utf-8");
					BackendObjectMapper mapper = new BackendObjectMapper();
					
					Log.t("ExecuteTransactionService", "Execute JSON: "+json);
					ret = mapper.readValue(json, BackendExecuteTransactionResponseDTO.class);
					
				} catch (Exception e) {
					
					DefaultMposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Weird response:" + result + " Exception thrown " + e.getLocalizedMessage());
					error.add(e);
					onError(this, error);
					return;
				}
				
				// A parse that returns null without throwing is also reported as an error, so
				// callback4 never receives a null DTO.
				if (ret == null) {
					onError(this, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Could not parse server response:" + result));
				} else {					
					callback4.onResponse(this, ret);
				}
			}
		}
	}
	
	
	/**
	 * Precondition: the transaction must be a DefaultTransaction and its payment details a
	 * DefaultPaymentDetails, otherwise the casts below throw ClassCastException. With an UNKNOWN
	 * scheme the map stays empty and execute posts an empty form.
	 */
	protected void addTransactionParameters(WhitelistAccessory wa, Transaction t) {
		
	    // nothing is added for an UNKNOWN scheme
		if (!PaymentDetailsScheme.UNKNOWN.equals(t.getPaymentDetails().getScheme())) {
		
    		DTOConversionHelper conversionHelper = new DTOConversionHelper();
    		PaymentDetailsScheme scheme = t.getPaymentDetails().getScheme();
    		
    		putParameter("ACCOUNT.POS.TRANSACTION_SOURCE", "POS");
    		
    		
    		
    		putParameter("ACCOUNT.BRAND", brandFor(scheme));
    		
    		// Scheme, entry mode and source are each sent both as an ACCOUNT or PAYMENT field and
    		// as a CRITERION field, and the same conversion helper string is used for entry mode
    		// and source.
    		putParameter("CRITERION.transaction.paymentDetails.scheme", t.getPaymentDetails().getScheme().name());
    		
    		DefaultPaymentDetails pd = (DefaultPaymentDetails)t.getPaymentDetails();
    		putParameter("CRITERION.transaction.paymentDetails.cvm", pd.getCustomerVerification().name()); 
    		
    		putParameter("ACCOUNT.POS.ENTRY_MODE", conversionHelper.createPaymentDetailsSourceString(t.getPaymentDetails().getSource()));
    		
    		putParameter("PAYMENT.CODE", paymentCodeFor(t.getPaymentDetails().getScheme(), t.getType(), ((DefaultTransaction)t).getInternalTypeOverride()));
    		
    		putParameter("CRITERION.transaction.paymentDetails.source", conversionHelper.createPaymentDetailsSourceString(t.getPaymentDetails().getSource()));
    		
    		
    		//explicitly add flag for offline processing
    		DefaultTransaction dt = ((DefaultTransaction)t);
    		// Only an OFFLINE approval type adds this flag; for other approval types the field is
    		// absent rather than set to FALSE.
    		if (TransactionFlags.ApprovalType.OFFLINE == dt.getFlags().getApprovalType()) {
    			putParameter("PROCESSING.POS.OFFLINE_AUTHORIZATION","TRUE");
    		}
    		
    		// data returned by terminal we want to keep
    		if (wa.getSoftwareVersion() != null) {
    			// Terminal versions and the scheme-specific terminal id are sent only when the
    			// whitelist accessory reports them, unlike most fields, which putParameter turns
    			// from null into an empty string.
    			putParameter("CRITERION.terminal.softwareVersion", wa.getSoftwareVersion());
    		}
    		if (wa.getConfigurationVersion() != null) {
    			putParameter("CRITERION.terminal.configurationVersion", wa.getConfigurationVersion());
    		}

    		String terminalId = wa.getTerminalId(scheme);
    		if (terminalId != null) {
    			putParameter("ACCOUNT.POS.TERMINAL_ID", terminalId);
    		} 
    		
    		// contact information
    		putParameter("CONTACT.EMAIL", "dev.null@backend.example");
    		
    		// The parent's user agent string is reused as the SDK version criterion.
    		putParameter("CRITERION.sdkVersion", getUserAgent());
    		
    		Accessory accessory = dt.getAccessory();
    		// The accessory and its details must be non-null, as they are dereferenced with no
    		// check; the serial number is sent both here and as the device id below.
    		putParameter("CRITERION.terminal.serialNumber", accessory.getAccessoryDetails().getSerialNumber());
            putParameter("CRITERION.terminal.model", accessory.getType().name());
    		
    		// POS settings
    		putParameter("ACCOUNT.POS.PIN_ENTRY_CAPABILITY", "PIN_ENTRY_AVAILABLE");
    		putParameter("ACCOUNT.POS.DEVICE_ID", accessory.getAccessoryDetails().getSerialNumber());
    		// A MOCK accessory sends its details' own type string, while every other accessory
    		// type is converted by DTOConversionHelper.
    		if (AccessoryType.MOCK.equals(accessory.getType())) {
    		    putParameter("ACCOUNT.POS.DEVICE_TYPE", accessory.getAccessoryDetails().getType());
    		} else {
    		    putParameter("ACCOUNT.POS.DEVICE_TYPE", new DTOConversionHelper().createAccessoryTypeString(accessory.getType())); 
    		}

    		// Latitude, longitude and horizontal accuracy are each sent under two keys, and only
    		// when location information exists.
    		if (t.getLocationInformation() != null) {
    		    LocationInformation location = t.getLocationInformation();
    		    putParameter("ACCOUNT.POS.LOCATION_LATITUDE", String.valueOf(location.getLatitude()));
    		    putParameter("CRITERION.transaction.paymentDetails.locationDetails.latitude", String.valueOf(location.getLatitude()));
    		    putParameter("ACCOUNT.POS.LOCATION_LONGITUDE", String.valueOf(location.getLongitude()));
    		    putParameter("CRITERION.transaction.paymentDetails.locationDetails.longitude", String.valueOf(location.getLongitude()));
    		    putParameter("ACCOUNT.POS.LOCATION_ACCURACY", String.valueOf(location.getHorizontalAccuracy()));
    		    putParameter("CRITERION.transaction.paymentDetails.locationDetails.horizontalAccuracy", String.valueOf(location.getHorizontalAccuracy()));
    		}
    	
    		// Magnetic stripe and its fallback read card data from the magstripe wrapper; the chip
    		// and contactless sources below read from the ICC wrapper; any other source adds no
    		// card data.
    		if ((t.getPaymentDetails().getSource() == PaymentDetailsSource.MAGNETIC_STRIPE) || (t.getPaymentDetails().getSource() == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK)) {
				PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper((DefaultPaymentDetails)dt.getPaymentDetails());
				MagstripeInformation msInfo = wrapper.getMagstripeInformation();
                // SRED data and KSN are always put, so a missing value becomes an empty string
                // through putParameter.
                putParameter("ACCOUNT.POS.ENCRYPTED_SRED_DATA", msInfo.getSredData());
                putParameter("ACCOUNT.POS.ENCRYPTED_SRED_KSN", msInfo.getSredKSN());
    			
    			// PIN block and KSN are sent only as a pair; if either is null, both are left out.
    			if ((msInfo.getPinData() != null) && (msInfo.getPinKSN() != null)){
                    putParameter("ACCOUNT.POS.ENCRYPTED_PIN_DATA", msInfo.getPinData());
                    putParameter("ACCOUNT.POS.ENCRYPTED_PIN_KSN", msInfo.getPinKSN());
    			} 
    			
    			// holder's name only if present
    			if (msInfo.getCardholderName() != null){
    			    putParameter("ACCOUNT.HOLDER", msInfo.getCardholderName());
    			}	
    			if (msInfo.getTrack3() !=null && msInfo.getTrack3().length() > 0) {
    			    // Track 3 is sent as the hex string of its US-ASCII bytes, and only when
    			    // non-empty.
    			    String track3 = ByteHelper.toHexShortString(msInfo.getTrack3().getBytes(Charset.forName("US-ASCII")));
    			    putParameter("ACCOUNT.POS.TRACK_3", track3);
    			}	        
    			
    			putParameter("CRITERION.transaction.paymentDetails.maskedAccount", msInfo.getMaskedAccountNumber());
    			
    			putParameter("CRITERION.transaction.paymentDetails.maskedAccount", msInfo.getMaskedAccountNumber());

	        } else if ((t.getPaymentDetails().getSource() == PaymentDetailsSource.ICC) || (t.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_ICC) || (t.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_MAGSTRIPE)) {
	            
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)dt.getPaymentDetails());
                
                // The ARQC TLV objects are flattened into one byte array; when serialization
                // yields null, both ICC data fields are skipped.
                byte[]   arqc = TLVHelper.serializeFlatTlvObjects(wrapper.getDataArqc());
                
                if(arqc != null){
                    String arqcHex = ByteHelper.toHexShortString(arqc);
                    // The ICC data field gets the upper-cased hex, while the criterion copy keeps
                    // the helper's original casing.
                    putParameter("ACCOUNT.POS.ICC_DATA", arqcHex.toUpperCase());
                    putParameter("CRITERION.transaction.paymentDetails.iccData.arqc", arqcHex);
                }
                
                putParameter("ACCOUNT.POS.TRANSACTION_SEQUENCE_NUMBER", wrapper.getTransactionSequenceNumber());
                
                // The card sequence number from the ICC information wins; the wrapper's own value
                // is the fallback when it is null.
                String pan = wrapper.getIccInformation().getCardSequenceNumber();
                if(pan == null){
                    pan = wrapper.getCardSequenceNumber();
                }

                Log.t("ExecuteTransactionService", "sequence number is now set to " + pan);
                putParameter("ACCOUNT.POS.PAN_SEQUENCE_NUMBER", pan);

                
                IccInformation information = wrapper.getIccInformation();
                
                // SRED data
                putParameter("ACCOUNT.POS.ENCRYPTED_SRED_DATA", information.getSredData());
                putParameter("ACCOUNT.POS.ENCRYPTED_SRED_KSN", information.getSredKSN());
                
                // As for magnetic stripe, PIN block and KSN are added only when both are present.
                if ((information.getPinData() != null) && (information.getPinKSN() != null)){
                 putParameter("ACCOUNT.POS.ENCRYPTED_PIN_DATA", information.getPinData());
                 putParameter("ACCOUNT.POS.ENCRYPTED_PIN_KSN", information.getPinKSN());
                } 
                
                // holder's name only if present
                if (information.getCardholderName() != null){
                    putParameter("ACCOUNT.HOLDER", information.getCardholderName());
                }
                
                // Expiry year and month come from the chip application data and exist only on this
                // path.
                putParameter("ACCOUNT.EXPIRY_YEAR", wrapper.getApplicationExpiryDateYear());
                putParameter("ACCOUNT.EXPIRY_MONTH", wrapper.getApplicationExpiryDateMonth());
                
	            putParameter("CRITERION.transaction.paymentDetails.maskedAccount", wrapper.getIccInformation().getMaskedAccountNumber());
                
	        }
		}
	}

	
    /**
     * Null values are stored as empty strings with a debug log naming the key, so the map never
     * holds null; an existing key is overwritten.
     */
    public void putParameter(String key, String value) {
        if(value == null) {
            value = "";
            Log.d("ExecuteTransactionService", "Whooo, don't add a null value. Will add an empty string instead. key: " + key);
        }
        
        parameters.put(key, value);
    }
    
	// --- Public Methods -----------------------------------------------------------------------
	//
	@Override
	public void execute() {
	    
	    // Sends whatever the constructor collected, which is empty for an UNKNOWN scheme.
	    sendForm(getUrl(), parameters);
	}
}
