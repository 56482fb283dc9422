/*
 * Runs the client side of a login enrollment flow over HTTPS. Each static method sends one request
 * through RedCLSHttpPetition and unwraps the JSON reply through PetitionData, whose mensaje holds
 * a second JSON document; most of them record progress in the "LoginTrans" SharedPreferences,
 * often as a LoginTransState ordinal under "ESTADO". Most methods first store their Context in
 * RedCLSMerchantConfigurationManager.context, which getWbm, descifrarSO and onFail later read.
 * downloadSO saves a payload as kk.tmp, then descifrarSO has the shared WhiteBoxManager decrypt it
 * into libWhitebox.so, blocks on lock until the callback checks its SHA-256, and on a match sends
 * a signed ACK. Transport failures become code 1010 or 1004, and non-200 replies become code 41.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import es.lorlavan.movilidad.hcems.cca.utils.HexUtils;
import es.lorlavan.movilidad.whitebox.NativeOutput;
import es.lorlavan.movilidad.whitebox.WBMListener;
import es.lorlavan.movilidad.whitebox.WhiteBoxManager;
import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransAutologinResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDownloadSOData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginEncriptedResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetNuevoTerminal;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.SessionResponse;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.KeyAgreement;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ListenerLoginTrans so that its lazily built singleton can be handed to the ACK steps
 * as a listener and can persist failures through onFail.
 */
public class RedCLSMainClientService implements ListenerLoginTrans {

	/**
	 * Shared failure slot: descifrarSO resets it to null before the native call, its callback
	 * fills it on a hash mismatch or native error, and sendLogin sets it when the server returns a
	 * non-zero code.
	 */
	private static RedCLSProcesoErroneoException exception = null;

	/**
	 * Used only as a plain monitor for synchronized, wait and notify between descifrarSO and its
	 * native callback; its own lock and unlock methods are not called here.
	 */
	private  final static ReentrantLock lock = new ReentrantLock();

	/**
	 * Set under lock by the native decryption callback once it has finished, so descifrarSO
	 * knows when to stop waiting.
	 */
	private static boolean soDone = false;

	/**
	 * Shared native manager, created on first use with the context last stored in
	 * RedCLSMerchantConfigurationManager.context, so that context must be set before any path that
	 * builds it.
	 */
	private static WhiteBoxManager wbm = null;
	
	/**
	 * Singleton returned by getInstance; it serves as the ListenerLoginTrans for the ACK steps and
	 * as the target of onFail calls from static code.
	 */
	private static RedCLSMainClientService instance = null;

	/**
	 * Petition types for sendSSMPetition; each one selects an endpoint path and an action name in
	 * its switch.
	 */
	static final int INIT_LIBRARY = 0;
	static final int REGISTER_LIBRARY = 1;
	static final int LOGIN = 2;
	static final int CHANGE_PASS = 3;
	static final int SEND_LOG = 4;

	/**
	 * Sends the access request to /solicitudLogin. On success it returns the server's decoded
	 * reply; on a transport or HTTP failure it returns the caller's response object filled with an
	 * error code.
	 */
	static RedCLSLoginTransSolicitudAccesoResponse sendAccessPetition(Context context, final RedCLSLoginTransSolicitudAccesoData data, final RedCLSLoginTransSolicitudAccesoResponse response){
		// Stores the context globally, because getWbm and the callbacks later read it from there
		// rather than taking a parameter.
		RedCLSMerchantConfigurationManager.context = context;
		if (wbm == null) {
			wbm = new WhiteBoxManager(RedCLSMerchantConfigurationManager.context, 148);
		}
		
		String peticion = data.getPetition();
		Log.d("Peticion solicitud acceso", peticion);

		HttpResponse resp = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/solicitudLogin", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			// The caller's response object only carries errors; a successful call returns a new
			// object decoded from the reply instead.
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return response; 
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return response; 
		}

		// proccessComonResponse records the HTTP status in respData and returns the parsed body,
		// so the status check below must come after it.
		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		SharedPreferences sharedPreferences = context.getSharedPreferences("LoginTrans", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(respData.getRespuestaHttp() == 200){
			Log.d("respuesta solicitud acceso", json.toString()+"");
			
			// A new access request starts from scratch: every stored LoginTrans value is wiped,
			// and any previously decrypted library is deleted so it cannot be reused.
			// SharedPreferences applies clear before the puts of the same editor, so ESTADO
			// survives the commit.
			editor.clear();
			File file = new File(context.getFilesDir().getPath() + "/libWhitebox.so");
			if(file.exists())
				file.delete();
			
			Gson gson = new Gson();
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			// The outer JSON only wraps the reply; its mensaje field is itself a JSON string that
			// holds the real response.
			RedCLSLoginTransSolicitudAccesoResponse solicitudAccesoResponse = gson.fromJson(petitionDataResponse.getMensaje(), RedCLSLoginTransSolicitudAccesoResponse.class);
			// Code 0 moves the state to SOLICITUD_ENVIADA and any other code to NO_DISPONIBLE. The
			// value is stored as an enum ordinal, so reordering LoginTransState would change what
			// stored values mean.
			editor.putInt("ESTADO", (solicitudAccesoResponse.getCode()==0)?LoginTransState.SOLICITUD_ENVIADA.ordinal():LoginTransState.NO_DISPONIBLE.ordinal());
			editor.commit();
			return solicitudAccesoResponse;
		}
		else
		{
			// Any non-200 status becomes code 41 with the status appended, for example a 503 gives
			// "ERROR: HTTP Error CODE:503", and the state is set to NO_DISPONIBLE.
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
			editor.putInt("ESTADO", LoginTransState.NO_DISPONIBLE.ordinal());
			editor.commit();
			return response;
		}
	}
	
