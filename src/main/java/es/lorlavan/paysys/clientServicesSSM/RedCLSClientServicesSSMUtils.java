/*
 * Builds each service address by appending a fixed path to the base address configured for the
 * current environment. It also reads the device and app data that requests send along: app
 * version, OS release, Android ID and package name.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

/**
 * Server addresses and device data for the requests. The servers' base address is a setting:
 * "HOST_URL_" + environment in the "RedCLSConfiguration" preferences (e.g. HOST_URL_2 =
 * http://127.0.0.1:8080); each service is a path under it.
 */
public class RedCLSClientServicesSSMUtils {

	private static String dameURL(String service) {
		Context context = RedCLSMerchantConfigurationManager.context;
		String base = context == null ? null : context.getSharedPreferences("RedCLSConfiguration", 0)
				.getString("HOST_URL_" + RedCLSConfigurationLibrary.getEnvironment(), null);
		return base == null ? null : base + service;
	}

	public static String dameURLSSM() {
		return dameURL("/ssm");
	}

	public static String dameURLSSMLoginTrans() {
		return dameURL("/logintrans");
	}

	/** The card operations (sale, refund, query, signature). */
	public static String dameURLOperativa() {
		return dameURL("/tpvpc");
	}

	public static String dameURLGestionProductos() {
		return dameURL("/sync/gestionProductos");
	}

	public static String dameURLConsultaProductos() {
		return dameURL("/sync/consultaProductos");
	}

	public static String dameURLGestionCategorias() {
		return dameURL("/sync/gestionCategorias");
	}

	public static String dameURLConsultaCategorias() {
		return dameURL("/sync/consultaCategorias");
	}

	public static String dameURLAltaVenta() {
		return dameURL("/sync/altaVenta");
	}

	public static String dameURLConsultaVenta() {
		return dameURL("/sync/consultaVenta");
	}

	public static String dameURLConsultaIva() {
		return dameURL("/sync/consultaIva");
	}

	public static String dameURLConsultaUdsMedida() {
		return dameURL("/sync/consultaUdsMedida");
	}

	/**
	 * Gives null when the package manager lookup throws, for example when the package is not
	 * found. RedCLSLoginSsmData then writes the text "null" inside its verApp element, since
	 * string concatenation turns null into that word.
	 */
	public static String getVerApp(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getOperativeSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Reads the ANDROID_ID value of Settings.Secure for this device.
	 */
	public static String getUniqueDispotiveIdentifier(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppBundle(Context context) {
		return context.getPackageName();
	}
}
