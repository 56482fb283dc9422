package ifac.td.taxi.service;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.a.aa;
import android.widget.Toast;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.Coordinates;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacAddress;
import com.td.taxi.MeterConfig;
import com.td.taxi.TripData;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.presentation.invoice.InvoiceForDispatchPresenter;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.map.MapController;
import java.util.Calendar;
import java.util.Locale;

public class BravoService extends Service implements BravoServiceCallback {

	/**
	 * Returns the outer service instance so components in the same process can call it directly.
	 */
	public class BravoBinder extends Binder {
		public BravoService getService() {
			return BravoService.this;
		}
	}

	/**
	 * These hex codes are 25, 26 and 27, filling the gap between CODE_TWENTY_FOUR and
	 * CODE_TWENTY_EIGHT.
	 */
	public static final int FUNCTION_SHIFT_ACTION = 0x19;
	public static final int FUNCTION_ABONADO_CALLE = 0x1A;
	public static final int FUNCTION_REJECT_PREDISPATCH = 0x1B;
	public static final int CODE_TWENTY_EIGHT = 28;
	public static final int MSG_ALERT = 29;
	public static final int CODE_THIRTY = 30;
	public static final int PRINT_FIELD_31 = 31;
	public static final int FUNCTION_MESSAGE_AUTH = 32;
	public static final int STATUS_CODE_33 = 33;
	public static final int CODE_THIRTY_FOUR = 34;
	public static final int FUNCTION_PINPAD_CONSULTA = 35;
	public static final int FUNCTION_PINPAD_CONFIG = 36;
	public static final int MSG_TIMER_ACTION = 37;
	public static final int CODE_THIRTY_EIGHT = 38;
	public static final int FUNCTION_PINPAD_DEVOLUCION_RESULT = 39;
	public static final int FUNCTION_RECEIPT_PRINT = 40;
	public static final int PRINT_FIELD_42 = 42;
	public static final int CODE_FORTY_THREE = 43;
	public static final int CODE_STOP_44 = 44;
	public static final int CODE_TIMEOUT_45 = 45;
	public static final int CODE_UPDATE_46 = 46;
	public static final int MSG_VERIFY = 47;
	public static final int CODE_FORTY_EIGHT = 48;
	public static final int PRINT_FIELD_49 = 49;
    /**
     * '0' through 'C' are consecutive character codes 48 to 67.
     */
    public static final char CHAR_ZERO = '0';
    public static final char CHAR_ZERO_ONE = '1';
    /**
     * 0x384 is 900.
     */
    public static final int TIMEOUT_MS = 0x384;
    public static final char CHAR_TWO = '2';
    public static final char CHAR_THREE = '3';
    public static final char CHAR_FOUR = '4';
    public static final char FRAME_CODE_5 = '5';
    public static final char CHAR_SIX = '6';
    public static final char CHAR_SEVEN = '7';
    public static final char CHAR_EIGHT = '8';
    public static final char CHAR_NINE = '9';
    public static final char CHAR_COLON = ':';
    public static final char CHAR_SEMICOLON = ';';
    public static final char CHAR_LESS_THAN = '<';
    public static final char CHAR_EQUALS = '=';
    public static final char CHAR_GREATER = '>';
    public static final char CHAR_QUESTION = '?';
    public static final char CHAR_AT = '@';
    public static final char FRAME_CODE_A = 'A';
    public static final char CHAR_CODE_B = 'B';
    public static final char CHAR_CODE_C = 'C';
    public static final char CHAR_Z = 'z';
    /**
     * 0x18 is 24, the same value as CODE_TWENTY_FOUR, so both names match the same message code.
     */
    public static final int FUNCTION_PARCIALES = 0x18;
    public static final int CODE_ZERO = 0;
    public static final String CODE_04 = "04";
    public static final int CODE_TEN_THOUSAND = 10000;
    /**
     * Same value as CODE_SEVENTEEN.
     */
    public static final int CODE_SEVENTEEN_ALT = 17;
    private static final String EMPTY_TEXT = "";
    private static final String PREFS_NAME = "smarttd";
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int CODE_10072 = 10072;
    public static final int CODE_THREE = 3;
    private static final String FIELD_SEPARATOR = "#";
    private static final char LINE_END = '\n';
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_TWELVE = 12;
    public static final int FUNCTION_STATE_CODE = 13;
    public static final int CODE_FOURTEEN = 14;
    public static final int FUNCTION_PANIC = 15;
    public static final int FUNCTION_DISPATCH_RECEIVED = 16;
    public static final int CODE_SEVENTEEN = 17;
    public static final int CODE_EIGHTEEN = 18;
    public static final int STATE_19 = 19;
    public static final int STATE_REJECT = 20;
    public static final int CODE_TWENTY_ONE = 21;
    public static final int STATE_22 = 22;
    public static final int CODE_TWENTY_THREE = 23;
    public static final int CODE_TWENTY_FOUR = 24;