	/**
	 * Asks the server to disable this feature and returns true only when the reply is HTTP 200 and
	 * its decoded code is 0; transport and HTTP failures return false and leave the stored state
	 * untouched.
	 */
	public static boolean disableLoginTrans(Context context){
		RedCLSMerchantConfigurationManager.context = context;
		boolean result = false;
		
		// The request body holds only the current time in milliseconds, signed by
		// DisableLT.getPetition.
		DisableLT desLT = new DisableLT(System.currentTimeMillis());
		PetitionData petitionData = new PetitionData();
		petitionData.setMensaje(desLT.getPetition());

		String peticion = desLT.getPetition();
		Log.d("peticion disableLT", peticion);

		HttpResponse resp = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/desactivaLogin", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			return result; 
		} catch (RedCLSNoConnectionException e) {
			return result;
		}
			
		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		if(respData.getRespuestaHttp() == 200){
			Log.d("respuesta disableLT", json.toString()+"");
			Gson gson2 = new Gson();
			PetitionData petitionDataResponse = gson2.fromJson(json.toString(), PetitionData.class);
			
			RedCLSLoginTransLoginResponse response = gson2.fromJson(petitionDataResponse.getMensaje(), RedCLSLoginTransLoginResponse.class);
			
			// On a confirmed disable, all LoginTrans preferences are cleared, kk.tmp and
			// libWhitebox.so are deleted, and the state is reset to NO_DISPONIBLE.
			if (response!=null && response.getCode()==0){
				SharedPreferences sharedPreferences = context.getSharedPreferences("LoginTrans", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				
				File filesDir = context.getFilesDir();
				File lib = new File (filesDir.getPath()+"/libWhitebox.so");
				File kk = new File (filesDir ,"kk.tmp");
				if( kk.exists())
					kk.delete();
				if( lib.exists())
					lib.delete();
				editor.putInt("ESTADO", LoginTransState.NO_DISPONIBLE.ordinal());
				editor.commit();
			}
			// A 200 reply whose mensaje decodes to null or to a non-zero code also yields false.
			result = (response!=null && response.getCode()==0)?true:false;
		}
		else
		{
			return result;
			
		}
		return result;
	}

	/**
	 * Sends the key handshake to /handshake and returns the decoded reply, or the caller's
	 * response object filled with an error code.
	 */
	static RedCLSLoginTransHandshakeResponse sendHandSake(Context context, final RedCLSLoginTransHandshakeData data, final RedCLSLoginTransHandshakeResponse response){
		RedCLSMerchantConfigurationManager.context = context;
		if (wbm == null) {
			wbm = new WhiteBoxManager(RedCLSMerchantConfigurationManager.context, 148);
		}
		
		String peticion = data.getPetition();
		Log.d("Peticion handshake", peticion);

		HttpResponse resp = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/handshake", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return response; 
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return response; 
		}

		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		if(respData.getRespuestaHttp() == 200){
			Log.d("respuesta handshake", json.toString()+"");
			Gson gson = new Gson();
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			
			RedCLSLoginTransHandshakeResponse loginTransHandshakeResponse = gson.fromJson(petitionDataResponse.getMensaje(), RedCLSLoginTransHandshakeResponse.class);
			SharedPreferences sharedPreferences = context.getSharedPreferences("LoginTrans", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Only a successful handshake is persisted, as the raw mensaje, because updateOTP
			// later reads the server's public key from this stored copy.
			if (loginTransHandshakeResponse.getCode()==0 ){
				editor.putString("RedCLSLoginTransHandshakeResponse", petitionDataResponse.getMensaje());
				editor.commit();
			}
			return loginTransHandshakeResponse;
		}
		else
		{
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
			return response;
		}
	}

