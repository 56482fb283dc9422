package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.cybevel.config.ConfigData;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.validation.ValidationUtils2;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class TDActivity extends Activity implements View.OnClickListener {

	public static String BUILD_DATE = "2017-09-12";

	public static final int CODE_PICK_APK = 56;
	public static final int CODE_TTS_DISPATCH = 2;
	public static final int CODE_TTS = 1;
	public static final int CODE_IMPRESORA_INGENICO = 4;

	public static boolean flagP2 = false;

	public static final String ZONES_FILE_NAME = "zones.dat";
	public static final int CODE_SECOND_STEP = 2;
	public static final int CODE_FOURTH_STEP = 4;
	public static final int CODE_20 = 20;
	public static final int CODE_19 = 19;
	public static final int CODE_27 = 27;
	public static final int CODE_28 = 28;
	public static final int CODE_31 = 31;
	public static final int CODE_33 = 33;
	public static final int CODE_34 = 34;
	public static final int CODE_40 = 40;
	public static final int CODE_43 = 43;
	public static final int CODE_9 = 9;
	public static final int CODE_VOLVER = 1;
	public static final int CODE_RECIBO = 11;
	public static final int CODE_RESUMEN = 12;
	public static final int CODE_PARCIALES = 14;
	public static final int CODE_CIERRE = 13;

	public static final String TXS_KEY_PREFIX = "TXS_";
	public static final String KEY_LIGHT_ON = "LIGHT_ON";
	public static final String KEY_LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";
	public static final String KEY_MINUTES_BEFORE_WARNING = "MINUTES_BEFORE_WARNING";

	public final static int CODE_CONTADO_FECHA = 45;
	public final static int CODE_CONTADO_NUMBER = 46;
	public final static int CODE_CONTADO_NUM_OPERS = 47;
	public final static int CODE_CONTADO_AMOUNT = 48;
	public final static int CODE_ABONADO_FECHA = 49;
	public final static int CODE_ABONADO_NUMBER = 50;
	public final static int CODE_ABONADO_NUM_OPERS = 51;
	public final static int CODE_ABONADO_AMOUNT = 52;
	public final static int CODE_TARJETA_FECHA = 53;
	public final static int CODE_TARJETA_NUMBER = 54;
	public final static int CODE_TARJETA_NUM_OPERS = 55;

	public final static int CODE_BLIND_LOCUTION = 2;

	public static final int CODE_MESSAGE_COUNT = 50;
	public static final int CODE_18 = 18;
	public static final int CODE_35 = 35;
	public static final int CODE_36 = 36;
	public static final int CODE_TURN_OFF_SCREEN = 42;
	private static String TAG = "TDActivity";

	public static boolean debugMode = false;
	public static int counterS = 0;
	public static int limitSeconds = 60;
	public static int maxValue = 99;
	public static int amount = 0;
	private static String invoiceUrl = null;
	private static String bravoRestUrl = null;

	public static TaxiSettings printer = new TaxiSettings();
	public static String lastVersionCode = "000";

	public static String textT = "";
	public static String androidRelease = "";
	public static String textV = "";
	public static int codeW = 236;
	public static ConfigData acreditacio = null;

	public static int mPendingCount = 0;
	public static ArrayList<String> messageList = null;
	public static int numStoredTxs = 0;
	private static int nfcOption = 100;
	public static String btMac = "";
	public static String btName = "";
	public static String pinBt = "";
	private static SharedPreferences prefs = null;
	private static String btGpsMode = "1";
	private static int txsMaskPending = 0;
	private static String txsImportAb = " ";
	private static String txsImportServei = " ";
	private static String labelFour = " ";

	protected void savePreferences2() {
		prefs = getSharedPreferences("tdconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (!TextUtils.isEmpty(getKeyValue())) {
			editor.putString("telefono", getKeyValue());
		}
		if (!TextUtils.isEmpty(getKeyName())) {
			editor.putString("password", getKeyName());
		}

		editor.putString("btMac", btMac);
		editor.putString("btName", btName);
		editor.putString("pinBT", pinBt);
		editor.putString("btgps", btGpsMode);
		editor.putString("BRAVOCFG", MeterConfig.getData());

		editor.putInt("TXS_MASK_PENDING", txsMaskPending);
		if (txsMaskPending != 0) {
			editor.putString("TXS_IMPORT_AB", txsImportAb);
			editor.putString("TXS_IMPORT_SERVEI", txsImportServei);
			editor.putString("TXS_ACEP_DESP", labelFour);
		}
		// Stores the latest messages from MESSAGE_50 downwards, padding with blanks
		int i = mPendingCount;
		for (int k = 50; k > 0; k--) {
			String key = "MESSAGE_" + k;
			String mensaje = " ";
			if (i >= 1) {
				mensaje = messageList.get(i - 1);
			}
			editor.putString(key, mensaje);
			i--;
		}

		editor.putInt("OP_NFC", nfcOption);

		editor.putString("RECIBO", BravoService.receipt);
		editor.putString("RESUMEN", BravoService.summary);
		editor.putString("CIERRE", BravoService.closing);
		editor.putString("PARCIALES", BravoService.partials);

		editor.putString("CIERRE_CONTADO_FECHA_INI", BravoService.cashClosingStartDate);
		editor.putInt("CIERRE_CONTADO_NUMBER", BravoService.cashClosingNumber);
		editor.putInt("CIERRE_CONTADO_NUM_OPERS", BravoService.cashClosingNumOpers);
		editor.putInt("CIERRE_CONTADO_AMOUNT", BravoService.cashClosingAmount);

		editor.putString("CIERRE_ABONADO_FECHA_INI", BravoService.subscriberClosingStartDate);
		editor.putInt("CIERRE_ABONADO_NUMBER", BravoService.subscriberClosingNumber);
		editor.putInt("CIERRE_ABONADO_NUM_OPERS", BravoService.subscriberClosingNumOpers);
		editor.putInt("CIERRE_ABONADO_AMOUNT", BravoService.subscriberClosingAmount);

		editor.putString("CIERRE_TARJETA_FECHA_INI", BravoService.cardClosingStartDate);
		editor.putInt("CIERRE_TARJETA_NUMBER", BravoService.cardClosingNumber);
		editor.putInt("CIERRE_TARJETA_NUM_OPERS", BravoService.cardClosingNumOpers);
		editor.putInt("CIERRE_TARJETA_AMOUNT", BravoService.cardClosingAmount);

		editor.putInt("NUM_SERV_MANUAL", BravoService.updateManualServiceCount(0));
		editor.putInt("NUM_TIQUET_IMPRESO", BravoService.updatePrintedTicketCount(0));

		editor.putString("LAST_VERSION_CODE", lastVersionCode);

		editor.putString("PHONE_CALL", BravoService.getPhoneCall());
		editor.putInt("PHONE_CALL_TIMER", BravoService.getPhoneCallTimer());
		editor.putInt("MINUTES_BEFORE_WARNING", BravoService.getMinutesBeforeWarning());

		editor.putInt("BLIND_LOCUTION", getBlindLocution());
		editor.putInt("PINPAD_TYPE", getPinpadType());
		if (ValidationUtils2.isModeOne()) {
			if (PinPadLorlavan.getSerialNumber().length() >= 6) {
				editor.putString("PINPAD_SERIAL_NUMBER", PinPadLorlavan.getSerialNumber());
			}
			if (PinPadLorlavan.getRefundId().length() > 0) {
				editor.putString("PINPAD_USUARIO", PinPadLorlavan.getRefundId());
			}
			if (PinPadLorlavan.getEnvironment() >= 0) {
				editor.putInt("LORLAVAN_ENTORNO", PinPadLorlavan.getEnvironment());
			}
		}
		editor.putInt("VICTORY_URL", getShiftMode());

		if (BluetoothLink.isKeyDetected()) {
			DebugLog.debug(TAG, "savePreferences() llave_contacto_detectada=true");
			editor.putInt("LLAVE_CONTACTO", 1);
		} else {
			editor.putInt("LLAVE_CONTACTO", 0);
		}

		if (BluetoothLink.isKeyDetected()) {
			DebugLog.debug(TAG, "savePreferences() pison_detectado=true");
			editor.putInt("PISON", 1);
		} else {
			editor.putInt("PISON", 0);
		}

		editor.putInt("VIBRATE_NO_BT", isCourtesyDisplayed() ? 1 : 0);
		editor.putInt("BEEP_NO_BT", isCourtesyOn() ? 1 : 0);
		editor.putInt("VOLVER", isSkyglassAllowed() ? 1 : 0);
		editor.putInt("IMPRESORA_INGENICO", isPrintingEnabled() ? 1 : 0);

		if (LocationTracker.isOccupiedState()) {
			DebugLog.debug(TAG, "SALVANDO ALARMA ACTIVADA");
			editor.putInt("ALARMA_ACTIVA", 1);
			editor.putInt("ALARMA_MODO", LocationTracker.getTrackingMode());
			editor.putInt("ALARMA_METROS", LocationTracker.getMetersThreshold());
			editor.putInt("ALARMA_SEGUNDOS", LocationTracker.getSecondsThreshold());
			editor.putString("ALARMA_CONFIRMACION", LocationTracker.getDriverId());
		} else {
			editor.putInt("ALARMA_ACTIVA", 0);
		}

		if (printer.getFiscalService()) {
			editor.putString("PORTUGAL_HASH", FiscalState.getHashFull());
			editor.putInt("PORTUGAL_SECUENCIA", FiscalState.readStateFile());
			editor.putInt("PORTUGAL_NUM_SERVICE", FiscalState.getWishedNumService());
			// Copy of the fiscal counters, followed by a hash line over them
			try {
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
								+ "/.system.dat"), "UTF-8"));
				bufferedWriter.write("" + FiscalState.getHashFull());
				bufferedWriter.newLine();
				bufferedWriter.write("" + FiscalState.readStateFile());
				bufferedWriter.newLine();
				bufferedWriter.write("" + FiscalState.getWishedNumService());
				bufferedWriter.newLine();
				bufferedWriter.write("" + BravoService.updatePrintedTicketCount(0));
				bufferedWriter.newLine();
				bufferedWriter.write("" + (FiscalState.getHashFull() + FiscalState.readStateFile() + FiscalState.getWishedNumService() + BravoService.updatePrintedTicketCount(0)).hashCode());
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		int c = 0;
		if (TransmissionManager.pendingTransmissions != null && TransmissionManager.pendingTransmissions.size() > 0) {
			for (int i2 = 0; i2 < TransmissionManager.pendingTransmissions.size(); i2++) {
				String item = TransmissionManager.pendingTransmissions.get(i2);
				editor.putString(TXS_KEY_PREFIX + i2, item);
				c++;
			}

			// Drop entries left over from a previous, longer save
			if (numStoredTxs > c) {
				for (int i2 = c; i2 < numStoredTxs; i2++) {
					editor.remove(TXS_KEY_PREFIX + i2);
				}
			}
		}

		editor.putInt("NUM_STORED_TXS", c);
		numStoredTxs = c;

		editor.putString("LAST_GOOD_POSITION", LocationTracker.getLastGoodPosition());

		byte[] m92 = BravoService.getM92Data();
		if (m92 != null && m92.length >= 5) {
			editor.putString("M92", Base64.encodeToString(m92, Base64.NO_WRAP));
		}
		editor.putInt("SHOW_NAVIGATOR", isShowNavigator() ? 1 : 0);

		String currentDispatch = BravoService.getCurrentDispatchNumber();
		editor.putString("CURRENT_DISPATCH_NUMBER", currentDispatch);

		int currentDispatchType = BravoService.getCurrentDispatchType();
		editor.putInt("CURRENT_DISPATCH_TYPE", currentDispatchType);

		editor.putString("RINGTONE_TITLE", getPhotoPath() != null ? getPhotoPath() : "");
		editor.putString("RINGTONE_URI", getPhotoUri() != null ? getPhotoUri().toString() : "");
		editor.putString("NOTIFICATION_TITLE", getTicketNote() != null ? getTicketNote() : "");
		editor.putString("NOTIFICATION_URI", getLogUri() != null ? getLogUri().toString() : "");

		editor.putInt("LOGIN_EFLEET", isDispatchEnabled() ? 1 : 0);
		editor.putInt("LIGHT_OFF_DISPATCHED", BravoService.isLightOffDispatched() ? 1 : 0);
		editor.putInt("STATE_LIGHT", isLightState() ? 1 : 0);

		editor.putInt("TURN_OFF_SCREEN", getPendingCount());

		editor.putInt("NAVIGATOR_TYPE", getNavigatorType());

		editor.putInt("SHUTTLE_MODE", getShuttleMode());

		editor.putInt("TTS", isTtsEnabled() ? 1 : 0);
		editor.putInt("TTS_MSG", isTtsMsgEnabled() ? 1 : 0);
		editor.putInt("TTS_DISPATCH", isTtsDispatch() ? 1 : 0);

		editor.apply();
	}

	public void openDestinations() {
		if (BravoService.currentDispatch != null) {
			String recogida = BravoService.currentDispatch.getPickupAddress();
			if (recogida != null && recogida.length() > 0) {
				String destino1 = BravoService.currentDispatch.getDestination(0);
				if (destino1 == null || destino1.length() <= 0) {
					launchGoogleNavigator(BravoService.currentDispatch.getLatitude(), BravoService.currentDispatch.getLongitude());
				} else {
					Intent i = new Intent(this, DestinosActivity.class);
					i.putExtra("RECOGIDA", recogida);
					i.putExtra("DESTINO1", destino1);
					i.putExtra("DESTINO2", BravoService.currentDispatch.getDestination(1));
					i.putExtra("DESTINO3", BravoService.currentDispatch.getDestination(2));
					i.putExtra("DESTINO4", BravoService.currentDispatch.getDestination(3));
					i.putExtra("DESTINO5", BravoService.currentDispatch.getDestination(4));
					i.putExtra("DESTINO6", BravoService.currentDispatch.getDestination(5));
					// Request code for the destinations screen
					startActivityForResult(i, 5);
				}
			}
		}
	}

	public void setInvoiceUrl(String url) {
		invoiceUrl = url;
		DebugLog.debug(TAG, "invoiceUrl =" + url);
	}

	public boolean isIngenicoInstalled() {
		boolean installed = true;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.ingenico.pos", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException ex) {
			installed = false;
		}
		return installed;
	}

	public void setBravoRestUrl(String url) {
		bravoRestUrl = url;
		DebugLog.debug(TAG, "bravoRestUrl =" + url);
	}
}
