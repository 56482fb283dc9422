package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.clientServicesSSM.ListenerLoginTrans;
import es.lorlavan.paysys.clientServicesSSM.LoginTransTasks;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSEnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUserInfoManager;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransHandshakeData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

import org.json.JSONObject;

/**
 * Merchant user operations: login (which gives the merchants and terminals), password change, and
 * the activation of the transparent login. context is the last context an entry point was given;
 * the library reads its settings through it.
 */
public class RedCLSMerchantConfigurationManager {

	public static Context context;

	private static String activationCode;

	/** A login; the user's data it returns is kept for the password change, also when the login was refused. */
	public static RedCLSLoginSsmResponse login(RedCLSLoginData data) {
		context = data.getContext();
		RedCLSLoginSsmResponse response = RedCLSEnrollmentLibrary.login(new RedCLSLoginSsmData(data));
		if (response.getUserInfo() != null) {
			RedCLSUserInfoManager.saveInfo(context, data.getUser(), response.getUserInfo());
		}
		return response;
	}

	/** Needs a login of the user on this device first (its user data signs the request). */
	public static RedCLSChangePassSsmResponse changePass(RedCLSChangePassData data) {
		context = data.getContext();
		return RedCLSEnrollmentLibrary.changePass(new RedCLSChangePassSsmData(data));
	}

	public static String getActivationCode() {
		return activationCode;
	}

	/**
	 * Activates the transparent login with the code: key exchange, download and check of the
	 * terminal's library, session and login. Returns the login's answer, or the failure that
	 * stopped it.
	 */
	public static RedCLSLoginTransLoginResponse setActivationCode(String code, Context ctx) {
		context = ctx;
		activationCode = code;
		final RedCLSProcesoErroneoException[] failure = new RedCLSProcesoErroneoException[1];
		LoginTransTasks.sendHandShake(ctx, new RedCLSLoginTransHandshakeData(), new ListenerLoginTrans() {
			@Override
			public void onFail(RedCLSProcesoErroneoException error) {
				failure[0] = error;
			}
		});
		if (failure[0] != null) return new RedCLSLoginTransLoginResponse(ctx, failure[0]);
		try {
			return new RedCLSLoginTransLoginResponse(new JSONObject(ctx.getSharedPreferences("LoginTrans", 0).getString("RedCLSLoginTransLoginResponse", "")), ctx);
		} catch (Exception e) {
			return new RedCLSLoginTransLoginResponse(ctx, new RedCLSProcesoErroneoException("Error indeterminado", -1));
		}
	}
}