	/**
	 * Sends an auto-login request. Whatever happens, it returns a RedCLSLoginTransLoginResponse:
	 * errors are wrapped by building one from a RedCLSProcesoErroneoException that carries the
	 * code.
	 */
	public static RedCLSLoginTransLoginResponse sendAutoLogin(Context context, final RedCLSLoginTransAutoLoginData data){
		RedCLSMerchantConfigurationManager.context = context;
		String peticion = data.getPetition();
		Log.d("peticion auto Login", peticion);

		HttpResponse resp = null;
		// Errors are reported through the returned RedCLSLoginTransLoginResponse, built from an
		// exception that carries the same codes.
		RedCLSLoginTransAutologinResponse response = new RedCLSLoginTransAutologinResponse();
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/autoLogin", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			android.util.Log.e("Error", "servidor innaccesible");
			RedCLSProcesoErroneoException exc = new RedCLSProcesoErroneoException("Se ha producido un error en la comunicaci\u00f3n con el webservice", 1010);
			return new RedCLSLoginTransLoginResponse(context, exc); 
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			android.util.Log.e("Error", "no conncection");
			RedCLSProcesoErroneoException exc = new RedCLSProcesoErroneoException("No se detecta conexi\u00f3n a internet", 1004);
			return new RedCLSLoginTransLoginResponse(context, exc); 
		}

		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		Log.d("respuesta autologin", json.toString()+"");

		RedCLSLoginTransLoginResponse loginTransLoginResponse = null;
		if(respData.getRespuestaHttp() == 200){
			Gson gson = new Gson();
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			
			RedCLSLoginTransAutologinResponse loginTransAutoLoginResponse = gson.fromJson(petitionDataResponse.getMensaje(), RedCLSLoginTransAutologinResponse.class);
			// On code 0 the reply's activation data are used to rebuild local state, as if an
			// access request had been sent, and then activation proceeds with the derived code.
			if(loginTransAutoLoginResponse.getCode() == 0){
				// getMSG derives the code that is later passed to setActivationCode from the
				// activation code in the reply.
				String cod = data.getMSG(context, loginTransAutoLoginResponse.getDatosActivacion().getCodAct() );
				File filesDir = context.getFilesDir();
				File lib = new File (filesDir.getPath()+"/libWhitebox.so");
				File kk = new File (filesDir ,"kk.tmp");
				if( kk.exists())
					kk.delete();
				if( lib.exists())
					lib.delete();
				SharedPreferences sharedPreferences = context.getSharedPreferences("LoginTrans", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// clear runs before the puts below. The stored SolicitudAcceso data and response
				// are rebuilt from the reply's fuc, terminal, tipo and request id, so the later
				// steps find them as if sendAccessPetition had run.
				editor.clear();
				editor.putInt("ESTADO", LoginTransState.SOLICITUD_ENVIADA.ordinal());
				RedCLSLoginTransSolicitudAccesoData loginSolic = new RedCLSLoginTransSolicitudAccesoData(context);
				loginSolic.setFuc(loginTransAutoLoginResponse.getDatosActivacion().getFuc());
				// parseInt throws NumberFormatException if the terminal value isn't numeric, and
				// nothing here catches it.
				loginSolic.setTerminal(Integer.parseInt(loginTransAutoLoginResponse.getDatosActivacion().getTerminal()));
				loginSolic.setTipo(loginTransAutoLoginResponse.getDatosActivacion().getTipo());
				editor.putString("RedCLSLoginTransSolicitudAccesoData", gson.toJson(loginSolic));
				RedCLSLoginTransSolicitudAccesoResponse responseSolic = new RedCLSLoginTransSolicitudAccesoResponse();
				responseSolic.setCodSolicitud(loginTransAutoLoginResponse.getDatosActivacion().getIdSolicitud()+"");
				editor.putString("RedCLSLoginTransSolicitudAccesoResponse", gson.toJson(responseSolic));
				editor.commit();
				// The preferences are committed first, because setActivationCode continues the
				// flow with the data stored above.
				loginTransLoginResponse = RedCLSMerchantConfigurationManager.setActivationCode(cod, context);
				// The session header comes from SessionHeaderResponse, or is an empty string if it
				// was never stored.
				loginTransLoginResponse.setJsession(sharedPreferences.getString("SessionHeaderResponse", ""));
			}
			else{
				// A non-zero server code is passed through unchanged together with the server's
				// description.
				RedCLSProcesoErroneoException exc = new RedCLSProcesoErroneoException(loginTransAutoLoginResponse.getDesc(), loginTransAutoLoginResponse.getCode());
				loginTransLoginResponse = new RedCLSLoginTransLoginResponse(context, exc);
			}
		}
		else
		{
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
			RedCLSProcesoErroneoException exc = new RedCLSProcesoErroneoException("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp(), 41);
			loginTransLoginResponse = new RedCLSLoginTransLoginResponse(context, exc);
		}
		return loginTransLoginResponse;
	}
	
	/**
	 * Returns the shared manager, building it on first use from the context last stored globally.
	 */
	protected static WhiteBoxManager getWbm(){
		if (wbm == null) {
			wbm = new WhiteBoxManager(RedCLSMerchantConfigurationManager.context, 148);
		}
		return wbm;
	}
	
	/**
	 * Sends the signed key acknowledgement to /ackClaves. Two ResponseData types are in play: the
	 * local one only carries the HTTP status, while the logintransparente one carries the code and
	 * description that are returned.
	 */
	static es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData sendACK(Context context, final RedCLSLoginTransPetAckData data){
		RedCLSMerchantConfigurationManager.context = context;
		es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData response = new es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData();
		String peticion = data.getPetition();
		Log.d("peticion ack", peticion+"");

		HttpResponse resp = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/ackClaves", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return response; 
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return response; 
		}

		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		Log.d("response ack", json.toString());
		if(respData.getRespuestaHttp() == 200){
			Gson gson = new Gson();
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			
			es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData responseAck = gson.fromJson(petitionDataResponse.getMensaje(), es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);
			return responseAck;
		}
		else
		{
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
			return response;
		}
	}

