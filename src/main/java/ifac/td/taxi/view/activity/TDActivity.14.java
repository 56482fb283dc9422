package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.td.taxi.DebugLog;
import com.td.taxi.GeocoderState;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TDActivity extends Activity implements View.OnClickListener {

	public static final int REQUEST_CODE_22 = 22;
	public static final int REQUEST_CHANGEPINPASS = 23;
	public static final int LIMIT_50 = 50;
	static public final String LIGHT_ON_KEY = "LIGHT_ON";
	public static final int REQUEST_CODE_25 = 25;
	public static final int REQUEST_CODE_49 = 49;
	public static final int REQUEST_CODE_50 = 50;
	public static final int REQUEST_CODE_51 = 51;
	static public final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
	public static final int REQUEST_CODE_6 = 6;
	public static final int REQUEST_CODE_1 = 1;
	static public final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
	public static final int REQUEST_CODE_32 = 32;
	public static final int REQUEST_CODE_4 = 4;
	static public final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
	static public final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
	public static final int DEFAULT_COUNT = 2;
	/**
	 * The values 1, 2 and 4 are distinct bits, so they can be OR-ed without overlap. modeOff is 0.
	 */
	public static final int modeOff = 0;
	public static final int modeFirst = 1;
	public static final int modeSecond = 2;
	public static final int modeThird = 4;

	private static String LOG_TAG = "TDActivity";
	public static String BUILD_DATE = "2017-09-12";

	static private int configLevel = 0;
	static private int configOffset = 0;
	static private int currentMode = 0;
	static private int configMode = 2;
	static public boolean debugMode = false;
	static public boolean testMode = false;
	public static int timeoutSeconds = 60;
	public static int counter = 0;
	public static int limitSeconds = 60;
	public static int timeSeconds = 900;
	public static int maxValue = 99;
	private static int segsDevuelveDesp = 600;
	public static boolean addFlag = true;

	public static int[] intArray8 = new int[8];

	public static int amount = 0;

	private static boolean featureEnabled = true;
	private static boolean closeButtonEnabled = true;
	private static int decimalPlaces = 2;
	private static String decimalSeparator = ".";
	private static String currencySymbol = " \u20ac";
	private static int offsetZonas = 10;
	private static boolean parkingKeyFilter = true;
	private static int hdopMaximo = 15;
	private static int numSatelitesMinimo = 5;
	private static boolean taximetroOffDesubica = false;
	private static boolean devolverDespacho = true;
	private static boolean devolverOcupado = true;
	private static boolean noHayClienteOcupado = true;
	private static boolean detalleTaxis = true;
	private static boolean detalleServicios = true;
	private static boolean modificarImportesAbonado = true;
	private static boolean modificarImportesCredito = true;
	private static int importeMaximoManual = 0;
	private static boolean permitePropinas = true;
	private static int importeMaximoPropinas = 0;
	private static boolean permitePeajes = true;
	private static int importeMaximoPeajes = 0;
	private static int tipoAlarmas = 0;
	private static int importeMinimoAeropuerto = 0;
	private static boolean importeMinimoAeroSupl = true;
	private static int modoInicioTurno = 0;
	private static boolean mostrarDireccionTckSrv = false;
	public static boolean primaryFlag = false;
	public static boolean secondaryFlag = false;
	public static String currencyCode = "978";
	public static String newVersion = "000";
	public static String currentVersion = "000";
	public static boolean statusFlag = false;
	public static boolean alertFlag = false;
	public static String deviceManufacturer = "";
	public static String deviceModel = "";
	public static String androidRelease = "";
	public static String deviceSerial = "";
	public static int numStoredTxs = 0;
	public static float density = 1.5F;
	public static int heightPixels = 800;
	public static int widthPixels = 480;
	private static String PRINTER_SUFFIX = "D";
	private static String driverCode = "";
	private static String keyName = "";
	private static String primaryText = "";
	private static String secondaryText = "";
	private static String CPD_NAME = "bravocpd";
	private static String xmppHost = "xmpp.provider.example";
	private static boolean newVersionInstalled = false;
	private static int txsMaskPending = 0;
	private static BravoService bravoService = null;
	private static boolean serviceBound = false;
	private static boolean auctionActive = false;
	public static boolean allowBack = true;
	public static boolean allowCancel = true;
	public static int screenState = 0;
	private static String stopDetected = "";
	private static String lastStop = "";
	private static boolean enPrimerPlano = false;
	private static int gpsState = 4;
	private static boolean ingenicoPresent = false;
	private static boolean printEnabled = false;
	private static boolean auxiliaryEnabled = false;
	private static String ringtoneTitle = "";
	private static String notificationTitle = "";
	private static boolean abonadoFechaActive = false;
	private static boolean code51Active = false;
	private static boolean abonadoNumberActive = false;
	private static boolean bravoPending = false;
	private static int pendingArg1 = 0;
	private static int pendingArg2 = 0;
	private static String pendingText = "";
	private static boolean showCurrencyChoice = false;
	private static boolean alternateModeEnabled = false;
	private static boolean remoteModeEnabled = false;
	private static Geocoder geocoder = null;
	private static int waitSeconds = 0;
	/**
	 * Each instance owns four worker threads, and address lookups are queued on them.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(4);

	private void showChangePinPadExpiredPassword(String user, String pass) {
		DebugLog.debug(LOG_TAG, "showChangePinPadExpiredPassword()");
		Intent intent = new Intent(TDActivity.this, PinpadChangePasswordActivity.class);
		intent.putExtra("USUARIO", user);
		intent.putExtra("PASSWORD", pass);
		startActivityForResult(intent, REQUEST_CHANGEPINPASS);
	}

	public static void setTaximetroOffDesubica(boolean taximetroOffDesubica) {
		TDActivity.taximetroOffDesubica = taximetroOffDesubica;
		DebugLog.debug(LOG_TAG, "taximetrooffdesubica =" + taximetroOffDesubica);
	}

	/**
	 * Copies newVersion only when it differs and marks the install. The flag is never cleared
	 * here, so repeating the call with the same value changes nothing.
	 */
	public static void setNewVersion() {
		if (!currentVersion.equals(newVersion)) {
			DebugLog.debug(LOG_TAG, "setNewVersion() " + currentVersion + "->" + newVersion);
			currentVersion = newVersion;
			newVersionInstalled = true;
		}
	}

	public static void setOffsetZonas(int offsetZonas) {
		TDActivity.offsetZonas = offsetZonas;
		DebugLog.debug(LOG_TAG, "offsetzonas =" + offsetZonas);
	}

	@SuppressWarnings("static-access")
	private void handlePinpadChangeResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String usuario = data.getStringExtra("USUARIO");
			String password = data.getStringExtra("PASSWORD");
			String new1 = data.getStringExtra("NEW1");
			if (new1 != null) {
				loadLayoutWaitPinpad("CAMBIANDO CONTRASEÑA...");
				PinPadLorlavan.setUser(usuario);
				PinPadLorlavan.setPassword(password);
				PinPadLorlavan.setNewPassword(new1);
				sendToBravoService(46, 1, "", 0);
			}
		}
	}

	public static void setDecimalSeparator(String decimalSeparator) {
		TDActivity.decimalSeparator = decimalSeparator;
		DebugLog.debug(LOG_TAG, "separadordecimales =" + decimalSeparator);
	}

	public static void setDevolverDespacho(boolean devolverDespacho) {
		TDActivity.devolverDespacho = devolverDespacho;
		DebugLog.debug(LOG_TAG, "devolverdespacho =" + devolverDespacho);
	}

	public static int getTxsMaskPending() {
		return txsMaskPending;
	}

	public static void setHdopMaximo(int hdopMaximo) {
		TDActivity.hdopMaximo = hdopMaximo;
		DebugLog.debug(LOG_TAG, "hdopmaximo =" + hdopMaximo);
	}

	/**
	 * A null or empty symbol restores the euro default. For example, "$" becomes " $", while " $"
	 * is kept as it is.
	 */
	public static void setCurrencySymbol(String symbol) {
		if (symbol != null && symbol.length() > 0) {
			// The symbol is always shown separated from the amount by a space
			if (symbol.charAt(0) != ' ') {
				currencySymbol = " " + symbol;
			} else {
				currencySymbol = symbol;
			}
		} else {
			currencySymbol = " \u20ac";
		}
		DebugLog.debug(LOG_TAG, "abreviaturamoneda =" + currencySymbol);
	}

	public static void setDevolverOcupado(boolean devolverOcupado) {
		TDActivity.devolverOcupado = devolverOcupado;
		DebugLog.debug(LOG_TAG, "devolverocupado =" + devolverOcupado);
	}

	public static void setNumSatelitesMinimo(int numSatelitesMinimo) {
		TDActivity.numSatelitesMinimo = numSatelitesMinimo;
		DebugLog.debug(LOG_TAG, "numsatelitesminimo =" + numSatelitesMinimo);
	}

	public static void setNoHayClienteOcupado(boolean noHayClienteOcupado) {
		TDActivity.noHayClienteOcupado = noHayClienteOcupado;
		DebugLog.debug(LOG_TAG, "nohayclienteocupado =" + noHayClienteOcupado);
	}

	/**
	 * Stores importeMaximoManual, the name used in the log.
	 */
	public static void setTriggerZoneLength(int importeMaximoManual) {
		TDActivity.importeMaximoManual = importeMaximoManual;
		DebugLog.debug(LOG_TAG, "importemaximomanual =" + importeMaximoManual);
	}

	/**
	 * Stores detalleTaxis.
	 */
	public static void setBalancesEnabled(boolean detalleTaxis) {
		TDActivity.detalleTaxis = detalleTaxis;
		DebugLog.debug(LOG_TAG, "detalletaxis =" + detalleTaxis);
	}

	public static boolean isIngenicoPresent() {
		return ingenicoPresent;
	}

	/**
	 * Stores importeMaximoPropinas.
	 */
	public static void setMaxTariff(int importeMaximoPropinas) {
		TDActivity.importeMaximoPropinas = importeMaximoPropinas;
		DebugLog.debug(LOG_TAG, "importemaximopropinas =" + importeMaximoPropinas);
	}

	/**
	 * A null, empty or unchanged host is ignored. Only a real change marks the XMPP credentials as
	 * changed.
	 */
	public static void setDomainXmpp(String host) {
		if ((host != null) && (host.length() > 0) && !host.equals(xmppHost)) {
			xmppHost = host;
			DebugLog.debug(LOG_TAG, "set_domainXMPP()=" + host);
			setXmppCredentialsChanged(true);
		}
	}

	public static void setDetalleServicios(boolean detalleServicios) {
		TDActivity.detalleServicios = detalleServicios;
		DebugLog.debug(LOG_TAG, "detalleservicios =" + detalleServicios);
	}

	public static boolean isPrintEnabled() {
		return printEnabled;
	}

	public static void setImporteMaximoPeajes(int importeMaximoPeajes) {
		TDActivity.importeMaximoPeajes = importeMaximoPeajes;
		DebugLog.debug(LOG_TAG, "importemaximopeajes =" + importeMaximoPeajes);
	}

	public static void setGeocoderName(String name) {
		GeocoderState.setGeocoderName(name);
	}

	/**
	 * Stores modificarImportesAbonado.
	 */
	public static void setListAbonadoRequired(boolean modificarImportesAbonado) {
		TDActivity.modificarImportesAbonado = modificarImportesAbonado;
		DebugLog.debug(LOG_TAG, "modificarimportesabonado =" + modificarImportesAbonado);
	}

	public static boolean isAuxiliaryEnabled() {
		return auxiliaryEnabled;
	}

	public static String getStopDetected() {
		return stopDetected;
	}

	public static void setTipoAlarmas(int tipoAlarmas) {
		TDActivity.tipoAlarmas = tipoAlarmas;
		DebugLog.debug(LOG_TAG, "tipoalarmas =" + tipoAlarmas);
	}

	/**
	 * Null is stored as "". The credentials are marked changed only when the text actually
	 * differs.
	 */
	public static void setPrimaryText(String fm) {
		if (fm == null) {
			fm = "";
		}
		if (!primaryText.equals(fm)) {
			primaryText = fm;
			setXmppCredentialsChanged(true);
		}
	}

	public static void setModificarImportesCredito(boolean modificarImportesCredito) {
		TDActivity.modificarImportesCredito = modificarImportesCredito;
		DebugLog.debug(LOG_TAG, "modificarimportescredito =" + modificarImportesCredito);
	}

	public static String getLastStop() {
		return lastStop;
	}

	/**
	 * Stores importeMinimoAeropuerto.
	 */
	public static void setNumberMsgAbonado(int importeMinimoAeropuerto) {
		TDActivity.importeMinimoAeropuerto = importeMinimoAeropuerto;
		DebugLog.debug(LOG_TAG, "importeminimoaeropuerto =" + importeMinimoAeropuerto);
	}

	/**
	 * Null is stored as "". The credentials are marked changed only when the text actually
	 * differs.
	 */
	public static void setSecondaryText(String fn) {
		if (fn == null) {
			fn = "";
		}
		if (!secondaryText.equals(fn)) {
			secondaryText = fn;
			setXmppCredentialsChanged(true);
		}
	}

	/**
	 * Stores permitePropinas.
	 */
	public static void setProtocolVersion(boolean permitePropinas) {
		TDActivity.permitePropinas = permitePropinas;
		DebugLog.debug(LOG_TAG, "permitepropinas =" + permitePropinas);
	}

	/**
	 * Stores modoInicioTurno.
	 */
	public static void setTimeServices(int modoInicioTurno) {
		TDActivity.modoInicioTurno = modoInicioTurno;
		DebugLog.debug(LOG_TAG, "modoinicioturno =" + modoInicioTurno);
	}

	public static void setPermitePeajes(boolean permitePeajes) {
		TDActivity.permitePeajes = permitePeajes;
		DebugLog.debug(LOG_TAG, "permitepeajes =" + permitePeajes);
	}

	/**
	 * A non-positive timeSeconds disables the countdown whatever the card payment setting.
	 */
	public static boolean isCountdownActive() {
		return (timeSeconds > 0) && getCardPaymentAllowed();
	}

	public static boolean isVrfTag(String stop) {
		return (stop != null) && (stop.length() >= 5) && stop.contains("@vrf");
	}

	public static int getAmount() {
		return amount;
	}

	public static void setGpsState(int state) {
		gpsState = state;
	}

	public static void setDriverCode(String driverCode) {
		TDActivity.driverCode = driverCode;
	}

	public static void setImporteMinimoAeroSupl(boolean importeMinimoAeroSupl) {
		TDActivity.importeMinimoAeroSupl = importeMinimoAeroSupl;
		DebugLog.debug(LOG_TAG, "importeminimoaerosupl =" + importeMinimoAeroSupl);
	}

	public static void setSegsDevuelveDesp(int segsDevuelveDesp) {
		TDActivity.segsDevuelveDesp = segsDevuelveDesp;
	}

	public static void setKeyName(String keyName) {
		TDActivity.keyName = keyName;
	}

	public static void setMostrarDireccionTckSrv(boolean mostrarDireccionTckSrv) {
		TDActivity.mostrarDireccionTckSrv = mostrarDireccionTckSrv;
		DebugLog.debug(LOG_TAG, "mostrardirecciontcksrv =" + mostrarDireccionTckSrv);
	}

	public static boolean isFeatureEnabled() {
		return featureEnabled;
	}

	public static void setConfigMode(int configMode) {
		TDActivity.configMode = configMode;
	}

	/**
	 * Null is stored as "". The value is logged only when it changes.
	 */
	public static void setRingtoneTitle(String title) {
		if (title == null) {
			ringtoneTitle = "";
			DebugLog.debug(LOG_TAG, "set_ringtoneTitle() = null");
		} else {
			if (ringtoneTitle == null) {
				ringtoneTitle = title;
				DebugLog.debug(LOG_TAG, "set_ringtoneTitle() = " + title);
			} else {
				if (!ringtoneTitle.equals(title)) {
					ringtoneTitle = title;
					DebugLog.debug(LOG_TAG, "set_ringtoneTitle() = " + title);
				}
			}
		}
	}

	public static void setPrimaryFlag(boolean flag) {
		primaryFlag = flag;
	}

	public static boolean isCloseButtonEnabled() {
		return closeButtonEnabled;
	}

	public static int getDecimalPlaces() {
		return decimalPlaces;
	}

	public static void setWaitSeconds(int waitSeconds) {
		TDActivity.waitSeconds = waitSeconds;
	}

	/**
	 * Null is stored as "". The value is logged only when it changes.
	 */
	public static void setNotificationTitle(String title) {
		if (title == null) {
			notificationTitle = "";
			DebugLog.debug(LOG_TAG, "set_notificationTitle() = null");
		} else {
			if (notificationTitle == null) {
				notificationTitle = title;
				DebugLog.debug(LOG_TAG, "set_notificationTitle() = " + title);
			} else {
				if (!notificationTitle.equals(title)) {
					notificationTitle = title;
					DebugLog.debug(LOG_TAG, "set_notificationTitle() = " + title);
				}
			}
		}
	}

	public static void setSecondaryFlag(boolean flag) {
		secondaryFlag = flag;
	}

	/**
	 * The setter accepts null or empty, so readers fall back to ".".
	 */
	public static String getDecimalSeparator() {
		if ((decimalSeparator != null) && (decimalSeparator.length() > 0)) {
			return decimalSeparator;
		}
		return ".";
	}

	public static void setPrinterSuffix(String suffix) {
		PRINTER_SUFFIX = suffix;
	}

	public static void setShowCurrencyChoice(boolean showCurrencyChoice) {
		TDActivity.showCurrencyChoice = showCurrencyChoice;
	}

	public static String getCurrencySymbol() {
		return currencySymbol;
	}

	public static void setConfigOffset(int configOffset) {
		TDActivity.configOffset = configOffset;
	}

	/**
	 * Picks one recipient at random from a comma separated list.
	 */
	public static void setDestinatario(String cpdName) {
		if (!TextUtils.isEmpty(cpdName)) {
			String[] idArr = cpdName.split(",");
			// Math.random() is in [0, 1), so the index is always 0 to length-1. For example, "a, b
			// ,c" yields "a", "b" or "c" after trimming. A null or empty argument leaves CPD_NAME
			// unchanged.
			CPD_NAME = idArr[(int) (Math.random() * idArr.length)].trim();
			DebugLog.debug(LOG_TAG, "set_destinatario() " + CPD_NAME);
		}
	}

	public static void setRemoteModeEnabled(boolean remoteModeEnabled) {
		TDActivity.remoteModeEnabled = remoteModeEnabled;
	}

	public static int getOffsetZonas() {
		return offsetZonas;
	}

	public static void setCurrentMode(int currentMode) {
		TDActivity.currentMode = currentMode;
	}

	public static void setAlternateModeEnabled(boolean alternateModeEnabled) {
		TDActivity.alternateModeEnabled = alternateModeEnabled;
	}

	public static void setConfigLevel(int configLevel) {
		TDActivity.configLevel = configLevel;
	}

	/**
	 * The value is logged only when it changes.
	 */
	public static void setEnPrimerPlano(boolean pEnPrimerPlano) {
		if (pEnPrimerPlano != TDActivity.enPrimerPlano) {
			DebugLog.debug(LOG_TAG, "EnPrimerPlano=" + (pEnPrimerPlano ? "true" : "false"));
			TDActivity.enPrimerPlano = pEnPrimerPlano;
		}
	}

	public static boolean isParkingKeyFilter() {
		return parkingKeyFilter;
	}

	/**
	 * abonadoFecha, abonadoNumber and code51 act together. Turning any of them on sends an empty
	 * message if the service is active. Turning one off reactivates the service only when the
	 * other two are off as well. Setting the current value does nothing.
	 */
	public void setAbonadoFechaActive(boolean active) {
		if (abonadoFechaActive != active) {
			abonadoFechaActive = active;
			if (active) {
				sendIfServiceActive("");
			} else {
				if (!TDActivity.isAbonadoNumberActive() && !TDActivity.isCode51Active()) {
					activateBravoService();
				}
			}
		}
	}

	/**
	 * Same rule as setAbonadoFechaActive, with the other two flags checked.
	 */
	public void setAbonadoNumberActive(boolean active) {
		if (abonadoNumberActive != active) {
			abonadoNumberActive = active;
			if (active) {
				sendIfServiceActive("");
			} else {
				if (!TDActivity.isAbonadoFechaActive() && !TDActivity.isCode51Active()) {
					activateBravoService();
				}
			}
		}
	}

	/**
	 * Same rule as setAbonadoFechaActive, with the other two flags checked.
	 */
	public void setCode51Active(boolean active) {
		if (code51Active != active) {
			code51Active = active;
			if (active) {
				sendIfServiceActive("");
			} else {
				if (!TDActivity.isAbonadoFechaActive() && !TDActivity.isAbonadoNumberActive()) {
					activateBravoService();
				}
			}
		}
	}

	/**
	 * Besides building the text, this stores the display density and pixel size in the static
	 * fields. Buckets are up to 120 dpi ldpi, up to 160 mdpi, up to 320 hdpi, and anything above
	 * is xhdpi. For example, 240 dpi gives "hdpi 240" followed by the density and size lines.
	 */
	public String getScreenInfo(Context context)
	{
		String tempStr = "";
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		if (densityDpi <= 120) {
			tempStr += "ldpi ";
		} else if (densityDpi <= 160) {
			tempStr += "mdpi ";
		} else if (densityDpi <= 320) {
			tempStr += "hdpi ";
		} else {
			tempStr += "xhdpi ";
		}
		TDActivity.density = dm.density;
		TDActivity.heightPixels = dm.heightPixels;
		TDActivity.widthPixels = dm.widthPixels;

		tempStr += "" + dm.densityDpi;
		tempStr += " \ndensity=" + dm.density;
		tempStr += " \nheightPixels=" + dm.heightPixels;
		tempStr += " \nwidthPixels=" + dm.widthPixels;
		return tempStr;
	}

	/**
	 * Returns the street and number as passed in, not the geocoded text. Any geocoder lookup runs
	 * asynchronously and its result lands in GeocoderState. The result is empty when both
	 * coordinates are within 0.00001 of zero, or when the last good fix is over 120 seconds old.
	 * For example, 121 seconds gives "".
	 */
	public String getAddress2(boolean isInGps, double lat, double lon, String street, String streetNumber) {
		String add = street + " " + streetNumber;
		DebugLog.debug(LOG_TAG, "getAddress() posOk=" + isInGps + " add=" + add);
		if (isInGps == true) {
			getAddressFromGeocoder2(lat, lon);
		} else if ((Math.abs(lat) < 0.00001) && (Math.abs(lon) < 0.00001)) {
			add = "";
			DebugLog.debug(LOG_TAG, "getAddress() (abs(lat)<0.00001) && (abs(lng)<0.00001)");
		} else {
			int timeout = LocationTracker.getSecondsFromLastPositionOk();
			DebugLog.debug(LOG_TAG, "getAddress() get_secondsFromLastPositonOk()=" + timeout);
			// A stale position gives no address
			if (timeout > 120) {
				add = "";
			} else {
				getAddressFromGeocoder2(lat, lon);
			}
		}
		return add;
	}

	/**
	 * For example, all three true give "<app name> <versionName> <BUILD_DATE>". When the package
	 * info cannot be read, " 0.0" stands in for the version. Without the name, the text starts
	 * with a space.
	 */
	public String getAppVersionText(boolean getApplicationName, boolean getVersionName, boolean getBuildDate) {

		String retValue = "";

		if (getApplicationName) {
			retValue += getApplicationContext().getString(ifac.td.taxi.R.string.app_name);
		}

		if (getVersionName) {
			PackageInfo appInfo = null;

			try {
				PackageManager pm = this.getPackageManager();
				appInfo = pm.getPackageInfo(this.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				DebugLog.error(LOG_TAG, "ERROR getPackageInfo()" + e.getMessage());
			}

			if (appInfo != null) {
				retValue += " " + appInfo.versionName;
			}
			else {
				retValue += " 0.0";
			}
		}

		if (getBuildDate) {
			retValue += " " + BUILD_DATE;
		}
		return retValue;
	}

	/**
	 * A positive screenState means the ok/cancel layout was up, so it is rebuilt with the saved
	 * back and cancel permissions.
	 */
	public void appInit2() {
		DebugLog.debug(LOG_TAG, "appInit() LayoutOkcancelLoaded=" + screenState);
		if (screenState > 0) {
			loadLayoutOkCancel2(allowBack, allowCancel);
		} else {
			setupMainLayout();
		}
	}

	/**
	 * Starts an address lookup and returns at once. The payment-done flag stays false and the
	 * geocoder name stays empty until the worker finishes, so a reader never sees the previous
	 * address as current. Latitude and longitude reach the worker through GeocoderState.
	 */
	public void getAddressFromGeocoder2(double lat, double lng)
	{
		TDActivity.setPaymentDone(false);
		DebugLog.debug(LOG_TAG, "getAddressFromGeocoder() lat=" + lat + "lng=" + lng);
		setGeocoderName("");
		try {
			TDActivity.geocoder = new Geocoder(this, Locale.getDefault());
		} catch (Exception e) {
			TDActivity.geocoder = null;
			DebugLog.debug(LOG_TAG, "getAddressFromGeocoder() execpcion=" + e.getMessage());
		}
		if (TDActivity.geocoder != null) {

			// A missing geocoder is only logged, and the lookup is still attempted.
			if (!Geocoder.isPresent()) {
				DebugLog.error(LOG_TAG, "GEOCODER IS NOT PRESENT");
			}
			GeocoderState.reset();
			GeocoderState.setLatitude(lat);
			GeocoderState.setLongitude(lng);

			// The lookup may block, so it runs off the UI thread
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only the first match is requested and used.
						List<Address> addresses = geocoder.getFromLocation(
								GeocoderState.getLatitude(), GeocoderState.getLongitude(), 1);
						if (addresses != null && addresses.size() > 0) {
							String msgReturnGoogleAddressToThreadServer = "";
							Address address = addresses.get(0);
							if (address != null) {
								GeocoderState.setAddressline(address.getAddressLine(0));
								GeocoderState.setCityGeocoder(address.getLocality());
								GeocoderState.setAdminGeocoder(address.getAdminArea());
								GeocoderState.setSubadminGeocoder(address.getSubAdminArea());
								GeocoderState.setCountryNameGeocoder(address.getCountryName());
								final String code = address.getCountryCode();
								if ((code != null) && (code.length() > 0)) {
									// The two-letter country code is turned into its ISO 3166
									// three-letter form, for example "ES" becomes "ESP".
									Locale loc = new Locale("", code);
									GeocoderState.setCountryGeocoder(loc.getISO3Country());
								}
								GeocoderState.setFeature(address.getFeatureName());
								GeocoderState.setStreetGeocoder(address.getThoroughfare());
								GeocoderState.setStreetNumberGeocoder(address.getSubThoroughfare());

								if (GeocoderState.isValidAddress()) {
									// The text is the address line, then the city, then the
									// feature name unless the text already contains it. For
									// example, line "Calle Mayor 5", city "Madrid" and feature "5"
									// give "Calle Mayor 5 Madrid".
									msgReturnGoogleAddressToThreadServer = GeocoderState.getAddressline();
									if ((GeocoderState.getCityGeocoder() != null) && (GeocoderState.getCityGeocoder().length() > 0)) {
										msgReturnGoogleAddressToThreadServer += " " + GeocoderState.getCityGeocoder();
									}
									if ((GeocoderState.getFeature() != null)
										&& (GeocoderState.getFeature().length() > 0)
										&& !msgReturnGoogleAddressToThreadServer.contains(GeocoderState.getFeature())) {
										msgReturnGoogleAddressToThreadServer += " " + GeocoderState.getFeature();
									}
									DebugLog.debug(LOG_TAG, "Valid address=" + msgReturnGoogleAddressToThreadServer);
								}
							}
							if (msgReturnGoogleAddressToThreadServer.length() > 0) {
								TDActivity.setGeocoderName(msgReturnGoogleAddressToThreadServer);
								DebugLog.debug(LOG_TAG, "getAddressFromGeocoder()=" + msgReturnGoogleAddressToThreadServer);
							} else {
								TDActivity.setGeocoderName("");
								DebugLog.debug(LOG_TAG, "getAddressFromGeocoder()=empty"
										+ "; get_addressline=" + GeocoderState.getAddressline()
										+ "; get_cityGeocoder=" + GeocoderState.getCityGeocoder()
										);
							}
						}

					} catch (IOException e) {
						DebugLog.debug(LOG_TAG, "Address Exception:" + e.getMessage());
					}
					// Reached after a result, an empty result or an IOException, so the flag
					// cleared at the start is set again in each of those cases.
					TDActivity.setPaymentDone(true);
				}
			});

			// The Thread object only serves as a Runnable here. It runs on one of the pool's
			// workers and is never started as its own thread.
			executor.submit(thread);
		}
	}

	/**
	 * Without a bound service the request is parked in the pending fields. Only one request is
	 * kept, and a later call overwrites an earlier one.
	 */
	void sendToBravoService(int command, int data, String message, int data2) {
		if (bravoService != null) {
			bravoService.sendData(command, data, message, data2);
		} else {
			DebugLog.error(LOG_TAG, "ERROR: Couldn't sendDataToBravoService() because mBravoService==NULL !!!!!!!!!!!!!!!!!!!!");
			// Kept so the request can be sent once the service is bound
			pendingArg1 = command;
			pendingArg2 = data;
			pendingText = message;
			bravoPending = true;
		}
	}

	/**
	 * Sets the command from the outcome and payment type. On success, type 1 sends 28 and any
	 * other type sends 7. On failure they send 27 and 8. The data value is 1 on success when a
	 * signature is asked for ("1"), 0 on success without one, and 3 on failure. For example,
	 * success, type 2 and signature "1" send command 7 with data 1.
	 */
	public void sendPinpadRequest(int result, String importe, int tipoPago, int numBonos,
			String solicitarFirma) {
		int pd = 1;
		// A missing amount is sent as six zeros, and a missing signature flag counts as no
		// signature.
		if (importe == null) {
			importe = "000000";
		}
		if (solicitarFirma == null) {
			solicitarFirma = "0";
		}
		int cm;
		if (result == RESULT_OK) {
			cm = tipoPago == 1 ? 28 : 7;
			if (!solicitarFirma.equals("1")) {
				pd = 0;
			}
		} else {
			cm = tipoPago == 1 ? 27 : 8;
			pd = 3;
		}
		sendToBravoService(cm, pd, importe, numBonos);
	}

	/**
	 * The keyboard is requested only once the view has taken focus. A null view is ignored.
	 */
	public void showSoftKeyboard2(final View view) {
		if (view != null) {
			DebugLog.debug(LOG_TAG, "showSoftKeyboard()");
			if (view.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * Other screens are closed first. The auction is shown only when setup is not done, auto mode
	 * is off, sync is pending and the service is bound. If only the last two are missing it is
	 * deferred by setting auctionActive. In any other case it is dropped.
	 */
	public void showSubasta(String subasta) {
		finishInfoZonasActivity();
		finishActivityIfOpen(getFareType());
		closeLayout();
		if (!TDActivity.isSetupDone() && !TDActivity.isAutoMode()) {
			if (!TDActivity.isSyncPending() || !serviceBound) {
				// Shown later, once it can be displayed
				DebugLog.debug(LOG_TAG, "SUBASTA PENDIENTE DE MOSTRAR");
				auctionActive = true;
			} else {
				Intent intent = new Intent(this, SubastaActivity.class);
				intent.putExtra("SUBASTA", subasta);
				intent.putExtra("IDSIZE", 6);
				auctionActive = false;
				// Request code 4 is the same value as REQUEST_CODE_4.
				launchActivityForResult(intent, 4);
			}
		} else {
			DebugLog.debug(LOG_TAG, "Ignoramos subasta recibida");
		}
	}
}