	private static String LOG_TAG = "BravoService";
	/**
	 * These hold the text "0" and "1", built from the int codes.
	 */
	private static String stateOff = CODE_ZERO + EMPTY_TEXT;
	private static String stateOn = CODE_ONE + EMPTY_TEXT;
	private static int dispatchDelay = 3;
	private static SharedPreferences preferences = null;
	private static int idleCounter = 0;
	private static String phoneNumber = "";
	private static String password = "";
	private static String serviceCode2 = "";
	private static int pendingLimit = 5;
	private static int maxRetries = 5;
	public static String pendingDestination = EMPTY_TEXT;
	public static String pendingSource = EMPTY_TEXT;
	public static String ticketPrintData = EMPTY_TEXT;
	public static String ticketPrintDataAlt = EMPTY_TEXT;
	public static boolean sendEnabled = true;
	private static boolean autoDispatchOn = true;
	private static int lastCheckTicks = 0;
	private static int timeoutCounter = defaultTimeoutTicks();
	private static boolean ticketSent = false;
	private static boolean refreshing = false;
	public static boolean dispatchEnabled = false;
	private static int receiptNumber = CODE_ONE;
	private static int printedTicketCount = 0;
	private static boolean printEnabled = true;
	private static int manualServiceCount = 0;
	private static int taximeterServiceCount = 0;
	public static int centralAmount = 0;
	public static int dispatchAmountShown = 0;
	public static int meterAmount = 0;
	public static int meterExtraAmount = 0;
	public static int userAmount = 0;
	public static int userExtraAmount = 0;
	public static int dispatchTicks = 0;
	public static int dispatchCounter = 0;
	public static int retryAttempts = 0;
	private static int serviceKind = CODE_TWO;
	public static String horaInicio = EMPTY_TEXT;
	public static String horaInicioCopia = EMPTY_TEXT;
	private static int paymentMode = 0;
	public static boolean keepAlive = false;
	public static int amountCount = 0;
	public static int pendingCount = 0;
	public static boolean pendingOffer = false;
	private static String lastCommand = EMPTY_TEXT;
	public static String lastError = EMPTY_TEXT;
	public static String lastServiceText = EMPTY_TEXT;
	private static boolean dispatchLocked = false;
	public static String ticketSubtotalText = " ";
	public static int partialsCount = CODE_ONE;
	public static int cashServiceCount = 0;
	public static int cashServiceTotal = 0;
	public static String SEPARATOR = " ";
	public static int ticketCountF = CODE_ONE;
	public static int countFExtra = 0;
	public static int countFAlt = 0;
	public static String ticketTextJ = " ";
	public static int ticketCountJ = CODE_ONE;
	public static int cardServiceCount = 0;
	public static int cardServiceTotal = 0;
	public static int currentState = CODE_ONE;
	public static boolean flagWaitingOpen = false;
	public static boolean flagLoadedOnce = true;
	public static boolean activeFlag = true;
	private static long askBravoCfgAckId = 0L;
	private static boolean reconnectPending = false;
	private static Handler handler = new Handler();
	private static Messenger activityMessenger = null;
	public static AttributeConfig currentDispatch = null;
	public static AttributeConfig pendingDispatch = null;
	public static Predispatch acceptedPredispatch = null;
	public static Predispatch preDespacho = null;
	private static boolean locationAllowed = false;
	public static boolean flagLocked = false;
	private static boolean autoStartDone = false;
	public static TransmissionManager centralLink = null;
	public static LocationTracker ackHandler = null;
	private static TicketManager dataStore = null;
	private static boolean pendingConfirm = false;
	public static CamposDatabase cifrador = null;
	private static PinPadLorlavan pinPad = null;
	public static FiscalState connector = null;
	private static boolean pendingPortugalService = false;
	private static boolean resetRequested = false;
	private static boolean pendingCommand = false;
	private static int regionValueA = CODE_ONE;
	private static int regionValueB = CODE_ONE;
	private static boolean waitingForPinpad = false;
	private static int regionCodeA = CODE_ONE;
	private static int regionCodeB = CODE_ONE;
	private static int secondsWithoutBluetooth = -1;
	private static long bluetoothLossStart = 0L;
	public static String secondsWithoutBluetoothText = EMPTY_TEXT;
	public static int dispatchPendingCounter = 0;
	public static int pendingSeconds = -1;
	public static String pendingSecondsText = EMPTY_TEXT;
	private static boolean connectedToDispatch = false;
	private static String pendingAuctionText = EMPTY_TEXT;
	private static int auctionCountdown = 0;
	private static boolean configUpdated = false;
	private static String lastDispatchCode = EMPTY_TEXT;
	private static String tipoRed = EMPTY_TEXT;
	public static boolean gpsActive = false;
	public static Context appContext = null;
	private static int timeoutSeconds = 0;
	private static boolean fareLocked = false;
	private static String currentDispatchId = EMPTY_TEXT;
	private static String lastSentMessage = EMPTY_TEXT;
	private static String pendingText = EMPTY_TEXT;
	private static String configVersion = "000";
	private static byte[] lastPayload = null;
	private static boolean dispatchAccepted = false;
	private static String lastFrame = EMPTY_TEXT;
	private static boolean manualMode = false;
	private static String currentLocation = EMPTY_TEXT;
	private static String currentDispatchNumber = EMPTY_TEXT;
	private static int dispatchWait = 0;
	private static String dispatchState = "NONE";
	private static boolean serviceActive = false;
	private static int requestedState = 0;
	private static int lastServiceIndex = -1;
	private static boolean dispatchPending = false;
	private static int pendingRequestCode = 0;
	private static int manualDispatchNumber = 0;
	private static int dispatchStep = 0;
	private static int ticksLeft = 0;
	private static int pendingRefresh = 0;
	public static String motivoUbicacion = EMPTY_TEXT;
	private static int lastRefundValue = 0;
	private static long lastTimeCheck = 0L;
	private static int lastMz = 0;
	private static long lastConsultaTime = 0L;
	private static int lastConsultaMz = 0;
	private static long lastConsultaTime2 = 0L;
	private static String ticketText2 = EMPTY_TEXT;
	private static boolean ackPending = false;
	private static boolean ackFlag = false;
	private static int alarmLevel = 0;
	private static boolean autoAccept = true;
	private static String lastDispatchData = EMPTY_TEXT;
	private static boolean ttsRunning = false;
	private static int ttsCounter = 0;
	private static boolean soundMuted = false;
	private static boolean timeoutFlag = false;
	private static String lastText = EMPTY_TEXT;
	public int supl1;
	public int supl2;
	public int flags;
	public int centralCode;
	public int serviceCode;
	private InvoiceForDispatchPresenter dataSender;
    private MapController dialog;
	private int stateTicks = 0;
	private int predispatchPending = 0;
	private int dispatchAttempts = 0;
	public int idTiquete = -1;
	public int dispatchedMinimum = 0;
	public int airportMinFare = 0;
	public long distanceTenths = 0L;
	private String callLocation = EMPTY_TEXT;
	private long ackIdA = 0L;
	private long ackIdB = 0L;
	private long ackIdC = 0L;
	private long ackIdRoute = 0L;
	private long ackIdFare = 0L;
	private long ackIdAuction = 0L;
	private long abonadoCallId = 0L;
	private long ackIdNotice = 0L;
	private long ackIdPosition = 0L;
	private long ackIdHeartbeat = 0L;
	private long ackIdTelemetry = 0L;
	private long ackIdPayment = 0L;
	private boolean connectedFlag = false;
	private boolean readyFlag = true;
	private int pendingCount2 = 0;
	public ifac.td.taxi.bluetooth.BluetoothLink eventSink = null;
	private boolean ticketReady = false;
	private boolean pinPadBusy = false;
	private boolean configRequested = false;
	private boolean consultaRequested = false;
	private boolean devolucionRequested = false;
	private boolean firmaRequested = false;
	private boolean changePasswordRequested = false;
	private final IBinder binder = new BravoBinder();
	/**
	 * Bound to the main looper so Toast can be shown from any caller thread. what 1 shows a short
	 * toast and 2 a long one; both need a "MSG_ID" string in the data bundle, otherwise nothing is
	 * shown.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case CODE_ONE:
			case CODE_TWO:
				Bundle bundle = message.getData();
				if (bundle != null) {
					String msgId = bundle.getString("MSG_ID");
					if (msgId != null) {
						Toast.makeText(BravoService.this, msgId,
								message.what == CODE_TWO ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private Ringtone alertRingtone = null;
	private Uri alertUri = null;
	private Ringtone secondRingtone = null;
	private Uri secondUri = null;
	private Vibrator vibrator = null;

	/**
	 * Produces "yyyyMMdd HHmmss", 15 characters. One is added to the month because Calendar months
	 * start at 0. Any exception returns the empty string.
	 */
	public static String formatDateTime() {
		String out = EMPTY_TEXT;
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + CODE_ONE;
			int day = c.get(Calendar.DATE);
			out = String.format(Locale.US, "%04d", year)
					+ String.format(Locale.US, "%02d", month)
					+ String.format(Locale.US, "%02d", day) + " "
					+ String.format(Locale.US, "%02d", c.get(Calendar.HOUR_OF_DAY))
					+ String.format(Locale.US, "%02d", c.get(Calendar.MINUTE))
					+ String.format(Locale.US, "%02d", c.get(Calendar.SECOND));
		} catch (Exception e) {
			DebugLog.error(LOG_TAG, "msg date error");
		}
		return out;
	}

	/**
	 * Builds an "M21" frame: a fixed-width head of 3+4+6+1+4+4+10+4+4+15 = 55 characters while
	 * lastError fits in 15, then the dispatch detail, then '#'-terminated fields.
	 */
	private String buildFrame(int serviceNumber) {
		String frame = EMPTY_TEXT;
		String numField = String.format(Locale.US, "%04d", serviceNumber);
		// "%04d" gives more than four characters for values above 9999 or below -999, so only the
		// last four are kept to hold the width. For example 12345 is sent as "2345" and -1234 as
		// "1234".
		if (numField.length() > 4) {
			frame = "M21" + numField.substring(numField.length() - 4);
		} else {
			frame = "M21" + numField;
		}
		String counterField = String.format(Locale.US, "%06d", dispatchAmountShown);
		// Same rule with six digits: 1234567 is sent as "234567".
		if (counterField.length() > 6) {
			frame = frame + counterField.substring(counterField.length() - 6);
		} else {
			frame = frame + counterField;
		}
		frame = frame + (pendingOffer ? CODE_ONE + EMPTY_TEXT : CODE_ZERO + EMPTY_TEXT);
		String amountField = String.format(Locale.US, "%04d", amountCount);
		if (amountField.length() > 4) {
			frame = frame + amountField.substring(amountField.length() - 4);
		} else {
			frame = frame + amountField;
		}
		String pendingField = String.format(Locale.US, "%04d", pendingCount);
		if (pendingField.length() > 4) {
			frame = frame + pendingField.substring(pendingField.length() - 4);
		} else {
			frame = frame + pendingField;
		}
		// the start time digits are sent in a scrambled order
		if (horaInicio.length() >= 10) {
			frame = frame + horaInicio.charAt(5);
			frame = frame + horaInicio.charAt(4);
			frame = frame + horaInicio.charAt(7);
			frame = frame + horaInicio.charAt(6);
			frame = frame + horaInicio.charAt(9);
			frame = frame + horaInicio.charAt(8);
			frame = frame + horaInicio.charAt(3);
			frame = frame + horaInicio.charAt(2);
			frame = frame + horaInicio.charAt(CODE_ONE);
			frame = frame + horaInicio.charAt(CODE_ZERO);
		} else {
			frame = frame + "0000000000";
		}
		// Only the first four characters are used, in reverse order ("ABCD..." gives "DCBA"), but
		// at least 10 are still required; shorter text sends "0000".
		if (horaInicioCopia.length() >= 10) {
			frame = frame + horaInicioCopia.charAt(CODE_THREE);
			frame = frame + horaInicioCopia.charAt(CODE_TWO);
			frame = frame + horaInicioCopia.charAt(CODE_ONE);
			frame = frame + horaInicioCopia.charAt(CODE_ZERO);
		} else {
			frame = frame + "0000";
		}
		String retryField = String.format(Locale.US, "%04d", retryAttempts);
		if (retryField.length() > 4) {
			frame = frame + retryField.substring(retryField.length() - 4);
		} else {
			frame = frame + retryField;
		}
		if (lastError == null) {
			lastError = EMPTY_TEXT;
		}
		// right-align the text in a 15 character field
		for (int i = CODE_ZERO; i < 15 - lastError.length(); i += CODE_ONE) {
			frame = frame + " ";
		}
		frame = frame + lastError;
		frame = frame + getDispatchDetail();
		frame = frame + FIELD_SEPARATOR;
		// The separator is written even when the text is empty, so later fields keep their
		// positions.
		if (lastServiceText != null && lastServiceText.length() > 0) {
			frame = frame + lastServiceText;
		}
		frame = frame + FIELD_SEPARATOR;
		// amountCount and pendingCount are repeated here unpadded and untruncated, unlike their
		// fixed-width copies in the head.
		frame = frame + String.format(Locale.US, "%d", amountCount);
		frame = frame + FIELD_SEPARATOR;
		frame = frame + String.format(Locale.US, "%d", pendingCount);
		frame = frame + FIELD_SEPARATOR;
		// dialog must be non-null here. The 14 address fields are written only when both pick-up
		// and drop-off exist; otherwise the frame ends after the pendingCount separator.
		TripData trip = dialog.getCurrent();
		if (trip != null && trip.getPickUp() != null && trip.getDropOff() != null) {
			if (trip.getPickUp().getCountry() != null) {
				// '#' in free text becomes a space because '#' separates the fields.
				frame = frame
						+ trip.getPickUp().getCountry().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getPickUp().getProvince() != null) {
				frame = frame
						+ trip.getPickUp().getProvince().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getPickUp().getMunicipality() != null) {
				frame = frame
						+ trip.getPickUp().getMunicipality().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getPickUp().getCity() != null) {
				frame = frame
						+ trip.getPickUp().getCity().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			// An empty or missing street name falls back to the coordinates in degrees, so this
			// field is never left blank.
			if (trip.getPickUp().getStreetName() != null
					&& trip.getPickUp().getStreetName().length() > 0) {
				frame = frame
						+ trip.getPickUp().getStreetName()
								.replaceAll("#", " ");
			} else {
				frame = frame + trip.getPickUp().toDegreesString();
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getPickUp().getStreetNumber() != null) {
				frame = frame
						+ trip.getPickUp().getStreetNumber()
								.replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			// NMEA coordinates are appended without the '#' replacement used for the text fields.
			if (trip.getPickUp().getNmeaCoordinates() != null) {
				frame = frame + trip.getPickUp().getNmeaCoordinates();
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getCountry() != null) {
				frame = frame
						+ trip.getDropOff().getCountry().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getProvince() != null) {
				frame = frame
						+ trip.getDropOff().getProvince().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getMunicipality() != null) {
				frame = frame
						+ trip.getDropOff().getMunicipality().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getCity() != null) {
				frame = frame
						+ trip.getDropOff().getCity().replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getStreetName() != null
					&& trip.getDropOff().getStreetName().length() > 0) {
				frame = frame
						+ trip.getDropOff().getStreetName()
								.replaceAll("#", " ");
			} else {
				frame = frame + trip.getDropOff().toDegreesString();
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getStreetNumber() != null) {
				frame = frame
						+ trip.getDropOff().getStreetNumber()
								.replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getDropOff().getNmeaCoordinates() != null) {
				frame = frame + trip.getDropOff().getNmeaCoordinates();
			}
			frame = frame + FIELD_SEPARATOR;
		}
		DebugLog.debug(LOG_TAG, "frame=" + frame);
		return frame;
	}

	/**
	 * Silently does nothing when no activity messenger is registered; the message always carries
	 * an empty bundle.
	 */
	private void sendCancelToActivity(int i) {
		Message matchMessage = Message.obtain();
		matchMessage.what = i;
		matchMessage.setData(new Bundle());
		try {
			if (activityMessenger != null) {
				activityMessenger.send(matchMessage);
			}
		} catch (RemoteException e) {
			DebugLog.error(LOG_TAG, "ERROR EXCEPTION in sendCancelDispatchToActivity()" + e.getMessage());
		}
	}

	/**
	 * Uses the same grouping as getTypeLetter: 2 and 6 give 1, 3 gives 3, 4, 5 and 7 to 10 give 2,
	 * and any other value gives 0.
	 */
	private byte mapTypeToCode(int type) {
		byte code = 0;
		switch (type) {
		case 2:
		case 6:
			code = (byte) 1;
			break;
		case 3:
			code = (byte) 3;
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
			code = (byte) 2;
			break;
		}
		return code;
	}

	/**
	 * True once any of the three counts is positive; a negative count can cancel out the others.
	 */
	public static boolean hasActiveFare() {
		return countFExtra + cashServiceCount + cardServiceCount > 0;
	}

	public static String getStatusText() {
		if (hasActiveFare()) {
			return ticketPrintDataAlt;
		}
		return ticketPrintData;
	}

	public static void disconnectLorlavan() {
		if (pinPad != null) {
			DebugLog.debug(LOG_TAG, "lorlavan.desconecta()");
			pinPad.requestDisconnect();
		}
	}

	public static boolean isPaymentReady() {
		return dispatchLocked;
	}

	public static boolean isPrinterReady() {
		boolean ready = false;
		// Only true on turno dos with a Bluetooth protocol device. A TXD30 meter skips the
		// no-protocol check before the ticket display state is used.
		if (isTurnoDos() && ifac.td.taxi.bluetooth.BluetoothLink.isBtProtocolDevice()) {
			if (!ifac.td.taxi.bluetooth.BluetoothLink.taximeterVersion.contains("TXD30")) {
				if (!ifac.td.taxi.bluetooth.BluetoothLink.isNoProtocol()) {
					ready = TDActivity.isTicketDisplayOn();
				}
			} else {
				ready = TDActivity.isTicketDisplayOn();
			}
		}
		return ready;
	}

	/**
	 * Default is 2. Outside the zone the result is 4, unless a pending zone id and index are both
	 * positive and the state is a request state. Inside the zone an auction countdown is checked
	 * before idleCounter: 0 when auction text is present, otherwise 4; then 3 when idle.
	 */
	public static int getStatusCode() {
		int code = CODE_TWO;
		if (!LocationTracker.isInZone()) {
			if (LocationTracker.getPendingZoneId() <= 0
					|| LocationTracker.getPendingZoneIndex() <= 0
					|| !isRequestState()) {
				code = CODE_FOUR;
			}
		} else if (auctionCountdown > 0) {
			code = pendingAuctionText.length() > 0 ? CODE_ZERO : CODE_FOUR;
		} else if (idleCounter > 0) {
			code = 3;
		}
		return code;
	}

	/**
	 * This is the same set of states (4, 5, 7 to 10) that getTypeLetter maps to "B"/"R" and
	 * mapTypeToCode maps to 2.
	 */
	public static boolean isRequestState() {
		boolean result = false;
		switch (currentState) {
		case 4:
		case 5:
		case CODE_SEVEN:
		case CODE_EIGHT:
		case CODE_NINE:
		case 10:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Reads the next manual service number with argument 0 and stores that value plus one.
	 */
	public static void incrementCounter() {
		int count = nextManualServiceNumber(CODE_ZERO);
		setManualServiceCount(count + CODE_ONE);
	}

	/**
	 * Config is needed when the meter data is 3 characters or shorter, or its version differs from
	 * the expected one. Each true result also queues an "M18" request and overwrites
	 * askBravoCfgAckId, so calling this twice queues two requests.
	 */
	public static boolean needsBravoConfig() {
		boolean flag = false;
		String currentVersion = MeterConfig.getData();
		if (currentVersion.length() <= 3) {
			flag = true;
		} else if (!MeterConfig.getVersion2().equals(getExpectedVersion())) {
			flag = true;
		}
		if (flag) {
			String msgNumber = "M18";
			msgNumber = msgNumber + TDActivity.DEFAULT_SEQUENCE;
			DebugLog.debug(LOG_TAG, msgNumber);
			askBravoCfgAckId = computeCrc(msgNumber.getBytes(), false);
			DebugLog.debug(LOG_TAG, "FrameNumberAskForBravoCfg="
					+ askBravoCfgAckId);
		}
		return flag;
	}

	public static boolean isConnected() {
		return reconnectPending;
	}

	public static boolean isLoggedIn() {
		return dispatchAccepted;
	}

	public static String getDriverId() {
		return lastFrame;
	}

	public static boolean isCardReaderReady() {
		return pendingConfirm;
	}

	public static boolean isPendingAck() {
		return configUpdated;
	}

	public static String getZoneCode() {
		String zone = EMPTY_TEXT;
		// With a nonzero last error code this is at most the first six characters of
		// currentDispatchId, or empty when that id is null. With no error it is always "0000".
		if (TDActivity.getLastErrorCode() != 0) {
			if (currentDispatchId != null) {
				if (currentDispatchId.length() > 6) {
					zone = currentDispatchId.substring(CODE_ZERO, 6);
				} else {
					zone = currentDispatchId;
				}
			}
		} else {
			zone = "0000";
		}
		return zone;
	}

	/**
	 * Same result as b & 0xFF. For example (byte) 0xF0 is -16; -16 & 0x7F = 112, plus 128 gives
	 * 240.
	 */
	private int toUnsigned(byte b) {
		int value = b;
		if (value < 0) {
			value &= 0x7F;
			value += 128;
		}
		return value;
	}

	/**
	 * Returns 0 when no ackHandler exists, so a zero value cannot be told apart from "no tracker".
	 */
	private long computeChecksum(char zoneNumber, String additionalId) {
		long checksum = 0L;
		if (ackHandler != null) {
			checksum = ackHandler.hashLocation(zoneNumber, additionalId);
		}
		return checksum;
	}

	/**
	 * Returns the id given back by centralLink.enqueueOrSend for this frame, and 0 when there is
	 * no link. Callers keep the id to match a later acknowledgement.
	 */
	public static long computeCrc(byte[] frame, boolean useId) {
		long id = 0L;
		if (centralLink != null) {
			id = centralLink.enqueueOrSend(frame, useId);
		}
		return id;
	}

	public static String getZoneVersion() {
		String version = EMPTY_TEXT;
		// Falls back to "00" when no zone table is loaded.
		if (LocationTracker.getZoneTable() != null) {
			version = LocationTracker.getZoneTable().getVersion();
		} else {
			DebugLog.error(LOG_TAG, "Zone Version not Found");
			version = "00";
		}
		return version;
	}

	/**
	 * A negative argument means the current state. Each fallback letter used without GPS is 16
	 * code points above the GPS letter ('@' 64 → 'P' 80, 'A' 65 → 'Q' 81).
	 */
	public static String getTypeLetter(int i) {
		int status = i;
		String letter = EMPTY_TEXT;
		if (status < 0) {
			status = currentState;
		}
		switch (status) {
		case 4:
		case 5:
		case CODE_SEVEN:
		case CODE_EIGHT:
		case CODE_NINE:
		case 10:
			letter = LocationTracker.isGpsReady() ? "B" : "R";
			break;
		case 2:
		case 6:
			letter = LocationTracker.isGpsReady() ? "A" : "Q";
			break;
		case 3:
			letter = LocationTracker.isGpsReady() ? "C" : "S";
			break;
		default:
			letter = LocationTracker.isGpsReady() ? "@" : "P";
		}
		return letter;
	}

	/**
	 * address and its coordinates must be non-null. Format 2 (seconds) yields "deg:min:sec", so
	 * each split on ':' has three parts. The latitude part is left-justified to 24 characters, so
	 * the longitude always starts at column 25.
	 */
	@aa
	private static String formatLocation(IfacAddress address) {
		Coordinates coordinates = address.getCoordinates();
		String latValue = Location.convert(coordinates.latitude
				.doubleValue(), 2);
		String lonValue = Location.convert(coordinates.longitude
				.doubleValue(), 2);
		String latDir = coordinates.latitude.doubleValue() >= 0.0 ? "N" : "S";
		String lonDir = coordinates.longitude.doubleValue() >= 0.0 ? "E" : "W";
		String formatted = String.format(
				"%1$-24s",
				latValue.split(":")[0] + "\u00ba "
						+ latValue.split(":")[CODE_ONE] + "' "
						+ latValue.split(":")[CODE_TWO] + '"' + " " + latDir)
				+ lonValue.split(":")[0]
				+ "\u00ba "
				+ lonValue.split(":")[CODE_ONE]
				+ "' "
				+ lonValue.split(":")[CODE_TWO] + '"' + " " + lonDir;
		return formatted;
	}

	/**
	 * Layout: "M94", the type letter for the current state, the position, the text i, the driver,
	 * two encoded characters, then "1". Without ackHandler a 14-character position and a "0"
	 * driver are used instead.
	 */
	public static String buildRequest(String i, int i1, int i2) {
		String out = "M94" + getTypeLetter(-1);
		out = ackHandler != null ? out + ackHandler.encodePosition()
				: out + "00000000000004";
		out = out + i;
		out = ackHandler != null ? out + ackHandler.encodeDriver() : out + "0";
		out = out + LocationTracker.encodeChar(i1);
		out = out + LocationTracker.encodeChar(i2);
		out = out + CODE_ONE;
		return out;
	}

	/**
	 * Raises pendingCommand, so the new values are marked for sending and not only stored.
	 */
	public static void setRegionValues(int i, int j) {
		regionValueA = i;
		regionValueB = j;
		pendingCommand = true;
	}

	public static void setLastDispatchNumber(String i) {
		DebugLog.debug(LOG_TAG, "set_lastDispatchNumber()" + "=" + i);
		currentLocation = i;
	}

}