	/**
	 * Sends the login to /login and returns the server's mensaje unchanged as the encrypted
	 * message, together with sessionToSign, which the caller handles afterwards.
	 */
	static RedCLSLoginTransLoginEncriptedResponse sendLogin(final Context context, final RedCLSLoginTransLoginData data, String sessionToSign){
		try{
			// Recording the location is optional; if the location classes are not available at
			// runtime, the NoClassDefFoundError is logged and the login goes on.
			TpvLibUtils.setOperationLocation(context);
		}
		catch(NoClassDefFoundError error)
		{
			Log.w("LocationRequest", "Cannot get current location");
		}
		RedCLSMerchantConfigurationManager.context = context;
		RedCLSLoginTransLoginEncriptedResponse encryptedLogin = new RedCLSLoginTransLoginEncriptedResponse();
		String peticion = data.getPetition();
		Log.d("peticion login", peticion);
		
		HttpResponse resp = null;
		
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/login", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			encryptedLogin.setCode(1010);
			encryptedLogin.setDesc("ERROR: Inaccesible server");
			return encryptedLogin; 
		} catch (RedCLSNoConnectionException e) {
			encryptedLogin.setCode(1004);
			encryptedLogin.setDesc("ERROR: No Connection");
			return encryptedLogin; 
		}

		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		Log.d("JSON RESPONSE login", json.toString());
		if(respData.getRespuestaHttp() == 200){
			Gson gson = new Gson();
			
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			
			encryptedLogin.setEncriptedMessage(petitionDataResponse.getMensaje());
			encryptedLogin.setSessionToSign(sessionToSign);
			
			SharedPreferences sharedPreferences = context.getSharedPreferences("LoginTrans", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Falls back to an empty string when no session header has been stored.
			String sessionToken = sharedPreferences.getString("SessionHeaderResponse", "");
			
			// Only a mensaje containing the text codeNew is parsed here as a plain login response
			// and stored. Any other mensaje is left for the caller to decrypt.
			if (petitionDataResponse.getMensaje().contains("codeNew")) {
				try {
					JSONObject mensaje = new JSONObject(petitionDataResponse.getMensaje());
					editor.putString("RedCLSLoginTransLoginResponse", petitionDataResponse.getMensaje());
					// Stores 0 under dc together with the raw login response.
					editor.putInt("dc", 0);
					
					RedCLSLoginTransLoginResponse loginTransLoginResponse = null;
					loginTransLoginResponse = new RedCLSLoginTransLoginResponse(mensaje, context);
					loginTransLoginResponse.setJsession(sessionToken);
					Log.e("SEsionHeader", ""+sessionToken);

					// A non-zero code is copied into the returned object and into the shared
					// exception, and the state is left as it was. Code 0 moves the state to
					// CODIGO_ACTIVADO.
					if (loginTransLoginResponse.getCode()!=0){
						 exception = RedCLSErrorCodes.getExceptionFromCode(loginTransLoginResponse.getCode(), loginTransLoginResponse.getDesc());
						 encryptedLogin.setCode(loginTransLoginResponse.getCode());
						 encryptedLogin.setDesc(loginTransLoginResponse.getDesc());
					}
					else
					{
						 editor.putInt("ESTADO", LoginTransState.CODIGO_ACTIVADO.ordinal());
					}
					editor.commit();
					
				} catch (JSONException e) {
					// When the mensaje isn't valid JSON, the failure goes to the singleton's
					// onFail, which stores it as error JSON under RedCLSLoginTransLoginResponse.
					getInstance().onFail(RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado"));
				}
			}
			// Set on every 200 reply; sendSSMPetition's LOGIN branch sets it back to false, so the
			// flag tells which path made the last login.
			editor.putBoolean("PeticionFromLoginTrans", true);
			editor.commit();
		}
		else
		{
			encryptedLogin.setCode(41);
			encryptedLogin.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
		}
		
		return encryptedLogin;
	}

	/**
	 * Sends a new-terminal request to /nuevoTerminal and returns the decoded code and description,
	 * or a local error code.
	 */
	static es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData addTerminal(Context context, final RedCLSLoginTransPetNuevoTerminal data){
		RedCLSMerchantConfigurationManager.context = context;
		es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData response = new es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData();
		String peticion = data.getPetition();

		HttpResponse resp = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/nuevoTerminal", "datoEntrada", peticion, null);
		} catch (RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return response; 
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return response; 
		}

		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		if(respData.getRespuestaHttp() == 200){
			
			Gson gson = new Gson();
			
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			
			es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData responseLoginTrNewTer = gson.fromJson(petitionDataResponse.getMensaje(), es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);
			return responseLoginTrNewTer;
		}
		else
		{
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
			return response;
		}
	}

