package ifac.td.taxi.service;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.td.taxi.CamposDatabase;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.Dispatch;
import com.td.taxi.IfacAddress;
import com.td.taxi.IfacTTS;
import com.td.taxi.MeterConfig;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.cache.RepeatingTripTask;
import ifac.td.taxi.cache.TripSaveTask;
import ifac.td.taxi.statistic.codes.Codes;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.map.MapController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BravoService extends Service implements BravoServiceCallback {

	public static final int MSG_DISPATCH_CANCELED = 26;
	public static final int CODE_40 = 40;
	public static final int CODE_42 = 42;
	public static final int CODE_45 = 45;
	public static final char EVENT_1 = '1';
	public static final int CODE_900 = 900;
	public static final char EVENT_3 = '3';
	public static final char EVENT_4 = '4';
	public static final char EVENT_5 = '5';
	public static final char EVENT_6 = '6';
	public static final char EVENT_9 = '9';
	public static final char EVENT_COLON = ':';
	public static final char EVENT_SEMICOLON = ';';
	public static final char EVENT_LESS = '<';
	public static final char EVENT_EQUALS = '=';
	public static final char EVENT_GREATER = '>';
	public static final char EVENT_DISPATCH_CANCELED = '?';
	public static final char EVENT_AT = '@';
	public static final char EVENT_A = 'A';
	public static final char EVENT_B = 'B';
	public static final char EVENT_C = 'C';
	public static final char EVENT_Z = 'z';
	public static final int MSG_SHOW_MESSAGE = 24;
	public static final int CODE_0 = 0;
	public static final int CODE_3 = 3;
	public static final int CODE_5 = 5;
	public static final int CODE_7 = 7;
	public static final int CODE_9 = 9;
	public static final int CODE_11 = 11;
	public static final int CODE_16 = 16;
	public static final int MSG_TOO_MANY_TIMEOUTS = 17;
	public static final int CODE_18 = 18;
	public static final int CODE_20 = 20;

	private static String TAG = "BravoService";

	private static String BO_ON = "1";

	private static String mSerialNumber = "";
	private static String mServiceNumber = "";
	private static int mMaxPending = 5;
	private static int mPrimaryMaxPending = 5;
	public static String mFiscalHash = "";
	public static String mIfacServiceUid = "";
	public static String mIfacServiceTicket = "";
	public static String mPideDatosCliente = "";
	public static boolean mAvailable = true;
	private static boolean mKapableRadio = true;
	private static int mPendingCount = 0;
	private static boolean mStopped = false;
	private static boolean mTicketNumberUpdated = true;
	public static int mRegOcupa = 0;
	public static int mOcupaRetries = 0;
	public static int mFareAmount = 0;
	public static int mExtrasAmount = 0;
	public static int mTotalAmount = 0;
	public static int mTaxAmount = 0;
	public static int mLlrRetries = 0;
	private static int mConnectionMode = 2;
	public static String mEndDateTime = "";
	public static String mStartDateTime = "";
	private static int mTariff = 0;
	public static boolean mStarPayError = false;
	public static int mPosState = 0;
	public static int mZoneNumber = 0;
	public static boolean mFueraZonaVisible = false;
	private static String mStatusText = "";
	public static String mPreviousRrn = "";
	public static String mRootPosPath = "";
	public static int mState = 1;
	public static boolean mShowNoClientButton = true;
	public static boolean mRecentLocation = true;

	public static Dispatch mLastPositionMessage = null;

	public static Dispatch mScheduledCall = null;

	public static NoticeDialog mA20dialog = null;
	private static boolean mRequestedMdt = false;
	public static TransmissionManager mTransmissionManager = null;
	public static LocationTracker mLocationTracker = null;
	public static CamposDatabase mCampoDB = null;
	private static boolean mFiscalRequested = false;
	private static boolean mPendingValuesSet = false;
	private static int mPendingFirst = 1;
	private static int mPendingSecond = 1;
	private static boolean mReprintRequested = false;
	private static String mOperatorCode = "";
	private static String mZoneCode = "000";
	private static byte[] mConfigData = null;
	private static boolean mLoggedIn = false;
	private static String mCurrentDispatch = "";
	private static int mCurrentZone = 0;
	private static boolean mManualService = false;
	private static int mPendingAction = -1;
	private static boolean mAutoMode = false;
	private static int mCancelState = 0;
	private static String mRequestId = "";
	private static boolean mRequestStarted = false;
	private static boolean mRequestFinished = false;
	private static int mSignalLevel = 0;
	private static boolean mGpsEnabled = true;
	private static boolean mBackPressed = false;
	private static boolean mOptionEnabled = false;
	private static String mOptionValue = "";

	public int mNextRing;
	public int mAnswerRing;

	private MapController mMC;

	private int mNumDespachosTimeout = 0;

	public int mPreviousState = -1;
	public int mRetries = 0;
	public int mErrors = 0;

	public long mTimeTickWhenMovmtStop = 0L;

	public BluetoothLink mBluetoothLink = null;

	private Ringtone mRingtone = null;
	private Uri mRingtoneUri = null;
	private Ringtone mNotification = null;
	private Uri mNotificationUri = null;

	private void sendAcceptReject(String strNumDespacho, String status,
			int motivo, int tiempoLlegada) {

		stopRingtone();

		String strLastSixIndeNumber = "";
		String strDispatchDate = "";
		String strLastTwoTimeNumber = "";

		// Only the last six characters of the dispatch number go into the header, so "12345678"
		// becomes "345678". The full number is appended further on.
		if (strNumDespacho.length() > 6) {
			strLastSixIndeNumber = strNumDespacho.substring(strNumDespacho
					.length() - 6);
		} else
			strLastSixIndeNumber = strNumDespacho;

		strDispatchDate = "M82" + strLastSixIndeNumber + status;

		strDispatchDate += String.format(Locale.US, "%01d", motivo);

		// Arrival time becomes two characters: 255 or more is sent as hex "FF", 100 to 254 is
		// capped at 99, and anything else is zero-padded, so 7 gives "07".
		if (tiempoLlegada >= 255) {
			strDispatchDate += String.format(Locale.US, "%02X", 255);
		} else {
			if (tiempoLlegada > 99) {
				tiempoLlegada = 99;
			}
			strDispatchDate += String.format(Locale.US, "%02d", tiempoLlegada);
		}

		strLastTwoTimeNumber = strNumDespacho;

		strDispatchDate += LocationTracker.getGpsLatitude() + "#";

		strDispatchDate += strLastTwoTimeNumber + "#";

		switch (motivo) {
		case 2:
			computeChecksum('A', strNumDespacho);
			break;
		case 3:
			computeChecksum('B', strNumDespacho);
			break;
		case 4:
			computeChecksum('C', strNumDespacho);
			break;
		}

		DebugLog.debug(TAG, "enviaAceptaRechazaDespacho() " + strDispatchDate);

		sendPacket(4, strDispatchDate.getBytes(), strDispatchDate);

		// The timeout counter is only updated when the status passes this comparison with BO_ON.
		if (status == BO_ON) {
			DebugLog.debug(TAG, "INI: num_despachos_timeout="
					+ mNumDespachosTimeout);

			// A scheduled call takes precedence over the last position message when matching the
			// dispatch.
			Dispatch lastMdt = null;
			if (mScheduledCall != null) {
				lastMdt = mScheduledCall;
			} else if (mLastPositionMessage != null) {
				lastMdt = mLastPositionMessage;
			}

			// Reason 2 counts a timeout only for the same dispatch in assign mode "1". Reason 4
			// leaves the count as it is, and any other reason resets it.
			if (motivo == 2) {

				if ((lastMdt != null)
						&& lastMdt.getDispatchNumber().equals(strNumDespacho)
						&& lastMdt.getAssignMode().equals("1")) {
					mNumDespachosTimeout++;
				}
			} else if (motivo != 4) {
				mNumDespachosTimeout = 0;
			}
			DebugLog.debug(TAG, "FIN: num_despachos_timeout="
					+ mNumDespachosTimeout);

			// Two timeouts in a row warn the activity, and the count starts again from zero.
			if (mNumDespachosTimeout >= 2) {
				sendStringToActivity2(MSG_TOO_MANY_TIMEOUTS, "", "");
				mNumDespachosTimeout = 0;
			}
		}
	}

	private void printTicketText(String lampMessage, String historicalInfo,
			boolean base64Updating) {

		// Lines are separated by carriage returns. The lamp message is underlined with one dash
		// per character.
		String printerMessage = "\r";

		if ((lampMessage != null) && (lampMessage.length() > 0)) {
			printerMessage += lampMessage;
			printerMessage += "\r";
			for (int i = 0; i < lampMessage.length(); i++) {
				printerMessage += '-';
			}
			printerMessage += "\r";

			printerMessage += padField(getString(ifac.td.taxi.R.string.strNumMovil),
					MeterConfig.getAuxA());

		}

		String printedBC = historicalInfo;

		// A valid date prefix takes the first 17 characters as its own line, and only the rest is
		// wrapped.
		if (isValidDateTime(printedBC)) {
			printerMessage += padField(getString(ifac.td.taxi.R.string.strFecha),
					printedBC.substring(0, 17));
			if (printedBC.length() > 17) {
				printedBC = printedBC.substring(17);
			} else {
				printedBC = "";
			}
		}

		int count = 0;
		for (int j = 0; j < printedBC.length(); j++) {

			// A delimiter starts a new line and is not printed itself.
			if (isDelimiterAt(printedBC, j, count)) {
				printerMessage += "\r";
				count = 0;
			} else {
				// Lines are wrapped at 24 characters
				if (count >= 24) {
					printerMessage += "\r";
					count = 0;
				}

				printerMessage += printedBC.charAt(j);
				count++;
			}
		}

		sendText(printerMessage, base64Updating);
	}

	public static void setManualService(boolean manualService) {
		if (manualService) {
			DebugLog.debug(TAG, "set_manualService(true)");
		} else {
			DebugLog.debug(TAG, "set_manualService(false)");
		}
		mManualService = manualService;
	}

	public static void updateRequest(boolean started, String requestId) {
		if (started) {
			mRequestId = requestId;
			mRequestStarted = true;
		} else if (mRequestId.equals(requestId)) {
			mRequestFinished = true;
		}
	}

	public static boolean setPortugalData(String nif, int externo, boolean ticketImpreso) {
		boolean result;
		if (!TDActivity.settings.isPortugalEnabled()) {
			result = false;
		} else if (!isFiscalRequested()) {
			result = false;
		} else {
			if (!ticketImpreso) {
				mFiscalHash = "";
			}
			// The fiscal request is cleared here, so a second call returns false until the request
			// is set again.
			setFiscalRequested(false);
			if (nif == null) {
				nif = "";
			}
			DebugLog.debug(TAG, "setPortugalData() NIF=" + nif + " Externo=" + externo);
			FiscalState.setCustomer(nif, externo);
			FiscalState.setDocumentCount(getInvoiceCount(0));
			int ticketNumber = getPrintedTicketNumber(0);
			// A printed ticket whose counter has not been updated yet uses the next number. The
			// stored counter is not changed.
			if (ticketImpreso && !isTicketNumberUpdated()) {
				ticketNumber++;
				DebugLog.debug(FiscalState.TAG, "calculaHashPortugal() incremento temporal del num tiquet impreso=" + ticketNumber);
			}
			String invoiceNumber = FiscalState.getSeriesPrefix() + "/FAC ";
			invoiceNumber += MeterConfig.getAuxA();
			invoiceNumber += "/";
			FiscalState.setInvoiceNumber(invoiceNumber + String.format(Locale.US, "%d", ticketNumber));
			FiscalState.setDispatchId(mLastPositionMessage != null ? mLastPositionMessage.getDispatchNumber() : "");

			// Start date arrives as dd/MM/yy HH:mm
			String startDateTime = formatDateTime(mStartDateTime);
			String date = "";
			String time = "";
			// The start time is read as dd/MM/yy HH:mm, so "05/03/24 14:30" gives date
			// "2024-03-05" and time "14:30:00". Shorter input leaves both empty.
			if (startDateTime.length() >= 14) {
				date = "20" + startDateTime.substring(6, 8);
				date += "-";
				date += startDateTime.substring(3, 5);
				date += "-";
				date += startDateTime.substring(0, 2);
				time = startDateTime.substring(9, 11);
				time += ":";
				time += startDateTime.substring(12, 14);
				time += ":00";
			}
			FiscalState.setDate(date);
			FiscalState.setTime(time);
			FiscalState.setTariff(mTariff);
			FiscalState.setDistance(BluetoothLink.getDistance());
			FiscalState.setDuration(BluetoothLink.getDuration());
			// Amounts are kept in cents
			FiscalState.fareAmount = String.format(Locale.US, "%d", mFareAmount / 100)
					+ String.format(Locale.US, ".%02d", mFareAmount % 100);
			FiscalState.extrasAmount = String.format(Locale.US, "%d", mExtrasAmount / 100)
					+ String.format(Locale.US, ".%02d", mExtrasAmount % 100);
			FiscalState.taxAmount = String.format(Locale.US, "%d", mTaxAmount / 100)
					+ String.format(Locale.US, ".%02d", mTaxAmount % 100);
			FiscalState.totalAmount = String.format(Locale.US, "%d", mTotalAmount / 100)
					+ String.format(Locale.US, ".%02d", mTotalAmount % 100);
			FiscalState.issuer = TDActivity.getFiscalIssuer();
			FiscalState.certificate = TDActivity.getFiscalCertificate();
			DebugLog.debug(FiscalState.TAG, "calculaHash() tiquet_impreso=" + ticketImpreso);
			// The hash is computed last because it depends on every field set above.
			FiscalState.calculateHash(ticketImpreso);
			result = true;
		}
		return result;
	}

	/**
	 * Two statuses count as different unless they are equal or both
	 * non-empty with the same lower three bits in their first character.
	 */
	public static boolean isStatusChanged(String previous, String current) {
		// For example "A" (0x41) and "1" (0x31) share the low bits 1, so they count as unchanged.
		// An empty string against a non-empty one always counts as changed.
		return !previous.equals(current)
				&& (previous.length() <= 0 || current.length() <= 0
						|| (previous.charAt(0) & 7) != (current.charAt(0) & 7));
	}

	public static boolean setConfigData(byte[] configData) {
		boolean stored;
		// Null or data shorter than 5 bytes is rejected, and the previous configuration is kept.
		if (configData != null && configData.length >= 5) {
			mConfigData = configData;
			stored = true;
		} else {
			stored = false;
		}
		return stored;
	}

	private boolean processNoClientButton(byte[] data, int length) {
		if (length > 4) {
			// Only the low four bits of byte 4 matter: 3 hides the no-client button and 4 shows
			// it. It returns true only when one of them was handled.
			switch (data[4] & 0xf) {
			case 3:
				DebugLog.debug(TAG, "mostrarBotonNoCliente = false");
				mShowNoClientButton = false;
				refreshButtons();
				return true;
			case 4:
				DebugLog.debug(TAG, "mostrarBotonNoCliente = true");
				mShowNoClientButton = true;
				refreshButtons();
				return true;
			default:
				break;
			}
		}
		return false;
	}

	public static boolean hasPending() {
		return mPendingCount > 0;
	}

	public static String getServiceNumber() {
		return mServiceNumber == null ? "" : mServiceNumber;
	}

	public static int getMaxPending() {
		return mMaxPending;
	}

	public static int getPrimaryMaxPending() {
		return mPrimaryMaxPending;
	}

	public static int getStateGroup() {
		int group = 0;
		// States 2 and 6 form group 1, state 3 forms group 3, and states 4, 5 and 7 to 10 form
		// group 2. Any other state gives 0.
		switch (mState) {
		case 2:
		case 6:
			group = 1;
			break;
		case 3:
			group = 3;
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
			group = 2;
			break;
		default:
			break;
		}
		return group;
	}

	public static String getStatusText() {
		return mStatusText;
	}

	/**
	 * Optional parts such as serial suffix, extended flag and operator code are skipped when
	 * empty, but their separators are always written, so the number of fields stays the same.
	 */
	private String getConnectionString() {
		String strConexion = "M88" + getMobileId();
		strConexion += getFormattedCode(2);
		String serialSuffix = getSerialSuffix();
		if (serialSuffix != null && serialSuffix.length() > 0) {
			strConexion += serialSuffix;
		}
		strConexion += "#";
		strConexion += TDActivity.CURRENCY_CODE;
		strConexion += "#";
		if (TDActivity.extendedMode) {
			strConexion += "1";
		}
		strConexion += "#";

		// Build date is yyyy-MM-dd
		int year;
		int month;
		int day;
		// A build date shorter than ten characters is sent as 00/00/00.
		if (TDActivity.BUILD_DATE.length() >= 10) {
			year = ConversionUtils.toInt(TDActivity.BUILD_DATE.substring(2, 4));
			month = ConversionUtils.toInt(TDActivity.BUILD_DATE.substring(5, 7));
			day = ConversionUtils.toInt(TDActivity.BUILD_DATE.substring(8, 10));
		} else {
			year = 0;
			month = 0;
			day = 0;
		}
		// Build date "2023-07-15" with build 57 gives "57   15/07/23": the build number is
		// left-aligned to four characters, then day/month/two-digit year.
		strConexion += String.format(Locale.US, "%-4d %02d/%02d/%02d",
				TDActivity.getBuildNumber(), day, month, year);
		strConexion += "###";
		strConexion += TDActivity.pendingDetail;
		strConexion += "##2#0#";
		strConexion += getPrinterCode();
		strConexion += "######";
		String operatorCode = getOperatorCode();
		if (operatorCode != null && operatorCode.length() > 0) {
			strConexion += operatorCode;
		}
		strConexion += "#";
		strConexion += "04";
		strConexion += "#";
		strConexion += "1";
		strConexion += "#";
		strConexion += "00";
		strConexion += "#";
		DebugLog.debug(TAG, "getStrConexion: " + strConexion);
		return strConexion;
	}

	private void connectBluetooth() {
		// A link is only created when none exists and the address is valid. disconnectBluetooth()
		// keeps the object, so a later call here does not create a new one.
		if (mBluetoothLink == null && BluetoothAdapter.checkBluetoothAddress(TDActivity.btAddress)) {
			DebugLog.debug(TAG, "conectaBT()");
			mBluetoothLink = new BluetoothLink(this, mLocationTracker);
			BluetoothLink.address = TDActivity.btAddress;
			mBluetoothLink.connect();
		}
	}

	private void disconnectBluetooth() {
		if (mBluetoothLink != null) {
			DebugLog.debug(TAG, "desconectaBT()");
			mBluetoothLink.disconnect();
		}
	}

	private boolean sendConnection() {
		boolean sent = false;
		// While configuration is pending, nothing is sent and the method returns false.
		if (isConfigurationPending()) {
			sendStringToActivity2(MSG_SHOW_MESSAGE, "MENSAJE",
					getString(ifac.td.taxi.R.string.strSolicitandoConfiguracion));
		} else {
			// The tracker gets the stored configuration before the connection packet goes out.
			if (mLocationTracker != null) {
				mLocationTracker.applyConfig(getConfigData());
			}
			String strConexion = getConnectionString();
			if (TDActivity.getInfoLevel() != 0) {
				showMessage(getString(ifac.td.taxi.R.string.strSendingData), 0);
			}
			DebugLog.debug(TAG, strConexion);
			sendPacket(6, strConexion.getBytes(), strConexion);
			sent = true;
		}
		return sent;
	}

	private void runRepeatingTask() {
		// The map is hidden before the task is queued on the executor.
		mMC.hide();
		AppExecutors.getInstance().execute(new RepeatingTripTask());
	}

	private void runSaveTask() {
		AppExecutors.getInstance().execute(new TripSaveTask());
	}

	private void setAvailable() {
		// The activity is told (message 21) only when availability actually changes.
		if (!mAvailable) {
			mAvailable = true;
			sendMessageToActivity(21, 0, "", 0);
		}
	}

	private void setUnavailable() {
		if (mAvailable) {
			mAvailable = false;
			sendMessageToActivity(21, 0, "", 0);
		}
	}

	/**
	 * Tasks stop before Bluetooth and location, and the transmission manager stops last, after the
	 * stopped flag is set.
	 */
	private void stopEverything() {
		DebugLog.debug(TAG, "stopEverything()");
		stopTasks();
		disconnectBluetooth();
		if (mLocationTracker != null) {
			mLocationTracker.stop();
		}
		mStopped = true;
		if (mTransmissionManager != null) {
			mTransmissionManager.stop();
		}
	}

	private void clearDispatch() {
		// The pending count is capped at one rather than cleared.
		if (mPendingCount > 1) {
			mPendingCount = 1;
		}
		if (IfacTTS.isSpeaking()) {
			stopWords();
		}
		removeHandlerMessages(6);
		// The dispatch is read before the route is removed, so the cancel event carries it.
		String dispatch = getCurrentDispatch();
		if (removeRoute("", 0)) {
			mMC.clear();
			sendStringToActivity2(MSG_DISPATCH_CANCELED, "", "");
		}
		// The cancel event and the cancel state are set even when no route was removed.
		computeChecksum(EVENT_DISPATCH_CANCELED, dispatch);
		mCancelState = 1;
	}

	private void receivedDispatchCanceled() {
		DebugLog.debug(TAG, "receivedDispatchCanceled()");
		// Only states 3, 9 and 10 react to a cancel, each reporting its own code. Only state 3
		// stops tracking, so the tracker must exist there.
		switch (mState) {
		case 3:
			mLocationTracker.setTracking(false);
			clearDispatch();
			notifyDispatchCanceled(2, null);
			break;
		case 9:
			clearDispatch();
			notifyDispatchCanceled(4, null);
			break;
		case 10:
			clearDispatch();
			notifyDispatchCanceled(5, null);
			break;
		default:
			break;
		}
	}

	private void playRingtone() {
		DebugLog.debug(TAG, "playRingtone()");
		// Alert mode 1 only vibrates and plays no sound.
		if (getAlertMode() == 1) {
			vibrate();
		} else {
			if (TDActivity.isVibrationEnabled()) {
				vibrate();
			}
			Uri uri = TDActivity.getRingtoneUri();
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			// URIs are compared by their string form. A new ringtone is only fetched when there is
			// none yet or the URI differs.
			boolean uriChanged = !(mRingtoneUri != null && uri != null
					&& mRingtoneUri.toString().equals(uri.toString()));
			if (mRingtone == null || uriChanged) {
				if (uri != null) {
					mRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
				}
				mRingtoneUri = uri;
			}
			// Playback runs on its own thread and is not restarted while already playing.
			if (mRingtone != null && !mRingtone.isPlaying()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						BravoService.this.mRingtone.play();
					}
				}).start();
			}
		}
	}

	private void stopRingtone() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			DebugLog.debug(TAG, "stopRingtone()");
			mRingtone.stop();
		}
	}

	private void playNotification() {
		DebugLog.debug(TAG, "playNotification()");
		if (getAlertMode() == 1) {
			vibrate();
		} else {
			if (TDActivity.isVibrationEnabled()) {
				vibrate();
			}
			Uri uri = TDActivity.getNotificationUri();
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			boolean uriChanged = !(mNotificationUri != null && uri != null
					&& mNotificationUri.toString().equals(uri.toString()));
			// Same caching rule as the ringtone, kept separately for notifications.
			if (mNotification == null || uriChanged) {
				if (uri != null) {
					mNotification = RingtoneManager.getRingtone(getApplicationContext(), uri);
				}
				mNotificationUri = uri;
			}
			if (mNotification != null && !mNotification.isPlaying()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						BravoService.this.mNotification.play();
					}
				}).start();
			}
		}
	}

	public static String getSerialNumber() {
		return mSerialNumber;
	}

	public static String getOperatorCode() {
		// At most six characters, and only when the info level is set
		return TDActivity.getInfoLevel() != 0 && mOperatorCode != null
				? mOperatorCode.length() > 6 ? mOperatorCode.substring(0, 6) : mOperatorCode
				: "";
	}

	public static boolean isFiscalRequested() {
		return mFiscalRequested;
	}

	public static String getZoneCode() {
		return mZoneCode;
	}

	public static byte[] getConfigData() {
		return mConfigData;
	}

	public static boolean isMdtRequested() {
		return mRequestedMdt;
	}

	public static String getCurrentDispatch() {
		return mCurrentDispatch;
	}

	public static int getCurrentZone() {
		return mCurrentZone;
	}

	public static int getConnectionMode() {
		return mConnectionMode;
	}

	public static boolean isLoggedIn() {
		return mLoggedIn;
	}

	public static String formatCurrentDateTime2() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",
				Locale.US);
		return sdf.format(new Date(System.currentTimeMillis()));

	}

	public static int getDestinationZone() {
		if (mLastPositionMessage != null && mLastPositionMessage.isActive()) {
			String destination = mLastPositionMessage.getDestination();
			// A destination shorter than 21 characters, or an inactive dispatch, gives zone 0.
			if (destination != null && destination.length() >= 21) {
				return mLastPositionMessage.getDestinationZone();
			}
		}
		return 0;
	}

	public static IfacAddress getDestinationAddress() {
		if (mLastPositionMessage != null && mLastPositionMessage.isActive()) {
			String destination = mLastPositionMessage.getDestination();
			// Same length and active checks as the zone. Otherwise it returns null.
			if (destination != null && destination.length() >= 21) {
				return parseAddress(destination);
			}
		}
		return null;
	}

	public static boolean isReprintRequested() {
		return mReprintRequested;
	}

	public static boolean isGpsEnabled() {
		return mGpsEnabled;
	}

	public static int getSignalLevel() {
		return mSignalLevel;
	}

	public static boolean isKapable() {
		return mKapableRadio;
	}

	public static boolean isTicketNumberUpdated() {
		return mTicketNumberUpdated;
	}

	public static boolean isOptionEnabled() {
		return mOptionEnabled;
	}

	public static void markBackPressed() {
		mBackPressed = true;
	}

	public static String getOptionValue() {
		return mOptionValue;
	}

	public static boolean isBackPressed() {
		return mBackPressed;
	}

	public static boolean setBackPressed() {
		boolean handled = true;
		DebugLog.debug(TAG, "set_backPressed()");
		// The back press is refused when neither a dispatch nor a message is being read, TTS is
		// silent, or a back press is already pending.
		if (!TDActivity.isReadingDispatch() && !TDActivity.isReadingMessage()
				|| !IfacTTS.isSpeaking() || isBackPressed()) {
			handled = false;
		} else {
			setBackPressedFlag(true);
		}
		return handled;
	}

	private String padField(String label, String value) {
		int valueLength = value.length();
		int labelLength = label.length();
		String line = "" + label;
		// Right-align the value on a 24 character line
		for (; labelLength < 24 - valueLength; labelLength++) {
			line += " ";
		}
		line += value;
		return line + "\r";
	}

	public static void postEvent65() {
		EventBus.getDefault().post(new Codes(65));
	}

	public static void setPendingAction(int pendingAction) {
		mPendingAction = pendingAction;
	}

	public static void setPendingValues(int first, int second) {
		mPendingFirst = first;
		mPendingSecond = second;
		mPendingValuesSet = true;
	}

	public static void setAutoMode(boolean autoMode) {
		mAutoMode = autoMode;
	}

	public static void setOption(boolean enabled, String value) {
		mOptionEnabled = enabled;
		mOptionValue = value;
	}

	/**
	 * Reads field records, starting at offset 3, each made of table,
	 * field and length bytes followed by the value.
	 */
	private void parseCampos(byte[] data) {
		int pos = 3;
		DebugLog.debug(TAG, ConversionUtils.bytesToHex(data));
		int valuePos;
		int length;
		// A record needs at least its three header bytes plus one more. The next record starts
		// right after the declared length, so a length of 0 moves on by three bytes.
		for (; pos + 4 <= data.length; pos = valuePos + length) {
			// Table, field and length are read unsigned, so a length can be 0 to 255.
			int table = toUnsigned(data[pos]);
			int field = toUnsigned(data[pos + 1]);
			length = toUnsigned(data[pos + 2]);
			valuePos = pos + 3;
			String value = "";
			// A value that would run past the end of the data is stored as empty, but the record
			// is still written.
			if (valuePos + length <= data.length) {
				value = ConversionUtils.bytesToString(data).substring(valuePos, valuePos + length);
			}
			DebugLog.debug(TAG, "Set camp " + table + "-" + field + "-" + length + "-" + value);
			mCampoDB.setCampo(table, field, value);
		}
	}
}
