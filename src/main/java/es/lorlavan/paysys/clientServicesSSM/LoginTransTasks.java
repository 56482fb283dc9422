/*
 * Chains enrollment requests through RedCLSEnrollmentLibrary. A handshake tries several elliptic
 * curves and then leads into the download step. An ACK leads into a session request and then a
 * login, whose encrypted answer is decrypted and parsed. Results pass between the steps through
 * the LoginTrans shared preferences. Failures usually go to ListenerLoginTrans.onFail, and the
 * session and login steps also return a response that carries the exception.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDownloadSOData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginEncriptedResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.SessionResponse;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTransTasks {

	/**
	 * Holds the last failure built here and is never cleared, so the fallback at the end of
	 * sendLogin uses whatever value it already holds, from this call or an earlier one.
	 */
	private static RedCLSProcesoErroneoException exception;



	public static void downloadSO(Context context,
			RedCLSLoginTransDownloadSOData downloadSOData,
			String signature, ListenerLoginTrans lis){


		RedCLSEnrollmentLibrary.peticionDownloadSO(context, downloadSOData, signature, lis);
			
	}
	
    public static void sendACK(Context context, RedCLSLoginTransPetAckData sistData, ListenerLoginTrans lis){
        ResponseData sistResponseData  = RedCLSEnrollmentLibrary.sendACK(context, sistData);
    	// Code 0 continues with the session request, which in turn runs the login.
    	if (sistResponseData.getCode() == 0){
    		sendSesion(context, lis);
    	}else{
    		exception = RedCLSErrorCodes.getExceptionFromCode(sistResponseData.getCode(), sistResponseData.getDesc());
    		lis.onFail(exception);

    	}  	
    }

	
	public static void sendHandShake(Context context, RedCLSLoginTransHandshakeData initHandshake, ListenerLoginTrans lis){

		ArrayList<String> listaCurvas = new ArrayList<String>();
		listaCurvas.add("secp256k1");
		listaCurvas.add("sect571k1");
		listaCurvas.add("sect409k1");
		
		// Starts with the first curve; the loop below moves to the next one only while the server
		// answers 81.
		initHandshake.setCurveName(listaCurvas.get(0));

		RedCLSLoginTransHandshakeResponse sistResponseData = null;
		
		// sendLogin reads this static context rather than a parameter, so it must be set here.
		RedCLSMerchantConfigurationManager.context=context;


		Gson jsonParser = new Gson();
    	SharedPreferences prefs = RedCLSMerchantConfigurationManager.context.getSharedPreferences(
    			"LoginTrans", 0);
		String sistResponseDataStr =  prefs.getString("RedCLSLoginTransHandshakeResponse", "");
		
		// A stored response with code 0 is used as it is, and no handshake request is sent; a
		// stored failure, or no stored value, triggers a fresh request.
		if(!sistResponseDataStr.equalsIgnoreCase("")){
			sistResponseData = jsonParser.fromJson(sistResponseDataStr,RedCLSLoginTransHandshakeResponse.class);
			if(sistResponseData.getCode() != 0){
				sistResponseData  = RedCLSEnrollmentLibrary.peticionHandshake(context, initHandshake);
			}
		}else{
			sistResponseData  = RedCLSEnrollmentLibrary.peticionHandshake(context, initHandshake);
		}
		// Worst case: the first curve answers 81 and i goes to 1, then 2. That makes at most three
		// requests, and a third 81 ends the loop and is reported as a failure below.
		int i=0;

		// Code 81: retry the handshake with the next curve of the list
		while(sistResponseData.getCode() == 81 && i < listaCurvas.size() - 1){
			i++;
			initHandshake.setCurveName(listaCurvas.get(i));
			sistResponseData  = RedCLSEnrollmentLibrary.peticionHandshake(context, initHandshake);
		}
		if(sistResponseData.getCode() != 0){
			exception = RedCLSErrorCodes.getExceptionFromCode(sistResponseData.getCode(), sistResponseData.getDesc());
			lis.onFail(exception);
		}
		if(sistResponseData.getCode() == 0){
			RedCLSMainClientService service = new RedCLSMainClientService();
			initHandshake.initData();
			service.updateOTP(initHandshake);
			
			RedCLSLoginTransDownloadSOData downloadSOData = new RedCLSLoginTransDownloadSOData();

			// The download request carries the ids from the handshake answer and the current time,
			// and the answer's integrity value is passed as its signature.
			downloadSOData.setIdSO(sistResponseData.getIdSO());
			downloadSOData.setIdTerm(sistResponseData.getIdTerm());
			downloadSOData.setTimestamp(System.currentTimeMillis());
			
			downloadSO(context, downloadSOData,
					sistResponseData.getIntegridad(), lis);
					
					
		}
	}

	
	
	/**
	 * Precondition: the handshake response and the session key must already be in the LoginTrans
	 * preferences, because the terminal id is read straight from the parsed handshake response.
	 */
	public static RedCLSLoginTransLoginResponse sendLogin(Context context, ListenerLoginTrans lis){

		SharedPreferences prefs = context.getSharedPreferences("LoginTrans", 0);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson jsonParser = new Gson();
		RedCLSLoginTransHandshakeResponse sistResponseData = jsonParser.fromJson(prefs.getString("RedCLSLoginTransHandshakeResponse", ""),
				RedCLSLoginTransHandshakeResponse.class);

		RedCLSLoginTransLoginData loginData = new RedCLSLoginTransLoginData();
		loginData.setIdTerm(sistResponseData.getIdTerm());
		loginData.setTimestamp(System.currentTimeMillis());
		String sessionKey= prefs.getString("SessionResponse", "");
		RedCLSLoginTransLoginEncriptedResponse encriptedLogin = RedCLSEnrollmentLibrary.sendLogin(RedCLSMerchantConfigurationManager.context, loginData, sessionKey);
		RedCLSLoginTransLoginResponse responseData = null;
		// Only a non-null response with a non-null, nonzero code counts as an early failure; a
		// null response or a null code falls through to decryption, with empty strings in place of
		// its fields.
		if(encriptedLogin != null && encriptedLogin.getCode() != null && encriptedLogin.getCode() != 0) {
				exception = RedCLSErrorCodes.getExceptionFromCode(encriptedLogin.getCode(), encriptedLogin.getDesc());
				lis.onFail(exception);
		}else{
			try {
				String hashedSessionToSign=CifradoUtil.sha256(encriptedLogin!=null?encriptedLogin.getSessionToSign():"");
				// Decrypts through libWhitebox.so in the app's files directory, passing the hashed
				// session token and the listener.
				String mensajeDesencriptado=RedCLSEnrollmentLibrary.decryptMessage(context.getFilesDir().getPath() +
								"/libWhitebox.so",
						encriptedLogin != null ? encriptedLogin.getEncriptedMessage() : "", hashedSessionToSign, lis);
				try {
					JSONObject jsonResponse = new JSONObject(mensajeDesencriptado);
					responseData = new RedCLSLoginTransLoginResponse(jsonResponse, context);
					String headerSession = prefs.getString("SessionHeaderResponse", "");
					responseData.setJsession(headerSession);

					// These values are only staged: if the code below is nonzero, the method
					// returns before commit and they are not saved.
					prefsEditor.putString("RedCLSLoginTransLoginResponse", mensajeDesencriptado);
					prefsEditor.putInt("dc", 0);

					if (responseData.getCode() != 0) {
						exception = RedCLSErrorCodes.getExceptionFromCode(responseData.getCode(), responseData.getDesc());
						lis.onFail(exception);
						return new RedCLSLoginTransLoginResponse(context, exception);
					}

					// On success, this commit writes the decrypted response, dc reset to 0, and
					// ESTADO set to the ordinal of CODIGO_ACTIVADO, all together.
					prefsEditor.putInt("ESTADO", LoginTransState.CODIGO_ACTIVADO.ordinal());
					prefsEditor.commit();

					// Reads the first terminal of the first merchant; an empty list throws here,
					// after the commit, and ends in the generic catch below.
					String jsession = ((RedCLSTerminalData) ((RedCLSMerchantData) responseData.getMerchantList().get(0))
							.getTerminalList().get(0)).getUser().getJsession();
					Log.e("sendlogin", "jsession " + (jsession != null ? "set" : "null"));
					return responseData;
				} catch (JSONException e) {
					e.printStackTrace();
					exception = RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado");
					if (mensajeDesencriptado != null) lis.onFail(exception); // else decryptMessage reported it
				} catch (Exception e1) {
					exception = RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado");
					if (mensajeDesencriptado != null) lis.onFail(exception); // else decryptMessage reported it
				}


			} catch (NoSuchAlgorithmException e) {
				// Hashing failures set the exception without calling onFail, so the caller sees
				// only the returned error response.
				exception = RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado");
			} catch (UnsupportedEncodingException e) {
				exception = RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado");
			}
		}

		// Every path that does not return earlier ends here, with a response that carries the
		// exception.
		if(exception==null) {
			exception = RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado");
		}
		responseData = new RedCLSLoginTransLoginResponse(context, exception);

		return responseData;
	}

	public static RedCLSLoginTransLoginResponse sendSesion(Context context, ListenerLoginTrans lis){

		SharedPreferences prefs = context.getSharedPreferences("LoginTrans", 0);
		SessionResponse sistResponseData = RedCLSEnrollmentLibrary.sendIDSession(context);

		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Stored and committed before the code is checked, so a failed session request still
		// overwrites both keys.
		prefsEditor.putString("SessionResponse", sistResponseData.getSession());
		prefsEditor.putString("SessionHeaderResponse", sistResponseData.getHeaderSession());
		prefsEditor.commit();
		RedCLSLoginTransLoginResponse responseData = null;

		if (sistResponseData.getCode() == 0) {
			responseData = sendLogin(context, lis);
		} else {
			exception = RedCLSErrorCodes.getExceptionFromCode(sistResponseData.getCode(), sistResponseData.getDesc());
			lis.onFail(exception);
			responseData = new RedCLSLoginTransLoginResponse(context, exception);
		}

		return responseData;
	}
}