	/**
	 * Sends a petition to the base URL from dameURLSSM rather than the URL used by the other
	 * methods. petType picks the endpoint, and the reply is filled into the caller's response
	 * object.
	 */
	static RedCLSGenericLibraryResponse sendSSMPetition(RedCLSGenericLibraryData data, RedCLSGenericLibraryResponse response, int petType){
		RedCLSMerchantConfigurationManager.context = data.getContext();

		try{
			TpvLibUtils.setOperationLocation(data.getContext());
		}
		catch(NoClassDefFoundError error)
		{
			Log.w("LocationRequest", "Cannot get current location");
		}

		SharedPreferences sharedPreferences = data.getContext().getSharedPreferences("LoginTrans", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		String urlAction = null;
		String urlSSM = null;
		boolean pload = false;

		switch(petType){
		case INIT_LIBRARY:
			pload = false;
			urlAction = "init";
			urlSSM = "/init";
			break;
		case REGISTER_LIBRARY:
			pload = false;
			urlAction = "registro";
			urlSSM = "/registro";
			break;
		// Before an ordinary login is sent, the marker set by sendLogin is cleared and the state
		// becomes NO_DISPONIBLE, so even a failed login leaves it that way.
		case LOGIN:
			pload = false;
			urlAction = "login";
			urlSSM = "/login";
			editor.putBoolean("PeticionFromLoginTrans", false);
			editor.putInt("ESTADO", LoginTransState.NO_DISPONIBLE.ordinal());
			editor.commit();
			break;
		case CHANGE_PASS:
			pload = false;
			urlAction = "cambiopwd";
			urlSSM = "/cambiopwd";
			break;
		case SEND_LOG:
			// Only SEND_LOG uploads as multipart, and it casts data to RedCLSLoggerSendFilesData
			// to get the file name, so callers must pass that type with this petType.
			pload = true;
			urlAction = "logTer";
			urlSSM = "/logTer";
			break;
		}
		
		HttpResponse resp = null;
		try {
			if (pload){
				resp = RedCLSHttpPetition.sendHttpsMultiPart(data.getContext(), RedCLSClientServicesSSMUtils.dameURLSSM(), urlSSM, urlAction, data.generateXML(), null, ((RedCLSLoggerSendFilesData)data).getFileName());
			} else if (urlSSM != null) {
				// Unknown petition types send nothing
				resp = RedCLSHttpPetition.sendHttps(data.getContext(), RedCLSClientServicesSSMUtils.dameURLSSM(), urlSSM, urlAction, data.generateXML(), null);
			}
		} catch (RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return response;
		} catch (RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return response;
		} catch (RedCLSProcesoErroneoException e){
			// A processing error raised during the send becomes code 1008, with the exception's
			// return message as the description.
			response.setCode(1008);
			response.setDesc("ERROR: "+e.getMsgReturn());
			return response;
		}
		// Callers must pass one of the five constants; for any other value nothing is sent and
		// resp is still null at this point.
		assert resp != null;
		Header []header = resp.getAllHeaders();
		
		
		String cookieHeader = null;
		// Keeps the first Set-Cookie header only; if there is none, cookieHeader stays null and a
		// login response receives a null session.
		for (Header head: header) {
			if (head.getName().equals("Set-Cookie")){
				cookieHeader = head.getValue();
				break;
			}
		}
		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);

		if(respData.getRespuestaHttp() == 200){
			// getDataFromJson fills the caller's own response object, and that object is what gets
			// returned.
			response.getDataFromJson(json);
			// Only a LOGIN reply carried in a RedCLSLoginSsmResponse receives the cookie as its
			// session.
			if (petType==LOGIN && response instanceof RedCLSLoginSsmResponse){
				((RedCLSLoginSsmResponse)response).setJsession(cookieHeader);
			}
		}
		else
		{
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:"+respData.getRespuestaHttp());
		}
		return response;	
	}

