package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.movilidad.whitebox.NativeOutput;
import es.lorlavan.movilidad.whitebox.WhiteBoxManager;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDownloadSOData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginEncriptedResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.SessionResponse;

/**
 * Public entry to the requests of RedCLSMainClientService (merchant login and password change,
 * and the transparent-login steps), and to the white-box library that signs and decrypts for the
 * activated terminal.
 */
public class RedCLSEnrollmentLibrary {

	private static String otp;

	public static RedCLSLoginSsmResponse login(RedCLSLoginSsmData data) {
		return (RedCLSLoginSsmResponse) RedCLSMainClientService.sendSSMPetition(data, new RedCLSLoginSsmResponse(), RedCLSMainClientService.LOGIN);
	}

	public static RedCLSChangePassSsmResponse changePass(RedCLSChangePassSsmData data) {
		return (RedCLSChangePassSsmResponse) RedCLSMainClientService.sendSSMPetition(data, new RedCLSChangePassSsmResponse(), RedCLSMainClientService.CHANGE_PASS);
	}

	public static RedCLSLoginTransHandshakeResponse peticionHandshake(Context context, RedCLSLoginTransHandshakeData data) {
		return RedCLSMainClientService.sendHandSake(context, data, new RedCLSLoginTransHandshakeResponse());
	}

	public static void peticionDownloadSO(Context context, RedCLSLoginTransDownloadSOData data, String signature, ListenerLoginTrans lis) {
		RedCLSMainClientService.downloadSO(context, data, signature, lis);
	}

	public static ResponseData sendACK(Context context, RedCLSLoginTransPetAckData data) {
		return RedCLSMainClientService.sendACK(context, data);
	}

	public static SessionResponse sendIDSession(Context context) {
		return RedCLSMainClientService.sendIDSession(context);
	}

	public static RedCLSLoginTransLoginEncriptedResponse sendLogin(Context context, RedCLSLoginTransLoginData data, String sessionKey) {
		return RedCLSMainClientService.sendLogin(context, data, sessionKey);
	}

	/** The ACK of the verified library; getPetition signs it with that library. */
	public static RedCLSLoginTransPetAckData signACKMessage(WhiteBoxManager wbm, ListenerLoginTrans lis) {
		return new RedCLSLoginTransPetAckData();
	}

	/** The message signed by the white-box library at libraryPath, or null when it cannot sign. */
	public static String signMessage(String libraryPath, String message) {
		NativeOutput out = RedCLSMainClientService.getWbm().call("signMessage", libraryPath, message);
		return out.getStatus() == 0 ? out.getData() : null;
	}

	/** The message decrypted by the white-box library at libraryPath; a failure goes to lis and gives null. */
	public static String decryptMessage(String libraryPath, String message, String key, ListenerLoginTrans lis) {
		NativeOutput out = RedCLSMainClientService.getWbm().call("decryptMessage", libraryPath, message, key);
		if (out.getStatus() != 0) {
			lis.onFail(RedCLSErrorCodes.getExceptionFromCode(out.getStatus(), "Error indeterminado"));
			return null;
		}
		return out.getData();
	}

	public static String getOTP() {
		return otp;
	}

	public static void setOTP(String otp) {
		RedCLSEnrollmentLibrary.otp = otp;
	}
}
