package es.lorlavan.paysys.Operative;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

/**
 * Library configuration: its version, the environment whose server address is used (see
 * RedCLSClientServicesSSMUtils) and the app's licence, a setting ("APP_LICENSE" in the
 * "RedCLSConfiguration" preferences) that goes into the signature of the requests.
 */
public class RedCLSConfigurationLibrary {

	private static int environment = 2;

	public static String getVerSdk() {
		return "1.0";
	}

	public static int getEnvironment() {
		return environment;
	}

	public static void setEnvironment(int environment) {
		RedCLSConfigurationLibrary.environment = environment;
	}

	public static String getAppLicense() {
		Context context = RedCLSMerchantConfigurationManager.context;
		return context == null ? null : context.getSharedPreferences("RedCLSConfiguration", 0).getString("APP_LICENSE", null);
	}
}