	/**
	 * Opens a session at /iniciarSesion with an empty parameter and keeps the first Set-Cookie
	 * header. It returns a SessionResponse whose session id comes from the message or, failing
	 * that, from the cookie.
	 */
	static SessionResponse sendIDSession(Context context){
		RedCLSMerchantConfigurationManager.context = context;
		
		
		HttpResponse resp = null;
		String headerSession = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/iniciarSesion", "", "", null);
			Header[] headers = resp.getAllHeaders();
			for (Header head: headers) {
				if (head.getName().equals("Set-Cookie")){
					headerSession = head.getValue();
					break;
				}
			}
		} catch (RedCLSServerInaccesibleException e) {
			return new SessionResponse(1010, null, null);  
		} catch (RedCLSNoConnectionException e) {
			return new SessionResponse(1004, null, null); 
		}
		SessionResponse responseSession = null;
		ResponseData respData = new ResponseData();
		JSONObject json = RedCLSJSONParser.proccessComonResponse(resp, respData);
		if(respData.getRespuestaHttp() == 200){
			Gson gson = new Gson();
			PetitionData petitionDataResponse = gson.fromJson(json.toString(), PetitionData.class);
			String sMensaje = petitionDataResponse.getMensaje();
			try{
				JSONObject jMensaje = new JSONObject(sMensaje);
				// Without an idSesion field, the id comes from the cookie: the text after the
				// first '=', with leading zeros stripped (a lone 0 is kept), cut at the first ':'.
				// For example "SID=000123:abc; Path=/" gives "000123:abc; Path", then "123:abc;
				// Path", then "123". A value without ':' makes substring throw.
				if(!jMensaje.has("idSesion")){
					Header[] headers = resp.getAllHeaders();
					headerSession = null;
					for (Header head: headers) {
						if (head.getName().equals("Set-Cookie")){
							headerSession = head.getValue();
							break;
						}
					}
					assert headerSession != null;
					String sesionRDX = headerSession.split("=")[1];
					sesionRDX = sesionRDX.replaceFirst( "^0+(?!$)", "");
					sesionRDX = sesionRDX.substring(0, sesionRDX.indexOf(":"));
					es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData response = gson.fromJson(petitionDataResponse.getMensaje(), es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);
					responseSession = new SessionResponse(response.getCode(), sesionRDX, headerSession);
				}else{
					// When the message does name idSesion, it is decoded straight into
					// SessionResponse and the cookie is attached afterwards.
					responseSession = gson.fromJson(petitionDataResponse.getMensaje(), SessionResponse.class);
					responseSession.setHeaderSession(headerSession);
				}
				return responseSession;
			}catch (JSONException json2){
				Header[] headers = resp.getAllHeaders();
				String cookieHeader = null;
				for (Header head: headers) {
					if (head.getName().equals("Set-Cookie")){
						cookieHeader = head.getValue();
						break;
					}
				}
				assert cookieHeader != null;
				String sesionRDX = cookieHeader.split("=")[1];
				sesionRDX = sesionRDX.replaceFirst( "^0+(?!$)", "");
				sesionRDX = sesionRDX.substring(0, sesionRDX.indexOf(":"));
				es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData response = gson.fromJson(petitionDataResponse.getMensaje(), es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);
				responseSession = new SessionResponse(response.getCode(), sesionRDX, cookieHeader);
				return responseSession;
			}
		}
		else
		{
			// A non-200 status gives code 41, but the cookie captured earlier is still returned.
			return new SessionResponse(41, null, headerSession);
		}

	}
	
	/**
	 * Lazily creates the single instance used as a listener by the static code.
	 */
	static private RedCLSMainClientService getInstance() {
		if(instance == null) {
			instance = new RedCLSMainClientService();
		}
		return instance;
	}
	/**
	 * Decrypts the downloaded kk.tmp into libWhitebox.so with the native manager. It blocks until
	 * the callback has compared the file's SHA-256 with shaCert, then sends a signed ACK if no
	 * failure was recorded. kk.tmp must already exist; if it doesn't, the method reports code 81.
	 */
	static public void descifrarSO(final String fileIn, final String shaCert, final ListenerLoginTrans listenerTr){
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			wbm = getWbm();
			in = RedCLSMerchantConfigurationManager.context.openFileInput("kk.tmp"); 

			wbm.setInputStream(in);
			out = RedCLSMerchantConfigurationManager.context.openFileOutput("libWhitebox.so", Context.MODE_PRIVATE);
			wbm.setOutputStream(out);
			
			SharedPreferences sharedPreferences = RedCLSMerchantConfigurationManager.context.getSharedPreferences("LoginTrans",  Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sharedPreferences.edit();

			// Both shared flags are reset before the async call so that values left by a previous
			// run cannot end the wait early or skip the ACK.
			exception = null;
			soDone = false;
			
			// The native call uses the OTP that updateOTP stored through
			// RedCLSEnrollmentLibrary.setOTP, so updateOTP must have run first.
			wbm.asyncCall(new WBMListener() {
				@Override
				public void done(NativeOutput result) {
					synchronized (lock) {
						// Status 0 counts as success. The decrypted file is then hashed and its
						// hex digest compared with shaCert, ignoring case.
						if (result != null && result.getStatus() == 0) {
							String shaFileSO = HexUtils.byteArrayToHexString(getSHA(new File(fileIn)));
							setSOVerified(shaFileSO.equalsIgnoreCase(shaCert));

							if (shaFileSO.equalsIgnoreCase(shaCert)) {
								Log.d("descifrar", "SHA verificado");
							} else {
								Log.d("descifrar", "SHA NO verificado");

								// On a hash mismatch the state goes back to SOLICITUD_ENVIADA and
								// code 80 is reported, so activation can be tried again.
								editor.putInt("ESTADO",
										LoginTransState.SOLICITUD_ENVIADA
												.ordinal());
								editor.commit();
								exception = RedCLSErrorCodes.getExceptionFromCode(80,
										"Código de activación erróneo");
								listenerTr.onFail(exception);
							}
						} else {
							// A null result or a non-zero native status is reported as code -1.
							exception = RedCLSErrorCodes.getExceptionFromCode(-1,
									"Error indeterminado");
							listenerTr.onFail(exception);
						}
						// The flag is set and the waiting thread is notified while the monitor is
						// still held, so the wait loop below cannot miss the signal.
						soDone = true;
						lock.notify();
					}
				}
			}, "decrpytFile",
					RedCLSEnrollmentLibrary.getOTP());
			
			// Block until the native decryption callback has checked the library
			synchronized (lock) {
				while (!soDone) {
					try {
						// An interrupt does not end the wait: the loop goes on until the callback
						// sets soDone, and the interrupt status is not restored.
						lock.wait();
					} catch (InterruptedException e) {
						lock.notify();
					}
				}
			}
			// Null here means the callback found the hash matching. A mismatch or a native failure
			// has already been reported to listenerTr.
			if(exception == null){
				// The ACK is signed with the same manager and sent with the singleton as listener,
				// so later failures are stored through onFail instead of reaching listenerTr.
				RedCLSLoginTransPetAckData data = RedCLSEnrollmentLibrary.signACKMessage(wbm, (ListenerLoginTrans) RedCLSMainClientService.getInstance());   
				LoginTransTasks.sendACK(RedCLSMerchantConfigurationManager.context, data, (ListenerLoginTrans) RedCLSMainClientService.getInstance());  
			}
			// Cleared again so that the next run starts without a stale failure.
			exception = null;
		} catch (FileNotFoundException e) {
			exception = RedCLSErrorCodes.getExceptionFromCode(81,
					"Su codigo de activación ya había sido enviado previamente");
			listenerTr.onFail(exception);

		}
	}

	/**
	 * Downloads the encrypted payload from /descargaSO into kk.tmp and hands it to descifrarSO.
	 * Every failure, whether transport, HTTP, I/O or from decryption, reaches listenerTr as code
	 * -1.
	 */
	static protected void downloadSO(Context context, final RedCLSLoginTransDownloadSOData data, final String shaCert, ListenerLoginTrans listenerTr){
		RedCLSMerchantConfigurationManager.context = context;
		File filesDir = context.getFilesDir();
		if (wbm == null) {
			wbm = new WhiteBoxManager(RedCLSMerchantConfigurationManager.context, 148);
		}
		
		File lib = new File (filesDir.getPath()+"/libWhitebox.so");
		File kk = new File (filesDir ,"kk.tmp");
		// Old copies are removed before the request, so a failed download leaves neither kk.tmp
		// nor libWhitebox.so behind.
		if( kk.exists())
			kk.delete();
		if( lib.exists())
			lib.delete();
		
		Log.d("peticion downloadSO", data.getPetition()+"");

		HttpResponse resp = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			resp = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/descargaSO", "datoEntrada", data.getPetition(), null);
		} catch (RedCLSServerInaccesibleException e) {

			listenerTr.onFail(RedCLSErrorCodes.getExceptionFromCode(-1,
					"Error indeterminado"));
			return;
		} catch (RedCLSNoConnectionException e) {
			listenerTr.onFail(RedCLSErrorCodes.getExceptionFromCode(-1,
					"Error indeterminado"));

			return;
		}


		try 
		{
			assert resp != null;
			// Any status other than 200 is reported without writing kk.tmp.
			if (resp.getStatusLine().getStatusCode() != 200) {
				listenerTr.onFail(RedCLSErrorCodes.getExceptionFromCode(-1,
						"Error indeterminado"));
				return;
			}
			File outputFile = new File(filesDir ,"kk.tmp");
			fos = new FileOutputStream(outputFile);
			is = resp.getEntity().getContent();


			// Copies the body in 1024-byte chunks until read returns 0 or -1 at the end of the
			// stream.
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = is.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, bufferLength);
			}
			// The stream is closed before decryption so that every byte is on disk when
			// descifrarSO opens kk.tmp; the second close in finally has no further effect on it.
			fos.close();

			// Passes the path of the decrypted output, since that is the file whose hash is
			// checked against shaCert.
			descifrarSO(filesDir.getPath()+"/libWhitebox.so", shaCert, listenerTr);
		} catch (Exception e) {
			listenerTr.onFail(RedCLSErrorCodes.getExceptionFromCode(-1,
					"Error indeterminado"));
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	private  static void setSOVerified(boolean b) {

	}
	
	/**
	 * Returns the SHA-256 of the file, or null if anything fails, in which case the failure is
	 * also stored through the singleton's onFail.
	 */
	private static byte[] getSHA(File fileSO){
		byte[] mdbytes = null;
		RandomAccessFile raf = null;
		try {
			raf  = new RandomAccessFile(fileSO, "r");
			MessageDigest digest = MessageDigest.getInstance("SHA-256");

			byte data[] = new byte[16 * 1024];
			int read;
			long end = raf.length();
			long i = 0;

			while (i < end ){
				// Each pass reads at most 16 KiB: a 40000-byte file is read as 16384, 16384 and
				// then 7232 bytes.
				read = (int) ((end-i)>=(16*1024)? (16*1024) :  (end-i));
				raf.read(data, 0, read);
				digest.update(data, 0, read);
				i = i+read;
			}
			raf.close();
			mdbytes = new byte[digest.getDigestLength()];
			mdbytes = digest.digest(); 
		} catch (Exception e) {
			getInstance().onFail(RedCLSErrorCodes.getExceptionFromCode(-1,
					"Error indeterminado"));
		} finally {
			closeQuietly(raf);
		}
		return mdbytes;
	}

	/**
	 * Closes c if it isn't null; an IOException on close is ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}
	/**
	 * Stores the failure as error JSON under RedCLSLoginTransLoginResponse, the same key where
	 * sendLogin keeps a successful reply, so readers see whichever was written last.
	 */
	@Override
	public void onFail(RedCLSProcesoErroneoException e) {
		SharedPreferences sharedPreferences = RedCLSMerchantConfigurationManager.context.getSharedPreferences("LoginTrans", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("RedCLSLoginTransLoginResponse", new RedCLSLoginTransLoginResponse(RedCLSMerchantConfigurationManager.context, e).getJSonFronDataError().toString());
		editor.commit();
	}
	
	/**
	 * Derives the decryption OTP by ECDH: the local private key is agreed with the server public
	 * key from the stored handshake reply. The hex of the shared secret plus the activation code
	 * is then hashed with SHA-256 and stored through RedCLSEnrollmentLibrary.setOTP.
	 */
	public void updateOTP(RedCLSLoginTransHandshakeData handshakeData) {
		SharedPreferences sharedPreferences = RedCLSMerchantConfigurationManager.context.getSharedPreferences("LoginTrans", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// With no stored handshake, Gson returns null for the empty default, and the method does
		// nothing.
		RedCLSLoginTransHandshakeResponse handshakereseponse = gson.fromJson(sharedPreferences.getString("RedCLSLoginTransHandshakeResponse", ""), RedCLSLoginTransHandshakeResponse.class);
		
		if(handshakereseponse != null){
			try {
				KeyAgreement ka = handshakeData.getaKeyAgree();
				// The private key is taken from handshakeData when it is set, and otherwise from
				// the hex value stored under privatekey.
				byte[] encKey = CifradoUtil.hexToByteArray(handshakeData.getPrivateKey() == null? sharedPreferences.getString("privatekey", null) :  handshakeData.getPrivateKey());
				PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(encKey);
				KeyFactory kf = KeyFactory.getInstance("ECDH");
				PrivateKey pkA = kf.generatePrivate(pkcs8KeySpec);
				ka.init(pkA);
				byte[] encodedServerKey = CifradoUtil.hexToByteArray(handshakereseponse.getCertPublico());
				X509EncodedKeySpec ks = new X509EncodedKeySpec(encodedServerKey);
				PublicKey pks = KeyFactory.getInstance("ECDH").generatePublic(ks);
				ka.doPhase(pks, true);
				String otp = RedCLSiTPVPCUtils.bytetoHex(ka.generateSecret());
				// The activation code must already be set, since it becomes part of the hashed OTP
				// input.
				otp = otp + RedCLSMerchantConfigurationManager.getActivationCode();
				otp = CifradoUtil.sha256(otp);
				RedCLSEnrollmentLibrary.setOTP(otp); 

			} catch (NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException e1) {
				e1.printStackTrace();
				onFail(new RedCLSProcesoErroneoException(e1.getMessage(), 1008));
			} catch (InvalidKeyException e2){
				e2.printStackTrace();
				onFail(new RedCLSProcesoErroneoException(e2.getMessage(), 1008));
			}
		}
	}
	
	/**
	 * Request body for disableLoginTrans. Gson skips static fields, so the JSON it produces holds
	 * only timestamp.
	 */
	private static class DisableLT implements Serializable {
		private static final long serialVersionUID = -5372127782678748747L;

		private long timestamp;						

		public DisableLT(long infoStoragedTs) {
			super();
			setTimestamp(infoStoragedTs);
		}
		private void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}


		/**
		 * Serialises this object, signs that JSON through RedCLSEnrollmentLibrary with the
		 * libWhitebox.so path, and wraps the JSON and its signature as mensaje and firma in a
		 * PetitionData.
		 */
		public String getPetition(){
			Gson gson = new Gson();
			String result = gson.toJson(this).toString();
			String signature = RedCLSEnrollmentLibrary.signMessage(RedCLSMerchantConfigurationManager.context.getFilesDir().getPath() + "/libWhitebox.so", result);
			PetitionData petitionData = new PetitionData();
			petitionData.setMensaje(result);
			petitionData.setFirma(signature);

			return gson.toJson(petitionData).toString();
		}

		public long getTimestamp() {
			return timestamp;
		}

	}
}
