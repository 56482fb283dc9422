/*
 * Runs the taxi meter's background Android service, which keeps the meter state machine, the
 * dispatch centre link, the printer and meter Bluetooth link, and the bound activity in step. A
 * one-second Handler loop started in onStartCommand calls runPeriodicTasks. That loop drives
 * speech, ringing, the Bluetooth link, the location tracker, the transmission slots, pin pad
 * polling and processTimers. Frames from the centre enter processMessage by their three-character
 * code, and activity requests enter setParameters2 by function number. Both paths end in
 * changeState, which moves currentState between states 1 and 10, saves it and publishes it. Many
 * fields are static and read directly by other classes.
 */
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
import android.support.annotation.NonNull;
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
import android.bluetooth.BluetoothAdapter;
import android.media.RingtoneManager;
import com.td.taxi.ConversionUtils;
import com.td.taxi.IfacTTS;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.cache.RepeatingTripTask;
import ifac.td.taxi.cache.TripSaveTask;
import ifac.td.taxi.statistic.codes.Codes;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import ifac.td.taxi.device.DeviceStatus;
import ifac.td.taxi.device.printer.PrinterManager;
import java.io.UnsupportedEncodingException;
import ifac.td.taxi.bluetooth.FeatureFlags;
import ifac.td.taxi.view.activity.DispatchActivity;
import android.app.Notification;
import android.app.PendingIntent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import ifac.td.taxi.R;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.activity.ImportesActivity;
import ifac.td.taxi.stats.StatsSender;
import com.td.taxi.StateNames;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.state.StateRecorder;
import ifac.td.taxi.view.infozones.InfozonasActivity;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.model.trip.builder.InvoiceLineBuilder;
import android.database.SQLException;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.prefs.AndroidVersion;
import ifac.td.taxi.display.DisplayUtils;
import java.text.NumberFormat;
import ifac.td.taxi.presentation.invoice.InvoicePresenterFactory;
import org.greenrobot.eventbus.Subscribe;

/**
 * Bound through BravoBinder and kept alive with START_REDELIVER_INTENT. As a BravoServiceCallback
 * it receives onStarted and onStopped from the invoice presenter and turns them into message 24
 * for the activity.
 */
public class BravoService extends Service implements BravoServiceCallback {

	/**
	 * Local binder returned by onBind; a caller in the same process gets the running service
	 * object itself rather than a proxy.
	 */
	public class BravoBinder extends Binder {
		public BravoService getService() {
			return BravoService.this;
		}
	}

	/**
	 * Public numeric codes read by other classes. Several names share one value (for example 0x18
	 * and 24, or PRINT_FIELD_31 and MSG_31), so switches elsewhere match the number, whichever
	 * name was used.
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
     * Characters '0' to 'C' and 'z' used as event characters. computeChecksum passes them on to
     * LocationTracker.sendTrackingEvent; onAckReceived, for example, reports CHAR_EIGHT and
     * CHAR_SEVEN when certain frames are acknowledged.
     */
    public static final char CHAR_ZERO = '0';
    public static final char CHAR_ZERO_ONE = '1';
    /**
     * 0x384 is 900, the same value as CODE_900 and FUNCTION_SEND_STATS.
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
    public static final int FUNCTION_PARCIALES = 0x18;
    public static final int CODE_ZERO = 0;
    public static final String CODE_04 = "04";
    public static final int CODE_TEN_THOUSAND = 10000;
    public static final int CODE_SEVENTEEN_ALT = 17;
    /**
     * Appended to ints, as in CODE_ZERO + EMPTY_TEXT, to turn them into strings; stateOff and
     * stateOn below are built this way.
     */
    private static final String EMPTY_TEXT = "";
    /**
     * The same file name appears as a literal in loadPreferences and savePreferences, so changing
     * it here alone does not move the stored data.
     */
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
	 * stateOff is "0" and stateOn is "1". They are the status argument of sendAcceptReject:
	 * processPredispatch answers with stateOff and receiveDispatch with stateOn.
	 */
	private static String stateOff = CODE_ZERO + EMPTY_TEXT;
	private static String stateOn = CODE_ONE + EMPTY_TEXT;
	/**
	 * Seconds added to every answer window. When nextDispatchTime counts down to this value,
	 * processTimers stops the ringtone and closes the dispatch screen before the window runs out.
	 */
	private static int dispatchDelay = 3;
	private static SharedPreferences preferences = null;
	/**
	 * Tick countdown. processTimers calls requestAuction when it reaches zero, and getStatusCode
	 * reports 3 while it runs. C31 sets it to 30, showServiciosPendientes to 1, and requestReset
	 * clears it.
	 */
	private static int idleCounter = 0;
	private static String phoneNumber = "";
	private static String password = "";
	private static String serviceCode2 = "";
	private static int pendingLimit = 5;
	private static int maxRetries = 5;
	/**
	 * Ticket text that writeCampos builds for the finished trip. setParameters2 function 22 prints
	 * it, and saveInvoice and the fiscal receipt update copy it into their notes.
	 */
	public static String pendingDestination = EMPTY_TEXT;
	public static String pendingSource = EMPTY_TEXT;
	public static boolean sendEnabled = true;
	private static boolean autoDispatchOn = true;
	private static int lastCheckTicks = 0;
	/**
	 * getPhoneCallTimer() still gives 0 while the class loads. receiveDispatch reloads the value
	 * for each offer. processTimers counts it down and, at 0, places the phone call once and parks
	 * the counter at -1.
	 */
	private static int timeoutCounter = getPhoneCallTimer();
	private static boolean ticketSent = false;
	/**
	 * Set by stopKeepAlive. The one-second loop in onStartCommand stops posting itself again once
	 * this is true.
	 */
	private static boolean refreshing = false;
	/**
	 * True after a manual amount entry (message 10) and false after a meter service record
	 * (message 8). nextServiceNumber uses it to choose the manual or the taximeter counter.
	 */
	public static boolean dispatchEnabled = false;
	private static int receiptNumber = CODE_ONE;
	private static int printedTicketCount = 0;
	private static boolean printEnabled = true;
	private static int manualServiceCount = 0;
	private static int taximeterServiceCount = 0;
	/**
	 * Amounts in hundredths. meter* come from the taximeter record, user* are the last values
	 * taken by updateAmounts, and dispatchAmountShown is the total shown and sent in M21 and the
	 * fiscal data.
	 */
	public static int centralAmount = 0;
	public static int dispatchAmountShown = 0;
	public static int meterAmount = 0;
	public static int meterExtraAmount = 0;
	public static int userAmount = 0;
	public static int userExtraAmount = 0;
	public static int dispatchTicks = 0;
	public static int dispatchCounter = 0;
	public static int retryAttempts = 0;
	/**
	 * Decimal count of amounts; 2 by default and taken from the meter record. getAmountDecimals
	 * returns it and setDecimales changes it.
	 */
	private static int serviceKind = CODE_TWO;
	/**
	 * Start time text, from reorderDigits in startServicio or the meter's start code. buildFrame
	 * and formatDateTime(String) read it by character position, so shorter than 10 characters
	 * means zeros or an empty result.
	 */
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
	/**
	 * Meter state from 1 to 10. In this class it is written only at the end of changeState and by
	 * loadPreferences, which sets it back to 1.
	 */
	public static int currentState = CODE_ONE;
	/**
	 * True while the running trip came from a dispatch: set on 9→10 and cleared on 4→5 and 7→8.
	 * updateAmounts, writeCampos and sendFrameToActivity3 use it to choose the dispatch amount
	 * rules.
	 */
	public static boolean flagWaitingOpen = false;
	public static boolean flagLoadedOnce = true;
	public static boolean activeFlag = true;
	/**
	 * Transmission id of the M18 configuration request; 0 means none is outstanding. It is cleared
	 * when the request is acknowledged or refused, and by setReceivingState(false).
	 */
	private static long askBravoCfgAckId = 0L;
	private static boolean reconnectPending = false;
	/**
	 * Created at class load, so it posts to the looper of the thread that loads the class. vibrate
	 * and playTone post their work onto it.
	 */
	private static Handler handler = new Handler();
	/**
	 * Taken from the "MSG" extra in onStartCommand, onBind and onRebind. Every send checks it for
	 * null, so messages are silently dropped while no activity has handed one over.
	 */
	private static Messenger activityMessenger = null;
	/**
	 * pendingDispatch holds an offer not yet answered and currentDispatch the accepted one.
	 * onStartCommand creates both empty, which lets most code call them without a null check.
	 */
	public static AttributeConfig currentDispatch = null;
	public static AttributeConfig pendingDispatch = null;
	/**
	 * acceptedPredispatch is the predispatch already answered, so a repeat can get the same
	 * answer; preDespacho is the one shown most recently.
	 */
	public static MessageFrame acceptedPredispatch = null;
	public static MessageFrame preDespacho = null;
	private static boolean locationAllowed = false;
	public static boolean flagLocked = false;
	private static boolean autoStartDone = false;
	/**
	 * Link to the centre, location tracker, ticket text builder, field store and fiscal state.
	 * They are created once in onStartCommand and survive restarts of the service because they are
	 * static.
	 */
	public static TransmissionManager centralLink = null;
	public static LocationTracker ackHandler = null;
	public static TicketManager dataStore = null;
	private static boolean pendingConfirm = false;
	public static CamposDatabase cifrador = null;
	private static PinPadLorlavan lorlavan = null;
	public static FiscalState connector = null;
	private static boolean pendingPortugalService = false;
	private static boolean resetRequested = false;
	private static boolean pendingCommand = false;
	private static int regionValueA = CODE_ONE;
	private static int regionValueB = CODE_ONE;
	private static boolean waitingForPinpad = false;
	private static int regionCodeA = CODE_ONE;
	private static int regionCodeB = CODE_ONE;
	/**
	 * Countdown of seconds allowed without the meter link. updateBluetoothCountdowns uses its own
	 * copy, secondsWithoutBluetoothLeft, and this text field for display.
	 */
	private static int secondsWithoutBluetooth = -1;
	private static long bluetoothLossStart = 0L;
	public static String secondsWithoutBluetoothText = EMPTY_TEXT;
	public static int dispatchPendingCounter = 0;
	public static int pendingSeconds = -1;
	public static String pendingSecondsText = EMPTY_TEXT;
	public static boolean connectedToDispatch = false;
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
	/**
	 * Payment kind of the last totalised trip ("CASH", "SUBSCRIBER" or "CC"), written by
	 * totalizeService and stored in the invoice line.
	 */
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
	public static int alarmLevel = 0;
	private static boolean autoAccept = true;
	private static String lastDispatchData = EMPTY_TEXT;
	private static boolean ttsRunning = false;
	private static int ttsCounter = 0;
	private static boolean soundMuted = false;
	private static boolean timeoutFlag = false;
	private static String lastText = EMPTY_TEXT;
	/**
	 * Supplements and extra fields of the current fare. The meter record or the amount screen
	 * fills them, and writeCampos and buildIdDespacho read them.
	 */
	public int supl1;
	public int supl2;
	public int flags;
	public int centralCode;
	public int serviceCode;
	/**
	 * Invoice presenter created in onCreate; it saves dispatch trips and generates invoices.
	 */
	private InvoiceForDispatchPresenter dataSender;
    /**
     * Holds the current TripData. It is created in onCreate, so buildFrame, startServicio,
     * finishServicio and sendDispatchMessage must not run before it exists.
     */
    private MapController dialog;
	private int stateTicks = 0;
	private int predispatchPending = 0;
	private int dispatchAttempts = 0;
	/**
	 * Number sent with the last M21 subscriber request; -1 or 0 means none is waiting.
	 * handleSubscriberAuthorization matches the M19 reply against it and sets it back to -1.
	 */
	public int idTiquete = -1;
	public int dispatchedMinimum = 0;
	public int airportMinFare = 0;
	public long distanceTenths = 0L;
	private String callLocation = EMPTY_TEXT;
	/**
	 * Ids that computeCrc returned for frames still awaiting an answer. onAckReceived and
	 * handleNack compare each incoming id with them in turn and reset the match to 0.
	 */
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
	/**
	 * Becomes true once onStartCommand has created the shared objects and started the loop.
	 * sendFrameToActivity3 sends nothing until then, and onDestroy sets it back to false.
	 */
	private boolean connectedFlag = false;
	private static boolean readyFlag = true;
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
	 * Shows toasts on the main thread. showToast6 hands AppUtils.sendStringMessage this handler,
	 * the "MSG_ID" key and 1 or 2; code 2 gives a long toast and 1 a short one.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case CODE_ONE:
			case CODE_TWO:
				// Other message codes, or a message without text, show nothing.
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
	/**
	 * Looked up again on every vibrate call; the posted task reads this field, not a local copy.
	 */
	private Vibrator vibrator = null;

	/**
	 * Builds "yyyyMMdd HHmmss" from the local calendar. Calendar.MONTH counts from zero, so one is
	 * added and the first month prints as 01. On any exception the result stays "".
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
	 * Builds the M21 subscriber request. It has fixed-width number, amount, offer flag, counts,
	 * start-time digits, retry count and a 15-column text. After these come the subscriber id and
	 * '#'-separated fields, and the addresses when the current trip has both ends.
	 */
	private String buildFrame(int serviceNumber) {
		String frame = EMPTY_TEXT;
		String numField = String.format(Locale.US, "%04d", serviceNumber);
		// "%04d" never gives fewer than four digits. Longer numbers keep only their last four, so
		// 12345 is sent as 2345 and the field width stays fixed.
		if (numField.length() > 4) {
			frame = "M21" + numField.substring(numField.length() - 4);
		} else {
			frame = "M21" + numField;
		}
		// Six digits of the shown total in hundredths: 1250 becomes 001250, and larger amounts
		// lose their leading digits.
		String counterField = String.format(Locale.US, "%06d", dispatchAmountShown);
		if (counterField.length() > 6) {
			frame = frame + counterField.substring(counterField.length() - 6);
		} else {
			frame = frame + counterField;
		}
		// One character: 1 when a pending offer is flagged, 0 otherwise.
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
		// Only the first four characters of the copy are used, in reverse order; a copy shorter
		// than 10 characters sends four zeros.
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
		// A null text is replaced first so the padding loop below can read its length.
		if (lastError == null) {
			lastError = EMPTY_TEXT;
		}
		// right-align the text in a 15 character field
		for (int i = CODE_ZERO; i < 15 - lastError.length(); i += CODE_ONE) {
			frame = frame + " ";
		}
		// A text longer than 15 characters gets no padding and is appended whole, so every later
		// field shifts right by the excess.
		frame = frame + lastError;
		// The subscriber id follows directly, with no separator, before the first '#'.
		frame = frame + getDispatchDetail();
		frame = frame + FIELD_SEPARATOR;
		if (lastServiceText != null && lastServiceText.length() > 0) {
			frame = frame + lastServiceText;
		}
		frame = frame + FIELD_SEPARATOR;
		frame = frame + String.format(Locale.US, "%d", amountCount);
		frame = frame + FIELD_SEPARATOR;
		frame = frame + String.format(Locale.US, "%d", pendingCount);
		frame = frame + FIELD_SEPARATOR;
		// Without both a pickup and a drop-off no address fields are added, so the frame ends
		// after the pending count and its '#'.
		TripData trip = dialog.getCurrent();
		if (trip != null && trip.getPickUp() != null && trip.getDropOff() != null) {
			if (trip.getPickUp().getCountry() != null) {
				// A '#' inside any address part is replaced by a space, so it cannot be read as a
				// field separator by the receiver.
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
			if (trip.getPickUp().getStreetName() != null
					&& trip.getPickUp().getStreetName().length() > 0) {
				frame = frame
						+ trip.getPickUp().getStreetName()
								.replaceAll("#", " ");
			} else {
				// With no street name, the pickup coordinates in degrees fill the street field
				// instead.
				frame = frame + trip.getPickUp().toDegreesString();
			}
			frame = frame + FIELD_SEPARATOR;
			if (trip.getPickUp().getStreetNumber() != null) {
				frame = frame
						+ trip.getPickUp().getStreetNumber()
								.replaceAll("#", " ");
			}
			frame = frame + FIELD_SEPARATOR;
			// NMEA coordinate text is appended as it is, without the '#' replacement used for
			// names.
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
	 * Sends an empty-bundle message with code i to the activity. It is used with 6 when an accept
	 * arrives in an invalid state and with 7 when an offer is refused or times out.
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
	 * Maps a meter state to the byte appended to M32. States 2 and 6 give 1, 3 gives 3, and 4, 5
	 * and 7 to 10 give 2; any other state, including 1, gives 0. getStateGroup applies the same
	 * table.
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
	 * True when any of the three partials holds at least one trip since the last closePartials.
	 */
	public static boolean hasActiveFare() {
		return secondPartialCount + firstPartialCount + thirdPartialCount > 0;
	}

	/**
	 * Both texts are built by makePartials. The summary is chosen once the period holds trips, the
	 * full partials text otherwise.
	 */
	public static String getStatusText() {
		if (hasActiveFare()) {
			return summaryTicketText;
		}
		return partialsTicketText;
	}

	public static void disconnectLorlavan() {
		if (lorlavan != null) {
			DebugLog.debug(LOG_TAG, "lorlavan.desconecta()");
			lorlavan.requestDisconnect();
		}
	}

	public static boolean isPaymentReady() {
		return dispatchLocked;
	}

	/**
	 * Payment can be ready only with the Bluetooth link in state 2 and a protocol device. A meter
	 * whose version contains the model text checked below skips the no-protocol test; any other
	 * meter must not be in no-protocol mode.
	 */
	public static boolean isPrinterReady() {
		boolean ready = false;
		if (isTurnoDos() && ifac.td.taxi.bluetooth.BluetoothLink.isBtProtocolDevice()) {
			if (!ifac.td.taxi.bluetooth.BluetoothLink.taximeterVersion.contains("TXD30")) {
				if (!ifac.td.taxi.bluetooth.BluetoothLink.isNoProtocol()) {
					ready = TDActivity.isPaymentEnabled();
				}
			} else {
				ready = TDActivity.isPaymentEnabled();
			}
		}
		return ready;
	}

	/**
	 * Starts at 2. Outside a zone it is 4, unless a positive pending zone id and index exist in a
	 * request state, which keeps 2. Inside a zone, a running auction gives 0 with auction text or
	 * 4 without, and otherwise a running idleCounter gives 3.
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
	 * States 4, 5 and 7 to 10, the same set that mapTypeToCode and getStateGroup put in group 2.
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
	 * Adds one to the manual service counter through setManualServiceCount, which also copies the
	 * new value into receiptNumber.
	 */
	public static void incrementCounter() {
		int count = nextManualServiceNumber(CODE_ZERO);
		setManualServiceCount(count + CODE_ONE);
	}

	/**
	 * Configuration is needed when the stored data has three characters or fewer, or its version
	 * differs from the one the centre reported. In that case an M18 frame is queued with the
	 * default sequence and its id kept. runPeriodicTasks calls this each tick while no request is
	 * outstanding.
	 */
	public static boolean needsBravoConfig() {
		boolean flag = false;
		String currentVersion = MeterConfig.getData();
		if (currentVersion.length() <= 3) {
			flag = true;
		} else if (!MeterConfig.getVersion().equals(getExpectedVersion())) {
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

	/**
	 * With a non-zero last error code in TDActivity, the result is the first six characters of
	 * currentDispatchId, or all of it when shorter; a null id gives "". With no error it is
	 * "0000".
	 */
	public static String getZoneCode() {
		String zone = EMPTY_TEXT;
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
	 * Turns a signed byte into 0 to 255. For example -1 masks to 127 and adding 128 gives 255, and
	 * 0x80 (-128) gives 0 + 128 = 128.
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
	 * Passes an event character and optional id to LocationTracker.sendTrackingEvent and returns
	 * the id that call gives back. Without a tracker nothing is sent and 0 is returned.
	 */
	private long computeChecksum(char zoneNumber, String additionalId) {
		long checksum = 0L;
		if (ackHandler != null) {
			checksum = ackHandler.sendTrackingEvent(zoneNumber, additionalId);
		}
		return checksum;
	}

	/**
	 * Hands the frame to TransmissionManager.enqueueOrSend and returns its id, which callers store
	 * to match later acks. Before the link exists it returns 0, and onAckReceived and handleNack
	 * ignore id 0.
	 */
	public static long computeCrc(byte[] frame, boolean useId) {
		long id = 0L;
		if (centralLink != null) {
			id = centralLink.enqueueOrSend(frame, useId);
		}
		return id;
	}

	/**
	 * Falls back to "00" when no zone table is loaded, so M87 requests still carry two characters.
	 */
	public static String getZoneVersion() {
		String version = EMPTY_TEXT;
		if (LocationTracker.getZoneTable() != null) {
			version = LocationTracker.getZoneTable().getFormattedVersion();
		} else {
			DebugLog.error(LOG_TAG, "Zone Version not Found");
			version = "00";
		}
		return version;
	}

	/**
	 * A negative argument means the current state. Each state group has one letter with a valid
	 * position and another without: B or R for states 4, 5 and 7 to 10, A or Q for 2 and 6, C or S
	 * for 3, and @ or P otherwise.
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
			letter = LocationTracker.isFixValid() ? "B" : "R";
			break;
		case 2:
		case 6:
			letter = LocationTracker.isFixValid() ? "A" : "Q";
			break;
		case 3:
			letter = LocationTracker.isFixValid() ? "C" : "S";
			break;
		default:
			letter = LocationTracker.isFixValid() ? "@" : "P";
		}
		return letter;
	}

	/**
	 * Location.convert with 2 (FORMAT_SECONDS) gives "deg:min:sec" text. The latitude, with degree
	 * sign, quotes and hemisphere letter, is padded to 24 columns so the longitude always starts
	 * at the same column.
	 */
	@NonNull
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
	 * Layout: "M94", the type letter for the current state, the position, the text i, the UTM
	 * zone, two encoded characters, then "1". Without ackHandler a 14-character position and a
	 * "0" zone are used instead.
	 */
	public static String buildRequest(String i, int i1, int i2) {
		// Every M94 request of this class (types "95", "96", "98" and "99") is built here, so a
		// change of layout changes all of them.
		String out = "M94" + getTypeLetter(-1);
		out = ackHandler != null ? out + ackHandler.encodePosition()
				: out + "00000000000004";
		out = out + i;
		out = ackHandler != null ? out + ackHandler.encodeUtmZone() : out + "0";
		// Each zone number becomes one frame character through LocationTracker.encodeChar.
		out = out + LocationTracker.encodeChar(i1);
		out = out + LocationTracker.encodeChar(i2);
		out = out + CODE_ONE;
		return out;
	}

	public static void setRegionValues(int i, int j) {
		regionValueA = i;
		regionValueB = j;
		pendingCommand = true;
	}

	/**
	 * Stored in currentLocation, which getCurrentLocation returns and saveInvoice writes as the
	 * invoice location.
	 */
	public static void setLastDispatchNumber(String i) {
		DebugLog.debug(LOG_TAG, "set_lastDispatchNumber()" + "=" + i);
		currentLocation = i;
	}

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
	/**
	 * clearDispatch caps this at 1 and clearPendingServices sets it to 0; hasPending reports
	 * whether it is above 0.
	 */
	private static int mPendingCount = 0;
	private static boolean mStopped = false;
	public static int mRegOcupa = 0;
	public static int mOcupaRetries = 0;
	public static int mTaxAmount = 0;
	public static int mLlrRetries = 0;
	private static int mConnectionMode = 2;
	public static String mEndDateTime = "";
	private static int mTariff = 0;
	public static boolean mStarPayError = false;
	public static int mPosState = 0;
	public static int mZoneNumber = 0;
	public static boolean mFueraZonaVisible = false;
	private static String mStatusText = "";
	public static String mPreviousRrn = "";
	public static String mRootPosPath = "";
	public static boolean mShowNoClientButton = true;
	public static boolean mRecentLocation = true;

	private static boolean mRequestedMdt = false;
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

	/**
	 * Counts reason-2 answers to dispatches whose assign mode is "1". Two such answers send
	 * MSG_TOO_MANY_TIMEOUTS and start the count again.
	 */
	private int mNumDespachosTimeout = 0;

	public int mPreviousState = -1;
	public int mRetries = 0;
	public int mErrors = 0;

	public long mTimeTickWhenMovmtStop = 0L;

	private Ringtone mRingtone = null;
	private Uri mRingtoneUri = null;
	private Ringtone mNotification = null;
	private Uri mNotificationUri = null;

	/**
	 * Queues the M82 answer: the last six characters of the number, the status character, one
	 * reason digit, an arrival time, the position, and the full number between '#'. Reasons 2, 3
	 * and 4 also report events A, B and C. The ringtone is stopped first in every case.
	 */
	private void sendAcceptReject(String strNumDespacho, String status,
			int motivo, int tiempoLlegada) {

		stopRingtone();

		String strLastSixIndeNumber = "";
		String strDispatchDate = "";
		String strLastTwoTimeNumber = "";

		// A number such as "12345678" keeps "345678"; shorter numbers are sent whole.
		if (strNumDespacho.length() > 6) {
			strLastSixIndeNumber = strNumDespacho.substring(strNumDespacho
					.length() - 6);
		} else
			strLastSixIndeNumber = strNumDespacho;

		strDispatchDate = "M82" + strLastSixIndeNumber + status;

		// "%01d" does not cut, so a reason of 10 or more takes two characters and shifts the rest
		// of the frame.
		strDispatchDate += String.format(Locale.US, "%01d", motivo);

		// 255 and above is sent as the hex "FF". Other times are capped at 99 and sent as two
		// decimal digits, so 120 becomes "99" and 7 becomes "07".
		if (tiempoLlegada >= 255) {
			strDispatchDate += String.format(Locale.US, "%02X", 255);
		} else {
			if (tiempoLlegada > 99) {
				tiempoLlegada = 99;
			}
			strDispatchDate += String.format(Locale.US, "%02d", tiempoLlegada);
		}

		strLastTwoTimeNumber = strNumDespacho;

		strDispatchDate += LocationTracker.getFormattedPosition() + "#";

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

		// Slot 4 of the transmission manager carries the answer; the frame text is passed with the
		// bytes.
		sendPacket(4, strDispatchDate.getBytes(), strDispatchDate);

		if (status == BO_ON) {
			DebugLog.debug(TAG, "INI: num_despachos_timeout="
					+ mNumDespachosTimeout);

			// The incoming dispatch takes precedence over the current one when matching the
			// dispatch.
			AttributeConfig lastMdt = null;
			if (pendingDispatch != null) {
				lastMdt = pendingDispatch;
			} else if (currentDispatch != null) {
				lastMdt = currentDispatch;
			}

			// Reason 2 counts only for the offered dispatch with assign mode "1". Reason 4 leaves
			// the count as it is, and any other reason resets it.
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

			if (mNumDespachosTimeout >= 2) {
				sendStringToActivity2(MSG_TOO_MANY_TIMEOUTS, "", "");
				mNumDespachosTimeout = 0;
			}
		}
	}

	/**
	 * Builds a printer text with CR line ends. It starts with an optional underlined title and
	 * mobile number line, then a date line when the text begins with a "dd/MM/yy HH:mm:ss" stamp.
	 * The rest is wrapped at 24 columns and breaks early at CR, LF or a space before a word that
	 * would not fit.
	 */
	private void printTicketText(String lampMessage, String historicalInfo,
			boolean base64Updating) {

		String printerMessage = "\r";

		if ((lampMessage != null) && (lampMessage.length() > 0)) {
			printerMessage += lampMessage;
			printerMessage += "\r";
			// The underline has one '-' for each title character.
			for (int i = 0; i < lampMessage.length(); i++) {
				printerMessage += '-';
			}
			printerMessage += "\r";

			printerMessage += padField(getString(ifac.td.taxi.R.string.strNumMovil),
					MeterConfig.getAuxA());

		}

		String printedBC = historicalInfo;

		if (isValidDateTime(printedBC)) {
			printerMessage += padField(getString(ifac.td.taxi.R.string.strFecha),
					printedBC.substring(0, 17));
			if (printedBC.length() > 17) {
				// The 17-character stamp is removed from the text once it has been printed on its
				// own line.
				printedBC = printedBC.substring(17);
			} else {
				printedBC = "";
			}
		}

		int count = 0;
		for (int j = 0; j < printedBC.length(); j++) {

			// At a break the break character itself is not copied, so a space at a line end
			// disappears.
			if (isBreakPoint(printedBC, j, count)) {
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

	/**
	 * A finish is recorded only for the id that was started last; a finish for any other id is
	 * ignored.
	 */
	public static void updateRequest(boolean started, String requestId) {
		if (started) {
			mRequestId = requestId;
			mRequestStarted = true;
		} else if (mRequestId.equals(requestId)) {
			mRequestFinished = true;
		}
	}

	/**
	 * Acts only with a fiscal printer and a pending fiscal service, and clears that flag so it
	 * runs once per service. It fills FiscalState with the NIF, document count, certificate path,
	 * start date and time, tariff, distance, duration and the four amounts. Then it builds the
	 * signed message. Returns false when it did nothing.
	 */
	public static boolean setPortugalData(String nif, int externo, boolean ticketImpreso) {
		boolean result;
		if (!TDActivity.printer.getFiscalService()) {
			result = false;
		} else if (!pendingPortugalService) {
			result = false;
		} else {
			if (!ticketImpreso) {
				mFiscalHash = "";
			}
			setPendingPortugalService(false);
			if (nif == null) {
				nif = "";
			}
			DebugLog.debug(TAG, "setPortugalData() NIF=" + nif + " Externo=" + externo);
			FiscalState.setNif(nif, externo);
			FiscalState.setDocumentCount(nextReceiptNumber(0));
			// A printed ticket whose number has not yet been advanced uses the next number; for
			// example a stored 41 gives 42. The stored counter itself is not changed here.
			int ticketNumber = nextPrintedTicketNumber(0);
			if (ticketImpreso && !isTicketNumberUpdated()) {
				ticketNumber++;
				DebugLog.debug(FiscalState.COUNTRY, "calculaHashPortugal() incremento temporal del num tiquet impreso=" + ticketNumber);
			}
			String invoiceNumber = FiscalState.getSequenceStr() + "/FAC ";
			invoiceNumber += MeterConfig.getAuxA();
			invoiceNumber += "/";
			FiscalState.setCertPath(invoiceNumber + String.format(Locale.US, "%d", ticketNumber));
			FiscalState.setDispatchId(currentDispatch != null ? currentDispatch.getDispatchNumber() : "");

			// Start date arrives as dd/MM/yy HH:mm
			String startDateTime = formatDateTime(horaInicio);
			String date = "";
			String time = "";
			// With 14 characters, positions 0-1, 3-4 and 6-7 give day, month and two-digit year,
			// and 9-10 and 12-13 give hour and minute. The date becomes "20yy-MM-dd" and the time
			// "HH:mm:00"; shorter text leaves both empty.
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
			FiscalState.setLastHash(date);
			FiscalState.setTotalizer(time);
			FiscalState.setTariff(mTariff);
			FiscalState.setDistance(retryAttempts);
			FiscalState.setDuration(BluetoothLink.getDuration());
			// Amounts are kept in cents
			FiscalState.fareAmount = String.format(Locale.US, "%d", meterAmount / 100)
					+ String.format(Locale.US, ".%02d", meterAmount % 100);
			// Each amount prints as units, a dot and two digits: 1250 gives "12.50" and 5 gives
			// "0.05".
			FiscalState.EXTRA_AMOUNT = String.format(Locale.US, "%d", meterExtraAmount / 100)
					+ String.format(Locale.US, ".%02d", meterExtraAmount % 100);
			FiscalState.taxAmount = String.format(Locale.US, "%d", mTaxAmount / 100)
					+ String.format(Locale.US, ".%02d", mTaxAmount % 100);
			FiscalState.TOTAL_AMOUNT = String.format(Locale.US, "%d", dispatchAmountShown / 100)
					+ String.format(Locale.US, ".%02d", dispatchAmountShown % 100);
			// The gross total is part of the signed text.
			FiscalState.setAmountCents(dispatchAmountShown);
			FiscalState.issuer = TDActivity.getFiscalIssuer();
			FiscalState.certificate = TDActivity.getFiscalCertificate();
			DebugLog.debug(FiscalState.COUNTRY, "calculaHash() tiquet_impreso=" + ticketImpreso);
			// ticketImpreso tells buildSignedMessage whether the ticket was already printed.
			FiscalState.buildSignedMessage(ticketImpreso);
			result = true;
		}
		return result;
	}

	/**
	 * Two statuses count as different unless they are equal or both
	 * non-empty with the same lower three bits in their first character.
	 */
	public static boolean isStatusChanged(String previous, String current) {
		// For example "A" (0x41) and "Q" (0x51) both have low bits 1, so they do not count as
		// changed. "" against "A" does count as changed.
		return !previous.equals(current)
				&& (previous.length() <= 0 || current.length() <= 0
						|| (previous.charAt(0) & 7) != (current.charAt(0) & 7));
	}

	/**
	 * Null or fewer than five bytes is refused and the earlier data is kept; getConfigData returns
	 * whatever was stored last.
	 */
	public static boolean setConfigData(byte[] configData) {
		boolean stored;
		if (configData != null && configData.length >= 5) {
			mConfigData = configData;
			stored = true;
		} else {
			stored = false;
		}
		return stored;
	}

	/**
	 * The low four bits of byte 4 decide: 3 hides the no-client button and 4 shows it. Any other
	 * value, or a frame of four bytes or fewer, returns false.
	 */
	private boolean processNoClientButton(byte[] data, int length) {
		if (length > 4) {
			switch (data[4] & 0xf) {
			case 3:
				DebugLog.debug(TAG, "mostrarBotonNoCliente = false");
				mShowNoClientButton = false;
				refreshTDActivity();
				return true;
			case 4:
				DebugLog.debug(TAG, "mostrarBotonNoCliente = true");
				mShowNoClientButton = true;
				refreshTDActivity();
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

	/**
	 * Same grouping as mapTypeToCode, returned as an int: 1 for states 2 and 6, 3 for state 3, 2
	 * for 4, 5 and 7 to 10, and 0 otherwise.
	 */
	public static int getStateGroup() {
		int group = 0;
		switch (currentState) {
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

	/**
	 * Builds the M88 login frame: mobile id, two-digit driver number and driver pin. Then come
	 * '#'-separated currency, extended-mode flag, build number and build day/month/year, pending
	 * detail, printer flag and operator code, with fixed values in the last fields.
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
		// From "yyyy-MM-dd" the two-digit year, month and day are read; a shorter date sends
		// zeros. The build number is left-aligned in four columns, so 57 gives "57   " before the
		// date.
		if (TDActivity.BUILD_DATE.length() >= 10) {
			year = ConversionUtils.parseIntSafe(TDActivity.BUILD_DATE.substring(2, 4));
			month = ConversionUtils.parseIntSafe(TDActivity.BUILD_DATE.substring(5, 7));
			day = ConversionUtils.parseIntSafe(TDActivity.BUILD_DATE.substring(8, 10));
		} else {
			year = 0;
			month = 0;
			day = 0;
		}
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

	/**
	 * Creates the link only when none exists and TDActivity.btMac passes
	 * BluetoothAdapter.checkBluetoothAddress. The tracker is passed to the link, the shared
	 * address is set, and the link is started.
	 */
	private void connectBluetooth() {
		if (eventSink == null && BluetoothAdapter.checkBluetoothAddress(TDActivity.btMac)) {
			DebugLog.debug(TAG, "conectaBT()");
			eventSink = new BluetoothLink(this, ackHandler);
			eventSink.createTaximeterData();
			BluetoothLink.btAddress = TDActivity.btMac;
			eventSink.startBluetooth();
		}
	}

	private void disconnectBluetooth() {
		if (eventSink != null) {
			DebugLog.debug(TAG, "desconectaBT()");
			eventSink.stopBluetooth();
		}
	}

	/**
	 * While configuration is still being received it only shows a message and returns false.
	 * Otherwise it applies the stored configuration to the tracker and queues M88 in slot 6, where
	 * the login answer later clears it.
	 */
	private boolean sendConnection() {
		boolean sent = false;
		if (isConfigurationPending()) {
			sendStringToActivity2(MSG_SHOW_MESSAGE, "MENSAJE",
					getString(ifac.td.taxi.R.string.strSolicitandoConfiguracion));
		} else {
			if (ackHandler != null) {
				ackHandler.applyOccupiedConfig(getConfigData());
			}
			String strConexion = getConnectionString();
			if (TDActivity.getInfoLevel() != 0) {
				showToast6(getString(ifac.td.taxi.R.string.strSendingData), 0);
			}
			DebugLog.debug(TAG, strConexion);
			sendPacket(6, strConexion.getBytes(), strConexion);
			sent = true;
		}
		return sent;
	}

	/**
	 * The map controller is stopped before the task is submitted to the executor.
	 */
	private void runRepeatingTask() {
		dialog.stop();
		AppExecutors.getInstance().submitTask(new RepeatingTripTask());
	}

	private void runSaveTask() {
		AppExecutors.getInstance().submitTask(new TripSaveTask());
	}

	/**
	 * Message 21 goes out only when availability actually changes.
	 */
	private void setAvailable() {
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
	 * Stops the tick loop, the Bluetooth link, GPS and the transmission link, in that order, and
	 * marks the service as stopped.
	 */
	private void stopEverything() {
		DebugLog.debug(TAG, "stopEverything()");
		stopKeepAlive();
		disconnectBluetooth();
		if (ackHandler != null) {
			ackHandler.stopGps();
		}
		mStopped = true;
		if (centralLink != null) {
			centralLink.stop();
		}
	}

	/**
	 * Stops speech, drops queued handler messages of code 6, and clears the dispatch number. The
	 * map is reset and the activity told only if a number was set. Event '?' then reports the old
	 * number, and mCancelState becomes 1.
	 */
	private void clearDispatch() {
		if (mPendingCount > 1) {
			mPendingCount = 1;
		}
		if (IfacTTS.isSpeaking()) {
			stopWords();
		}
		removeHandlerMessages(6);
		String dispatch = getCurrentDispatch();
		if (setCurrentDispatchNumber("", 0)) {
			dialog.reset();
			sendStringToActivity2(MSG_DISPATCH_CANCELED, "", "");
		}
		// The number was read before it was cleared, so the event carries the cancelled dispatch.
		computeChecksum(EVENT_DISPATCH_CANCELED, dispatch);
		mCancelState = 1;
	}

	/**
	 * Reached when the centre acknowledges the C15 frame sent by setParameters2 function 5.
	 */
	private void receivedDispatchCanceled() {
		DebugLog.debug(TAG, "receivedDispatchCanceled()");
		// Only states 3, 9 and 10 react to a cancel, moving to 2, 4 and 5. Only state 3
		// stops tracking, so the tracker must exist there.
		switch (currentState) {
		case 3:
			ackHandler.setTracking(false);
			clearDispatch();
			changeState(2, null);
			break;
		case 9:
			clearDispatch();
			changeState(4, null);
			break;
		case 10:
			clearDispatch();
			changeState(5, null);
			break;
		default:
			break;
		}
	}

	/**
	 * With TTS off (alert mode 1) it only vibrates. Otherwise it vibrates when enabled and plays
	 * the chosen ringtone or the system default. A new Ringtone is built only when none exists or
	 * the URI changed, and playing is skipped while it already plays.
	 */
	private void playRingtone() {
		DebugLog.debug(TAG, "playRingtone()");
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
			// URIs are compared as strings; a null on either side counts as a change.
			boolean uriChanged = !(mRingtoneUri != null && uri != null
					&& mRingtoneUri.toString().equals(uri.toString()));
			if (mRingtone == null || uriChanged) {
				if (uri != null) {
					mRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
				}
				mRingtoneUri = uri;
			}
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

	public void stopRingtone() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			DebugLog.debug(TAG, "stopRingtone()");
			mRingtone.stop();
		}
	}

	/**
	 * Same flow as playRingtone, but with the notification sound and its own cached Ringtone and
	 * URI.
	 */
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

	/**
	 * Formats the current time as yyyy-MM-dd'T'HH:mm:ss with the zone offset. Locale.US keeps the
	 * digits ASCII on any device.
	 */
	public static String formatCurrentDateTime2() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",
				Locale.US);
		return sdf.format(new Date(System.currentTimeMillis()));

	}

	/**
	 * Only for an active dispatch whose destination holds at least the 21 characters that
	 * parseLocation needs; otherwise 0.
	 */
	public static int getDestinationZone() {
		if (currentDispatch != null && currentDispatch.isActive()) {
			String destination = currentDispatch.getDestination();
			if (destination != null && destination.length() >= 21) {
				return currentDispatch.getDestinationZone();
			}
		}
		return 0;
	}

	/**
	 * Same test as getDestinationZone; the address carries only the coordinates read by
	 * parseLocation.
	 */
	public static IfacAddress getDestinationAddress() {
		if (currentDispatch != null && currentDispatch.isActive()) {
			String destination = currentDispatch.getDestination();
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
		return incrementadoTiquetImpreso;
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

	/**
	 * Returns true and sets the flag only while a dispatch or message is being read aloud and back
	 * was not pressed before; otherwise false.
	 */
	public static boolean setBackPressed() {
		boolean handled = true;
		DebugLog.debug(TAG, "set_backPressed()");
		if (!TDActivity.isReadingDispatch() && !TDActivity.isReadingMessage()
				|| !IfacTTS.isSpeaking() || isBackPressed()) {
			handled = false;
		} else {
			setBackPressedFlag(true);
		}
		return handled;
	}

	/**
	 * For example the label "Fecha" (5) with a 17-character value gets 2 spaces, making a
	 * 24-character line plus CR. When label and value already reach 24, no spaces are added.
	 */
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

	/**
	 * Posts Codes(65) on the default EventBus. onSkyglassEvent in this class is subscribed to
	 * Codes, so the service also forwards this event to the Bluetooth link.
	 */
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
		// Offsets 0 to 2 hold the frame code, so the first record starts at 3.
		int pos = 3;
		DebugLog.debug(TAG, ConversionUtils.bytesToHex(data));
		int valuePos;
		int length;
		// Stops when fewer than four bytes remain. Each length comes from the frame, so a value
		// that would run past the end is stored empty, and the loop still moves past its claimed
		// length.
		for (; pos + 4 <= data.length; pos = valuePos + length) {
			int table = toUnsigned(data[pos]);
			int field = toUnsigned(data[pos + 1]);
			length = toUnsigned(data[pos + 2]);
			valuePos = pos + 3;
			String value = "";
			if (valuePos + length <= data.length) {
				value = ConversionUtils.bytesToString(data).substring(valuePos, valuePos + length);
			}
			DebugLog.debug(TAG, "Set camp " + table + "-" + field + "-" + length + "-" + value);
			// Stored under (table, field) in the field store; cifrador must already exist, as
			// onStartCommand ensures.
			cifrador.setCampo2(table, field, value);
		}
	}

    public static final int MSG_31 = 31;
    public static final int MSG_32 = 32;
    public static final int MSG_40 = 40;
    public static final int MSG_42 = 42;
    public static final int MSG_45 = 45;
    public static final int MSG_49 = 49;
    public static final char STATE_5 = '5';
    public static final char STATE_6 = '6';
    public static final char STATE_8 = '8';
    public static final char STATE_A = 'A';
    public static final int MSG_0 = 0;
    public static final int MSG_1 = 1;
    public static final int MSG_2 = 2;
    public static final int MSG_3 = 3;
    public static final int MSG_7 = 7;
    public static final int MSG_8 = 8;
    public static final int MSG_10 = 10;
    public static final int MSG_11 = 11;
    public static final int MSG_15 = 15;
    public static final int MSG_16 = 16;
    public static final int MSG_17 = 17;
    public static final int MSG_18 = 18;
    public static String statusText = "";
    /**
     * Three partial totals, each with a period number, trip count, amount and start date.
     * totalizeService adds to them and closePartials moves to a new period.
     */
    public static String partialsTicketText = "";
    public static String summaryTicketText = "";
    public static int dispatchAmount = 0;
    public static String manualServiceDate = "";
    public static String firstPartialDate = " ";
    public static int firstPartialNumber = 1;
    public static int firstPartialCount = 0;
    public static int firstPartialAmount = 0;
    public static String secondPartialDate = " ";
    public static int secondPartialNumber = 1;
    public static int secondPartialCount = 0;
    public static int secondPartialAmount = 0;
    public static String thirdPartialDate = " ";
    public static int thirdPartialNumber = 1;
    public static int thirdPartialCount = 0;
    public static int thirdPartialAmount = 0;
    public static boolean optionEnabled = true;
    public static boolean showVoiceRequestButton = true;
    public static TripData currentService = null;
    public static TripData lastService = null;
    public static boolean loggedIn = false;
    /**
     * -1 means no countdown. It counts down to 0 while the meter link is missing and the device is
     * occupied.
     */
    private static int secondsWithoutBluetoothLeft = -1;
    private static long noBluetoothStartSeconds = 0L;
    public static int returnDispatchCounter = 0;
    public static int secondsToReturnDispatchLeft = -1;
    public static String secondsToReturnDispatchText = "";
    /**
     * Last wall-clock second seen, used to refuse a clock that goes backwards.
     */
    private static long lastClockSeconds = 0L;
    private static int lastQueriedZone = 0;
    private static long lastQueryTime = 0L;
    private static boolean ttsServiceStarted = false;
    private static int ttsCheckCounter = 0;
    /**
     * Each flag marks one pin pad operation that pollLorlavan is waiting for. pollLorlavan checks
     * them in a fixed order and serves only the first one set.
     */
    private boolean loginHandled = false;
    private boolean saleStarted = false;
    private boolean merchantDataRequested = false;
    private boolean queryStarted = false;
    private boolean refundStarted = false;
    private boolean signatureSent = false;
    private boolean passwordChangeStarted = false;

    /**
     * Handled only when currentState is not 1 or there is no login session. C23 and C15 accept the
     * login directly. M88 is parsed. Any other code returns before loggedIn is set.
     */
    private void handleLoginMessage(byte[] data, String code) {
        if (currentState != 1 || !hasLoginSession()) {
            // Slot 6 carries the queued M88 and M1001 frames; any answer to them clears it.
            centralLink.deactivateSlot(6);
            if (code.equals("C23")) {
                setSessionActive(true);
                setReady(true);
            } else if (code.equals("C15")) {
                setSessionActive(false);
                setReady(true);
            } else {
                if (!code.equals("M88")) {
                    return;
                }
                String message;
                try {
                    // Decoded with the Cp1252 charset; if that charset is missing, the platform
                    // default is used.
                    message = new String(data, 0, data.length, "Cp1252");
                } catch (UnsupportedEncodingException e) {
                    message = new String(data);
                }
                if (message.length() < 9) {
                    return;
                }
                // M88: login code at 3..6, session flag at 6, result at 7, accept flag at 8
                setLoginCode(message.substring(3, 6));
                // A login code other than the stored configuration version marks the configuration
                // as pending again.
                if (!getLoginCode().equals(MeterConfig.getVersion())) {
                    handleLoginCodeChange();
                }
                setSessionActive(message.charAt(6) == '1');
                char result = message.charAt(7);
                char acceptFlag = message.charAt(8);
                // Result '0' is ok, '1' wrong user and '2' wrong password; a failure alerts by
                // sound or voice. The accept flag then sets readiness. When the login state is 0
                // the service is simply ready.
                if (TDActivity.getLoginState() != 0) {
                    boolean failed;
                    switch (result) {
                        case '0':
                            showToast6(getString(ifac.td.taxi.R.string.strLoginOk), 0);
                            speakMessage(24);
                            failed = false;
                            break;
                        case '1':
                            showToast6(getString(ifac.td.taxi.R.string.strWrongUser), 1);
                            failed = true;
                            break;
                        case '2':
                            showToast6(getString(ifac.td.taxi.R.string.strWrongPassword), 1);
                            failed = true;
                            break;
                        default:
                            failed = false;
                            break;
                    }
                    if (failed) {
                        int alertMode = getAlertMode();
                        if (alertMode == 1) {
                            playNotification();
                        }
                        if (alertMode == 2) {
                            speakMessage(26);
                        }
                    }
                    // setReady can replay a state change that waited in pendingCount2 through
                    // changeState.
                    setReady(acceptFlag == '1');
                } else {
                    setReady(true);
                }
                // Result '3' shows the update-request text with message 25.
                if (result == '3') {
                    sendStringToActivity2(25, "MENSAJE", getString(ifac.td.taxi.R.string.str_update_please));
                }
            }
            centralLink.deactivateSlot(6);
            loggedIn = true;
            loginHandled = true;
        }
    }

    /**
     * A and Q are the letters getTypeLetter gives for states 2 and 6, with and without a valid
     * position.
     */
    public static boolean isActiveCode(String code) {
        return code.equals("A") || code.equals("Q");
    }

    /**
     * Returns true only when the number really changes; callers use this to tell the activity
     * once. A null becomes "", and a non-empty new number is also kept through
     * setLastDispatchNumber.
     */
    public static boolean setCurrentDispatchNumber(String dispatchNumber, int type) {
        if (dispatchNumber == null) {
            dispatchNumber = "";
        }
        if (currentDispatchNumber == null) {
            currentDispatchNumber = "";
        }
        boolean changed;
        if (!currentDispatchNumber.equals(dispatchNumber)) {
            currentDispatchNumber = dispatchNumber;
            setDispatchType(type);
            DebugLog.debug(TAG, "set_currentDispatchNumber() TYPE=" + type + " DISPATCH=" + dispatchNumber);
            if (dispatchNumber != null && dispatchNumber.length() > 0) {
                setLastDispatchNumber(dispatchNumber);
            }
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean isBreakPoint(String text, int index, int maxLength) {
        boolean breakPoint = true;
        try {
            // && binds tighter than ||, so CR and LF always break, and a space breaks only when
            // the next word no longer fits after maxLength characters. An index out of range is
            // logged and gives false.
            if (text.charAt(index) == '\r' || text.charAt(index) == '\n'
                    || text.charAt(index) == ' ' && isLineTooLong(text.substring(index + 1, text.length()), maxLength)) {
                return breakPoint;
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, e.toString());
        }
        return false;
    }

    /**
     * The low three bits of byte 4 decide: 1 hides the voice request button and 2 shows it. For
     * '3' (0x33) this gives 3, so it returns false and processNoClientButton then reads 0x33 & 0xF
     * = 3 and hides the no-client button.
     */
    private boolean handleVoiceButtonConfig(byte[] data, int length) {
        boolean handled = true;
        if (length > 4) {
            switch (data[4] & 7) {
                case 1:
                    DebugLog.debug(TAG, "mostrarBotonPetVoz = false");
                    showVoiceRequestButton = false;
                    refreshTDActivity();
                    return handled;
                case 2:
                    DebugLog.debug(TAG, "mostrarBotonPetVoz = true");
                    showVoiceRequestButton = true;
                    refreshTDActivity();
                    return handled;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * The third partial is shown when extras are enabled, in extras mode 1, or once it holds a
     * trip.
     */
    private boolean isThirdPartialEnabled() {
        return TDActivity.isExtrasEnabled() || TDActivity.extrasMode == 1 || thirdPartialCount > 0;
    }

    /**
     * Runs only when partials are enabled. It writes each partial's number, count, amount, start
     * date and the current date into tables 9, 12 and 10, and sets the section flags. Then it
     * builds partialsTicketText and summaryTicketText with a total line. It returns the date, or
     * "" when partials are disabled.
     */
    private String makePartials() {
        int visible = 1;
        String date = "";
        if (isPartialsEnabled()) {
            loadTickets();
            DebugLog.debug(TAG, "hazParciales()");
            date = ConversionUtils.getCurrentDateTime(false);
            if (dataStore != null && cifrador != null) {
                int firstTwoCount = firstPartialCount + secondPartialCount;
                int partialsCount = thirdPartialCount + firstTwoCount;
                int firstTwoAmount = firstPartialAmount + secondPartialAmount;
                int partialsAmount = thirdPartialAmount + firstTwoAmount;
                String totalText = "";
                // The label "total [n]:" is cut to 19 characters, and the amount is formatted into
                // the columns left up to 24.
                if (partialsCount > 0) {
                    String label = getString(ifac.td.taxi.R.string.total) + " ["
                            + String.format(Locale.US, "%d", Integer.valueOf(partialsCount)) + "]:";
                    if (label.length() >= 19) {
                        label = label.substring(0, 19);
                    }
                    String value = TicketManager.formatField(1, 24 - label.length(), String.format(Locale.US, "%d", Integer.valueOf(partialsAmount)));
                    DebugLog.debug(TAG, value);
                    totalText = "\r" + label + value + "\r\r";
                }
                cifrador.setCampo2(9, 1, String.format(Locale.US, "%d", Integer.valueOf(firstPartialNumber)));
                cifrador.setCampo2(9, 0, String.format(Locale.US, "%d", Integer.valueOf(firstPartialCount)));
                cifrador.setCampo2(9, 2, String.format(Locale.US, "%d", Integer.valueOf(firstPartialAmount)));
                cifrador.setCampo2(9, 3, formatForTicket(firstPartialDate));
                cifrador.setCampo2(9, 4, formatForTicket(date));
                cifrador.setCampo2(12, 2, String.format(Locale.US, "%d", Integer.valueOf(secondPartialNumber)));
                cifrador.setCampo2(12, 0, String.format(Locale.US, "%d", Integer.valueOf(secondPartialCount)));
                cifrador.setCampo2(12, 4, String.format(Locale.US, "%d", Integer.valueOf(secondPartialAmount)));
                cifrador.setCampo2(12, 7, formatForTicket(secondPartialDate));
                cifrador.setCampo2(12, 8, formatForTicket(date));
                cifrador.setCampo2(10, 2, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialNumber)));
                cifrador.setCampo2(10, 0, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialCount)));
                cifrador.setCampo2(10, 4, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialAmount)));
                cifrador.setCampo2(10, 7, formatForTicket(thirdPartialDate));
                cifrador.setCampo2(10, 8, formatForTicket(date));
                dataStore.getFlag(39, 1);
                dataStore.getFlag(57, 1);
                // Flags 69, 70 and 28/66 show each partial's section only when it holds at least
                // one trip.
                dataStore.getFlag(69, firstPartialCount > 0 ? 1 : 0);
                dataStore.getFlag(70, secondPartialCount > 0 ? 1 : 0);
                if (isThirdPartialEnabled()) {
                    dataStore.getFlag(28, thirdPartialCount > 0 ? 1 : 0);
                    dataStore.getFlag(66, thirdPartialCount <= 0 ? 0 : visible);
                } else {
                    dataStore.getFlag(28, 0);
                    dataStore.getFlag(66, 0);
                }
                dataStore.getFlag(31, 0);
                dataStore.getFlag(68, 0);
                dataStore.getFlag(73, 0);
                dataStore.getFlag(72, 0);
                // Sections 9 and 10, then 7 when the third partial is enabled, followed by the
                // total line.
                String sections = dataStore.buildTicketText(9) + dataStore.buildTicketText(10);
                partialsTicketText = (isThirdPartialEnabled() ? sections + dataStore.buildTicketText(7) : sections) + totalText;
                String summary = "" + dataStore.buildTicketText(31);
                summaryTicketText = summary + totalText;
            }
        }
        return date;
    }

    /**
     * A new period starts only when makePartials returned a date (more than one character). Every
     * period number advances, counts and amounts go to zero, and all three start at that date.
     * Messages 28 and 26 are sent in every case.
     */
    private void closePartials() {
        String date = makePartials();
        if (date.length() > 1) {
            firstPartialNumber++;
            firstPartialCount = 0;
            firstPartialAmount = 0;
            firstPartialDate = date;
            secondPartialNumber++;
            secondPartialCount = 0;
            secondPartialAmount = 0;
            secondPartialDate = date;
            thirdPartialNumber++;
            thirdPartialCount = 0;
            thirdPartialAmount = 0;
            thirdPartialDate = date;
        }
        sendStringToActivity2(28, "", "");
        sendStringToActivity2(26, "", "");
    }

    /**
     * Queues lastSentMessage again with an id.
     */
    private void resendPendingFrame() {
        sendStringFrame(getPendingFrame(), true);
    }

    /**
     * Dispatched with a minimum amount: any fare other than the minimum drops the minimum and
     * takes meter amounts. Dispatched without one: userAmount and userExtraAmount stay unchanged here,
     * so the total is recomputed on every call while they differ. Not dispatched: the saved values
     * follow the meter, so each change is taken once.
     */
    private void updateAmounts() {
        if (flagWaitingOpen) {
            if (dispatchedMinimum > 0) {
                // For example, with a minimum of 800 and a meter amount of 950, the minimum is
                // dropped and the total becomes 950 plus extras.
                if (meterAmount != dispatchedMinimum) {
                    dispatchedMinimum = 0;
                    dispatchAmount = meterAmount + meterExtraAmount;
                    dispatchAmountShown = dispatchAmount;
                    DebugLog.debug(TAG, "SERV DESPACHADO: importe carrera minima despacho modificado por usuario " + dispatchAmountShown);
                }
            } else if (userAmount != meterAmount || meterExtraAmount != userExtraAmount) {
                dispatchAmount = meterAmount + meterExtraAmount;
                dispatchAmountShown = dispatchAmount;
                DebugLog.debug(TAG, "SERV DESPACHADO: importe de taximetro modificado por usuario " + dispatchAmountShown);
            }
        } else if (userAmount != meterAmount || meterExtraAmount != userExtraAmount) {
            userAmount = meterAmount;
            userExtraAmount = meterExtraAmount;
            dispatchAmountShown = userAmount + userExtraAmount;
            DebugLog.debug(TAG, "SERV. NO DESPACHADO SIN TX: importe modificado por usuario " + dispatchAmountShown);
        }
    }

    /**
     * Stamps the manual service date. Message 10 is then handled in sendFrameToActivity3, which
     * resets the amounts and builds the amount bundle.
     */
    private void startManualService() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            manualServiceDate = formatForTicket(ConversionUtils.getCurrentDateTime(false));
            sendFrameToActivity3(10, "");
        } catch (RemoteException e) {
            DebugLog.error(TAG, "ERROR en servicioManual()");
        }
    }

    /**
     * Starts a fresh TripData and clears the dispatch number; message 26 goes out only if a number
     * was set.
     */
    private void resetService() {
        currentService = new TripData();
        if (setCurrentDispatchNumber("", 0)) {
            sendStringToActivity2(26, "", "");
        }
    }

    /**
     * The link counts as valid when Bluetooth is not required, or when the meter's connection mode
     * is neither 0 nor 4.
     */
    private boolean bluetoothCheckApplies() {
        return !TDActivity.isBluetoothRequired() || MeterConfig.getConnectionMode() != 4 && MeterConfig.getConnectionMode() != 0;
    }

    /**
     * Runs every tick. The first part counts seconds without the meter link while occupied and
     * warns more often near zero. The second counts down to returning a dispatch in state 3 while
     * unlinked. Returns true when a displayed text changed.
     */
    private boolean updateBluetoothCountdowns() {
        long elapsedSinceStart = 0L;
        boolean changed;
        if (TDActivity.isBluetoothCheckEnabled() && TDActivity.maxSecondsWithoutBluetooth > 0) {
            if (isBluetoothConnected() && bluetoothCheckApplies()) {
                secondsWithoutBluetoothLeft = -1;
                if (secondsWithoutBluetoothText.length() > 0) {
                    secondsWithoutBluetoothText = "";
                    changed = true;
                } else {
                    changed = false;
                }
            } else if (DeviceStatus.isOccupied()) {
                long now = System.currentTimeMillis() / 1000L;
                // the clock must never go backwards
                if (now < lastClockSeconds) {
                    DebugLog.error(TAG, "ERROR: retraso de hora!!! " + (lastClockSeconds - now));
                    now = lastClockSeconds + 1L;
                }
                lastClockSeconds = now;
                long elapsed;
                // Wall-clock seconds since the countdown began, used to correct the tick count
                // when ticks were missed.
                if (secondsWithoutBluetoothLeft > 0 && noBluetoothStartSeconds > 0L && now > noBluetoothStartSeconds) {
                    elapsed = now - noBluetoothStartSeconds;
                } else {
                    elapsed = 0L;
                }
                DebugLog.debug(TAG, "mSegundosSinBluetoothRestantes=" + secondsWithoutBluetoothLeft + " dif=" + elapsed);
                // If the ticks say more time is left than the clock allows, the count is lowered.
                // For example, with maximum 600, 100 s elapsed and 550 left, it becomes 500.
                if (secondsWithoutBluetoothLeft + elapsed > TDActivity.maxSecondsWithoutBluetooth
                        && TDActivity.maxSecondsWithoutBluetooth > (int) elapsed) {
                    secondsWithoutBluetoothLeft = TDActivity.maxSecondsWithoutBluetooth - (int) elapsed;
                    DebugLog.debug(TAG, "CORRECCION mSegundosSinBluetoothRestantes=" + secondsWithoutBluetoothLeft);
                }
                if (secondsWithoutBluetoothLeft > 0) {
                    // A count equal to the maximum marks the first tick, so the start second is
                    // recorded then.
                    if (secondsWithoutBluetoothLeft == TDActivity.maxSecondsWithoutBluetooth) {
                        noBluetoothStartSeconds = now;
                        DebugLog.debug(TAG, "INICIO: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds);
                    } else {
                        elapsedSinceStart = elapsed;
                    }
                    secondsWithoutBluetoothLeft--;
                    // Elapsed time more than three seconds past the maximum ends the countdown at
                    // once.
                    if (elapsedSinceStart > TDActivity.maxSecondsWithoutBluetooth + 3) {
                        DebugLog.error(TAG, "ERROR: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds + " NOW=" + now);
                        secondsWithoutBluetoothLeft = 0;
                    }
                    // warn more often as the countdown approaches zero
                    boolean warn;
                    // 300 s and above gives no warning, 121 to 299 warns every 10 s, 91 to 120
                    // every 5 s, 61 to 90 every 2 s, and 60 and below every tick.
                    if (secondsWithoutBluetoothLeft < 300) {
                        if (secondsWithoutBluetoothLeft > 120) {
                            warn = secondsWithoutBluetoothLeft % 10 == 0;
                        } else if (secondsWithoutBluetoothLeft > 90) {
                            warn = secondsWithoutBluetoothLeft % 5 == 0;
                        } else if (secondsWithoutBluetoothLeft <= 60) {
                            warn = true;
                        } else {
                            warn = secondsWithoutBluetoothLeft % 2 == 0;
                        }
                    } else {
                        warn = false;
                    }
                    if (warn) {
                        int alertMode = getAlertMode();
                        if (TDActivity.isWarningForced()) {
                            playNotification();
                        } else if (alertMode == 1 && TDActivity.isWarningEnabled()) {
                            playNotification();
                        }
                        if (alertMode == 2 && TDActivity.isWarningEnabled()) {
                            speakMessage(28);
                        }
                    }
                } else if (secondsWithoutBluetoothLeft == -1) {
                    secondsWithoutBluetoothLeft = TDActivity.maxSecondsWithoutBluetooth;
                    noBluetoothStartSeconds = now;
                    DebugLog.debug(TAG, "REINICIO: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds);
                }
                secondsWithoutBluetoothText = String.format(Locale.US, "%d", Integer.valueOf(secondsWithoutBluetoothLeft));
                changed = true;
            } else {
                secondsWithoutBluetoothLeft = -1;
                noBluetoothStartSeconds = 0L;
                if (secondsWithoutBluetoothText.length() > 0) {
                    secondsWithoutBluetoothText = "";
                    changed = true;
                } else {
                    changed = false;
                }
            }
        } else {
            secondsWithoutBluetoothLeft = -1;
            if (secondsWithoutBluetoothText.length() > 0) {
                secondsWithoutBluetoothText = "";
                changed = true;
            } else {
                changed = false;
            }
        }
        // With the link up, the return countdown stops, and in state 3 the return is marked done.
        // Unlinked in state 3, it counts down from getSecondsToReturnDispatch. -1 or 0 restarts at
        // the full value, so 0 lasts one tick, during which processTimers sends C15.
        if (TDActivity.getSecondsToReturnDispatch() > 0 && TDActivity.returnDispatchCode.length() > 0
                && !TDActivity.isReturnDispatchDisabled()) {
            if (isBluetoothConnected()) {
                secondsToReturnDispatchLeft = -1;
                if (secondsToReturnDispatchText.length() > 0) {
                    secondsToReturnDispatchText = "";
                    changed = true;
                }
                if (currentState == 3) {
                    setReturnDispatch(true);
                }
            } else if (currentState == 3 && !isDispatchReturnSent()) {
                if (secondsToReturnDispatchLeft > 0) {
                    secondsToReturnDispatchLeft--;
                    DebugLog.debug(TAG, "mSegundosSinBluetoothDevuelveDespachoRestantes=" + secondsToReturnDispatchLeft);
                } else {
                    secondsToReturnDispatchLeft = TDActivity.getSecondsToReturnDispatch();
                    returnDispatchCounter = 0;
                }
                secondsToReturnDispatchText = String.format(Locale.US, "%d", Integer.valueOf(secondsToReturnDispatchLeft));
                changed = true;
            } else {
                secondsToReturnDispatchLeft = -1;
                if (secondsToReturnDispatchText.length() > 0) {
                    secondsToReturnDispatchText = "";
                    changed = true;
                }
            }
        } else {
            secondsToReturnDispatchLeft = -1;
            if (secondsToReturnDispatchText.length() > 0) {
                secondsToReturnDispatchText = "";
                changed = true;
            }
        }
        return changed;
    }

    private boolean isBluetoothTimeoutExpired() {
        return TDActivity.maxSecondsWithoutBluetooth > 0 && secondsWithoutBluetoothLeft == 0;
    }

    private boolean isReturnDispatchTimeoutExpired() {
        return TDActivity.getSecondsToReturnDispatch() > 0 && secondsToReturnDispatchLeft == 0;
    }

    /**
     * Uses the device's zone and subzone. The guard time and zone are stored only when
     * askConsultaUbToBravo reports it sent the query.
     */
    private static void askLocationQueryToBravo() {
        int zone = DeviceStatus.getZone();
        int subzone = DeviceStatus.getSubzone();
        long now = System.currentTimeMillis();
        long sinceLast = now - lastQueryTime;
        // skip the same zone query within 10 seconds
        if (zone == lastQueriedZone && sinceLast >= 0L && sinceLast < 10000L) {
            DebugLog.debug(TAG, "askConsultaUbToBravo avoid duplicated mz=" + zone);
        } else if (askConsultaUbToBravo(zone, subzone)) {
            lastQueryTime = now;
            lastQueriedZone = zone;
        }
    }

    /**
     * Called each tick. It updates the pin pad, then reports the first waiting operation's status
     * and clears its flag when the pin pad says it is done. An approved sale gives 41 without
     * signature or receipt and 35 with one; a refused sale gives 42.
     */
    private void pollLorlavan() {
        if (lorlavan != null) {
            lorlavan.update();
            if (merchantDataRequested) {
                DebugLog.debug(TAG, "_waitingLorlavanObtener");
                sendStringToActivity2(43, "MSG", lorlavan.getStatusText());
                if (PinPadLorlavan.isObtainDone()) {
                    sendStringToActivity2(38, "MSG", PinPadLorlavan.getObtainText());
                    merchantDataRequested = false;
                }
            } else if (passwordChangeStarted) {
                DebugLog.debug(TAG, "_waitingLorlavanChangePassword");
                if (PinPadLorlavan.isPasswordChangeDone()) {
                    if (PinPadLorlavan.getPasswordChangeCode() == 0) {
                        sendStringToActivity2(54, "MSG", "CONTRASE\u00d1A MODIFICADA. \r" + PinPadLorlavan.getPasswordChangeText());
                    } else {
                        String errorCode = "ERROR [" + PinPadLorlavan.getPasswordChangeCode();
                        String errorPrefix = errorCode + "]: ";
                        sendStringToActivity2(54, "MSG",
                                PinPadLorlavan.getPasswordChangeText() != null
                                        ? errorPrefix + PinPadLorlavan.getPasswordChangeText()
                                        : errorPrefix + "CONTRASE\u00d1A NO MODIFICADA");
                    }
                    passwordChangeStarted = false;
                }
            } else if (queryStarted) {
                DebugLog.debug(TAG, "_waitingLorlavanConsulta");
                sendStringToActivity2(43, "MSG", lorlavan.getStatusText());
                if (PinPadLorlavan.isQueryDone()) {
                    if (lorlavan != null) {
                        sendStringToActivity2(37, "MSG", lorlavan.getQueryText());
                    }
                    queryStarted = false;
                }
            } else if (saleStarted) {
                DebugLog.debug(TAG, "_waitingLorlavanVenta");
                sendStringToActivity2(36, "MSG", lorlavan.getStatusText());
                if (PinPadLorlavan.isSaleDone()) {
                    saleStarted = false;
                    if (lorlavan.isSaleApproved()) {
                        if (!lorlavan.getSaleResult().isSignatureRequired() && !lorlavan.getSaleResult().isReceiptRequired()) {
                            sendStringToActivity2(41, "", "");
                        } else {
                            sendStringToActivity2(35, "", "");
                        }
                    } else {
                        sendStringToActivity2(42, "", "");
                    }
                }
                // A sale state of 0 also ends the wait, even before isSaleDone.
                if (PinPadLorlavan.getSaleState() == 0) {
                    saleStarted = false;
                    sendStringToActivity2(36, "MSG", lorlavan.getStatusText());
                }
            } else if (refundStarted) {
                DebugLog.debug(TAG, "_waitingLorlavanDevolucion");
                sendStringToActivity2(39, "MSG", lorlavan.getStatusText());
                if (PinPadLorlavan.isRefundDone()) {
                    refundStarted = false;
                    if (lorlavan.isRefundApproved()) {
                        sendStringToActivity2(44, "", "");
                    } else {
                        sendStringToActivity2(45, "", "");
                    }
                }
            } else if (signatureSent) {
                DebugLog.debug(TAG, "_waitingLorlavanFirma");
                if (PinPadLorlavan.isSignatureDone()) {
                    signatureSent = false;
                    if (PinPadLorlavan.isSignatureSent()) {
                        showToast6("FIRMA ENVIADA", 0);
                    }
                }
            }
        }
    }

    /**
     * "M983", then one digit each of device status, mode, config and option, four digits of report
     * number, three of report code, and "0000"; no id is kept.
     */
    private void sendDeviceReport() {
        String report = new StringBuilder().append("M98").append("3").toString()
                + String.format("%01d", Integer.valueOf(DeviceStatus.getStatusDigit()));
        report = report + String.format("%01d", Integer.valueOf(DeviceStatus.getModeDigit()));
        report = report + String.format("%01d", Integer.valueOf(TDActivity.getConfigDigit()));
        report = report + String.format("%01d", Integer.valueOf(DeviceStatus.getOptionDigit()));
        report = report + String.format("%04d", Integer.valueOf(DeviceStatus.getReportNumber()));
        report = report + String.format("%03d", Integer.valueOf(DeviceStatus.getReportCode()));
        computeCrc((report + "0000").getBytes(), false);
    }

    /**
     * Reads the counter without wrapping and stores it plus one; setPrintedTicketCount logs only
     * real changes.
     */
    private static void incPrintedTicketNumber() {
        int current = nextPrintedTicketNumber(0);
        int next = current + 1;
        DebugLog.debug(PrinterManager.TAG, "inc_numTiquetImpreso() " + current + " -> " + next);
        setPrintedTicketCount(next);
    }

    /**
     * Characters 3 and 4 of the last received payload, or "00" when it is null or shorter than six
     * bytes.
     */
    private static String getFrameStatusCode() {
        byte[] frame = getLastReceivedFrame();
        return frame != null && frame.length > 5 ? ConversionUtils.bytesToString(frame).substring(3, 5) : "00";
    }

    private void endTTSservice() {
        if (ttsServiceStarted) {
            DebugLog.debug(TAG, "endTTSservice()");
            stopService(new Intent(getApplicationContext(), IfacTTS.class));
        }
    }

    /**
     * IfacTTS is driven by intent extras: the text under TTS, and STOP and CHECK as "0" or "1".
     */
    private void stopWords() {
        DebugLog.debug(TAG, "stopWords()");
        Intent intent = new Intent(getApplicationContext(), IfacTTS.class);
        intent.putExtra("TTS", "");
        intent.putExtra("STOP", "1");
        intent.putExtra("CHECK", "0");
        getApplicationContext().startService(intent);
    }

    private void checkWords() {
        Intent intent = new Intent(getApplicationContext(), IfacTTS.class);
        intent.putExtra("TTS", "");
        intent.putExtra("STOP", "0");
        intent.putExtra("CHECK", "1");
        getApplicationContext().startService(intent);
    }

    /**
     * Each tick a stop request stops speech and clears every request. A speak request is spoken
     * once and cleared. While speaking with TTS on, a CHECK intent goes out every second tick; in
     * alert mode 1 the speech is stopped.
     */
    private void updateTts() {
        if (isTtsStopRequested()) {
            stopWords();
            setTtsRequest(false, "");
            setTtsStopRequest(false);
            IfacTTS.setSpeaking2(false);
        }
        if (isTtsSpeakRequested()) {
            String text = getTtsText();
            if (speakTts(text) && text != null && text.length() > 0) {
                IfacTTS.setSpeaking2(true);
            }
            setTtsRequest(false, "");
        } else if (IfacTTS.isSpeaking()) {
            int alertMode = getAlertMode();
            if (alertMode != 1 && alertMode != 0) {
                ttsCheckCounter++;
                if (ttsCheckCounter % 2 == 0) {
                    checkWords();
                    ttsCheckCounter = 0;
                }
            } else {
                stopWords();
                setTtsRequest(false, "");
                setTtsStopRequest(false);
                IfacTTS.setSpeaking2(false);
            }
        }
    }

    /**
     * Creates the TicketManager on first use and reloads it when a reload was asked for or it is
     * not loaded. Most ticket code calls this before touching dataStore.
     */
    private void loadTickets() {
        if (dataStore == null) {
            DebugLog.debug(TAG, "Loading Tickets first time...");
            dataStore = new TicketManager(this);
            dataStore.reload();
            setTicketReloadRequired(false);
        } else if (isTicketReloadRequired() || !dataStore.isLoaded()) {
            DebugLog.debug(TAG, "Loading Tickets NOT first time...");
            dataStore.reload();
            setTicketReloadRequired(false);
        }
    }

    // Writes up to 24 characters into the line and returns the rest of the text
    private String fillTicketLine(String text, int line, int visibilityField) {
        // Writes to table 28 at the given line. Empty text writes a space and hides the line
        // through visibilityField (skipped when 0). A leading space is dropped from the rest, so
        // 30 characters with a space at 24 leave 5.
        int length = text.length();
        String rest;
        int visible;
        if (length > 0) {
            if (length > 0 && length <= 24) {
                rest = "";
                visible = 1;
            } else {
                String head = text.substring(0, 24);
                rest = text.substring(24, length);
                text = head;
                visible = 1;
            }
        } else {
            text = " ";
            rest = "";
            visible = 0;
        }
        cifrador.setCampo2(28, line, text);
        if (visibilityField > 0) {
            dataStore.getFlag(visibilityField, visible);
        }
        return rest.length() > 1 && rest.charAt(0) == ' ' ? rest.substring(1) : rest;
    }

    /**
     * Seconds left to answer the offered dispatch; 0 means no offer. receiveDispatch sets it,
     * processTimers counts it down, and every answer sets it back to 0.
     */
    private static int nextDispatchTime = 0;

    /**
     * True while the configuration from the centre is awaited. setReceivingState(false) also
     * forgets the M18 id.
     */
    private static boolean receivingState = false;

    public static void postEvent85() {
        EventBus.getDefault().post(new Codes(85));
    }

    public static void setPendingRequestCode(int pendingRequestCode) {
        BravoService.pendingRequestCode = pendingRequestCode;
    }

    /**
     * Queues "M56001", the code, a newline and the text, without keeping an id; runPeriodicTasks
     * sends it with code "1" or "0".
     */
    private void sendMessage(String code, String dispatchifier) {
        String header = "M56001" + code;
        String headerLine = header + "\n";
        computeCrc((headerLine + dispatchifier).getBytes(), false);
    }

    public static void setFareLocked(boolean fareLocked) {
        BravoService.fareLocked = fareLocked;
    }

    /**
     * An M56 frame whose characters 3 to 5 are "001" goes to handleServiceFrame from offset 6;
     * frames of other types are ignored.
     */
    private void handleFrameType(byte[] dataByte) {

        if (dataByte.length < 6) {
            return;
        }

        DebugLog.debug(LOG_TAG, ConversionUtils.bytesToHex(dataByte));

        String hex = "" + (char) dataByte[3] + (char) dataByte[4] + (char) dataByte[5];

        switch (hex) {
            case "001":
                handleServiceFrame(dataByte, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Handles M19, the reply to M21. Characters 3 to 6 must equal idTiquete, and character 7 gives
     * the result: '0' authorises, '1' to '5' pick a refusal text. Authorised, the trip closes as
     * subscriber-paid from states 5, 10 and 8 and slot 15 is queued; otherwise slot 16.
     */
    private void handleSubscriberAuthorization(byte[] dataByte, int star) {

        if (idTiquete <= 0 || star < 8) {
            return;
        }

        String data = "";
        try {
            data = new String(dataByte, 0, dataByte.length, "Cp1252");
        } catch (UnsupportedEncodingException e) {
            data = new String(dataByte);
        }

        DebugLog.debug(LOG_TAG, "recibidaAutorizacionAbonadoCalle() " + data);
        			
        String janiz = data.substring(3, 7);
        int okServicioAbonadoCalle = 0;
        
        int authoriz = 0;
        
        try {
        	authoriz = Integer.parseInt(janiz);
        } catch (NumberFormatException ex) {
        	DebugLog.error(LOG_TAG, "ERROR Bad Format In Service Number");
		}
        
        String msg = "";
        
        // A reply for another number leaves the result at 0, so it is treated as refused and
        // idTiquete is kept.
        if (idTiquete == authoriz) {

            idTiquete = -1;
            
            switch (dataByte[7]) {
            case '0':
            	okServicioAbonadoCalle = 1;
                break;
            case '1':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada1);
                break;
            case '2':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada2);
                break;
            case '3':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada3);
                break;
            case '4':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada4);
                break;
            case '5':
            	msg = getString(ifac.td.taxi.R.string.operacionDenegada5);
                break;
            default:
                break;
            }
        }
        
        if (okServicioAbonadoCalle != 0) {

            DebugLog.debug(LOG_TAG, "abonadoCalleAutorizado = true");
            
            keepAlive = true;

            callLocation = "";

            // Subscriber number comes between two '#' marks
            int iniAnsi = data.indexOf("#");
            if (iniAnsi > 0 && iniAnsi < data.length() - 2) {
                // "...#12345#..." yields "12345". An empty pair, or a missing second '#', leaves
                // callLocation empty.
                int finAnsi = iniAnsi + 1 + data.substring(iniAnsi + 1).indexOf("#");
                DebugLog.debug(LOG_TAG, "ini=" + iniAnsi + " end=" + finAnsi);
                if (finAnsi > iniAnsi + 1) {
                    callLocation = data.substring(iniAnsi + 1, finAnsi);
                    DebugLog.debug(LOG_TAG, "numSubscriberFromW2C=" + callLocation);
                }
            }

            // Only states 5, 10 and 8 end the service as paid by the subscriber (to 2, 2 and 6);
            // other states change nothing.
            switch (currentState) {
            case 5:
            case 10:
            	changeState(2, "ABONADO");
            	break;
            case 8:
            	changeState(6, "ABONADO");
            	break;
            default:
            	break;
            }
            
            String msgTx = getString(ifac.td.taxi.R.string.operacionAutorizada);
            sendStringToActivity2(25, "MENSAJE", msgTx); 
            sendPacket(15, null, null);
        } else {
            
            keepAlive = false;

            String msgTx = getString(ifac.td.taxi.R.string.operacionDenegada) + "\r\n" + msg;
            sendStringToActivity2(25, "MENSAJE", msgTx);
            sendPacket(16, null, null);
        }
    }

    /**
     * Takes the next word, up to a space, CR or LF, and says whether it would reach column 24
     * after charCount characters. For example 20 used plus a 4-letter word gives 24, so true.
     */
    private boolean isLineTooLong(String subString, int charCount) {
        String line[];
        String subString2;
        subString2 = subString.replace("\n", " ").replace("\r", " ");
        line = subString2.split(" ");
        if (line.length > 0) {
            return (line[0].length() + charCount) >= 24;
        }
        return true;
    }

    // Picks digits of a date-time string in a fixed order
    public static String reorderDigits(String currentDateAndTime) {
        // For a "dd/MM/yy HH:mm..." text this gives minute, hour, day, month and year, each pair
        // reversed. formatDateTime(String) reverses it back into "dd/MM/yy HH mm". Shorter text
        // gives "".
        String reorderedString = "";
        if (currentDateAndTime.length() >= 14) {
            reorderedString = reorderedString + currentDateAndTime.charAt(13);
            reorderedString = reorderedString + currentDateAndTime.charAt(12);
            reorderedString = reorderedString + currentDateAndTime.charAt(10);
            reorderedString = reorderedString + currentDateAndTime.charAt(9);
            reorderedString = reorderedString + currentDateAndTime.charAt(1);
            reorderedString = reorderedString + currentDateAndTime.charAt(0);
            reorderedString = reorderedString + currentDateAndTime.charAt(4);
            reorderedString = reorderedString + currentDateAndTime.charAt(3);
            reorderedString = reorderedString + currentDateAndTime.charAt(7);
            reorderedString = reorderedString + currentDateAndTime.charAt(6);
        }
        return reorderedString;
    }

    /**
     * Pads every line to paperWidth so fillTicketLine can cut fixed columns. Width 10 and "abc
     * defghijkl" give "abc" plus 7 spaces, then " defghijkl": the break space starts the next
     * line, and fillTicketLine drops it.
     */
    private String wrapText(String currentLine, int paperWidth) {

        String text = currentLine;

        int textLength = text.length();

        if (textLength <= paperWidth) {
            return "" + text;
        } else {

            String textFinal = "";
            int tamLinea = paperWidth;
            for (int i = 0; i < textLength;) {
                if (textLength - i > paperWidth) {
                    tamLinea = paperWidth;
                } else {
                    tamLinea = (textLength - i);
                }
                
                // Break full lines at the last space, comma or semicolon
                if (tamLinea == paperWidth) {
                	int k = i + tamLinea;
                	while (k > i && k < text.length()) {
                		if (text.charAt(k) == ' ') {
                			tamLinea = k - i;
                			break;
                		} else if (text.charAt(k) == ',' || text.charAt(k) == ';') {
                			tamLinea = k - i + 1;
                			if (tamLinea > paperWidth) {
                				--tamLinea;
                			}
                			break;
                		}
                		--k;
                	}
                }
                
                if (tamLinea > 0 && i >= 0 && i < text.length() && i + tamLinea <= text.length()) {
                    textFinal = textFinal + text.substring(i, i + tamLinea);
                    i = i + tamLinea;
                    for (int j = tamLinea; j < paperWidth; j++) {
                        textFinal = textFinal + " ";
                    }
                }
            }
            return textFinal;
        }
    }

    public static void postEvent67() {
        EventBus.getDefault().post(new Codes(67));
    }

    public static void setManualDispatchNumber(int manualDispatchNumber) {
        BravoService.manualDispatchNumber = manualDispatchNumber;
    }

    /**
     * The byte at star is the mode digit ('0' gives 0), and a following '0' turns auto-accept off.
     * Any further text is kept and shown as a toast when the mode is above 0. Mode 2 outside a
     * request state starts a customer call.
     */
    private void handleServiceFrame(byte[] packetBody, int star) {

        if (packetBody.length < star + 2) {
            return;
        }

        setBravoMode(packetBody[star] - 0x30);
        setAutoAccept(packetBody[star + 1] == '0' ? false : true);
        
        if (packetBody.length > star + 2) {
            lastDispatchData = ConversionUtils.bytesToString(packetBody).substring(star + 2);
            DebugLog.debug(LOG_TAG, lastDispatchData);
            
            if (getBravoMode() > 0) {
                showToast6(lastDispatchData, 1);
            }
        }

        refreshTDActivity();

	    if (!isRequestState() && getBravoMode() == 2) {
            startCustomerCall();
        }
    }

    public static String getDispatchField(int index) {
    	if (currentDispatch != null) {
    		return currentDispatch.getField(index);
    	} else {
    		return "";
    	}
    }

    // Rearranges the character pairs of a packed date-time into a display string
	public static String formatDateTime(String datetime) {
		String str = "";
		if (datetime.length() >= 10) {
			str = str + datetime.charAt(5);
			str = str + datetime.charAt(4);
			str = str + '/';
			str = str + datetime.charAt(7);
			str = str + datetime.charAt(6);
			str = str + '/';
			str = str + datetime.charAt(9);
			str = str + datetime.charAt(8);
			str = str + ' ';
			str = str + datetime.charAt(3);
			str = str + datetime.charAt(2);
			str = str + ' ';
			str = str + datetime.charAt(1);
			str = str + datetime.charAt(0);
		}
		return str;
	}

    public static boolean isServiceActive() {
        return serviceActive;
    }

    /**
     * Queues a "98" M94 request for the zone pair and returns whether it went out. This guard uses
     * its own time and zone fields, separate from askLocationQueryToBravo's.
     */
    public static boolean askConsultaUbToBravo(int mz, int z) {
        boolean sent = false;
        long now = System.currentTimeMillis();
        long elapsed = now - lastConsultaTime2;
        // Skip a repeated query for the same zone within 10 seconds
        if (mz == lastConsultaMz && elapsed >= 0L && elapsed < 10000L) {
            DebugLog.debug(LOG_TAG, "askConsultaUbToBravo avoid duplicated mz=" + mz);
        } else {
            DebugLog.debug(LOG_TAG, "askConsultaUbToBravo() mz=" + mz + " z=" + z);
            computeCrc(buildRequest("98", mz, z).getBytes(), false);
            lastConsultaTime2 = now;
            lastConsultaMz = mz;
            sent = true;
        }
        return sent;
    }

    /**
     * Type 0 is cash and feeds the first partial, 1 the second and 2, card, the third. An unknown
     * type changes no counter but still refreshes the totals.
     */
    private void totalizeService(int type, int amount) {
        if (type == 0) {
            DebugLog.debug(LOG_TAG, "totalizaServicio CONTADO " + amount);
            firstPartialCount++;
            firstPartialAmount += amount;
            dispatchState = "CASH";
        } else if (type == 1) {
            DebugLog.debug(LOG_TAG, "totalizaServicio ABONADO " + amount);
            secondPartialCount++;
            secondPartialAmount += amount;
            dispatchState = "SUBSCRIBER";
        } else if (type == 2) {
            DebugLog.debug(LOG_TAG, "totalizaServicio TARJETA " + amount);
            thirdPartialCount++;
            thirdPartialAmount += amount;
            dispatchState = "CC";
        } else {
            DebugLog.error(LOG_TAG, "ERROR: totalizaServicio() Tipo Desconocido");
        }
        refreshTDActivity();
    }

    public static void setLastFrame(String lastFrame) {
        BravoService.lastFrame = lastFrame;
    }

    public static void setDispatchLocked(boolean dispatchLocked) {
        BravoService.dispatchLocked = dispatchLocked;
    }

    public static String getCurrentLocation() {
        return currentLocation;
    }

    public static void sendToTicketManager(String s) {
        TicketManager.handle(s);
    }

    public static void setReceivingState(boolean receivingState) {
        if (!receivingState) {
            askBravoCfgAckId = 0L;
        }
        BravoService.receivingState = receivingState;
    }

    public static int getLastServiceIndex() {
        return lastServiceIndex;
    }

    public static void setCurrentDispatchId(String currentDispatchId) {
        BravoService.currentDispatchId = currentDispatchId;
    }

    public static void setDispatchAccepted(boolean dispatchAccepted) {
        BravoService.dispatchAccepted = dispatchAccepted;
    }

    /**
     * In invoice mode 1 the receipt number is the printed ticket count plus one; otherwise it is
     * receiptNumber. A positive params wraps it, so with 10000 the value 10003 becomes 3.
     */
    public static int nextReceiptNumber(int params) {

        int receiptNum = 0;

        if (TDActivity.printer.getInvoiceMode() == 1) {
            receiptNum = 1 + nextPrintedTicketNumber(params);
        } else {
            receiptNum = receiptNumber;
        }

        if (params > 0 && receiptNum >= params) {
            receiptNum = receiptNum % params;
        }

        return receiptNum;
    }

    public static void setLastSentMessage(String lastSentMessage) {
        BravoService.lastSentMessage = lastSentMessage;
    }

    public static void setPendingConfirm(boolean pendingConfirm) {
        BravoService.pendingConfirm = pendingConfirm;
    }

    public static boolean isEmergency() {
        return dispatchPending;
    }

    public static int getPendingRequestCode() {
        return pendingRequestCode;
    }

    public static void setReceiptNumber(int arg) {
        receiptNumber = arg;
        DebugLog.debug(LOG_TAG, "set_numRecibo() " + receiptNumber);
    }

    /**
     * Fewer than three characters are ignored; longer text is cut to three, so "0123" becomes
     * "012".
     */
    public static void setConfigVersion(String configVer) {
        if (configVer == null || configVer.length() < 3) {
            return;
        } else if (configVer.length() > 3) {
            configVer = configVer.substring(0, 3);
        }
        configVersion = configVer;
        DebugLog.debug(LOG_TAG, "set_versionConfigEnCentral() " + configVersion);
    }

    public static void setConfigUpdated(boolean cu) {
        configUpdated = cu;
    }

    public static int getManualDispatchNumber() {
        return manualDispatchNumber;
    }

    /**
     * Same wrap as nextReceiptNumber; a params of 0 returns the count unchanged.
     */
    public static int nextTaximeterNumber(int params) {
        int num = taximeterServiceCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }
        return num;
    }

    /**
     * Reads "ddmm.mmmm" at 0-8, N or S at 9, "dddmm.mmmm" at 10-19 and E or W at 20. All zeros, or
     * fewer than 21 characters, gives null.
     */
    public static Coordinates parseLocation(String bbdd) {

        Coordinates loc = null;
        Double lng = null;
        Double lat = null;

        if (bbdd == null || bbdd.length() < 21) {
            return loc;
        } else if (bbdd.substring(0, 9).equals("0000.0000") && bbdd.substring(10, 20).equals("00000.0000")) {
            return loc;
        }

        // Degrees plus decimal minutes
        lat = 0.0 + ConversionUtils.parseIntSafe(bbdd.substring(0, 2)) + (ConversionUtils.parseDoubleSafe(bbdd.substring(2, 9)) / 60);
        // Latitude "4123.4560" gives 41 + 23.456 / 60, about 41.3909; the longitude reads three
        // degree digits the same way.
        lng = 0.0 + ConversionUtils.parseIntSafe(bbdd.substring(10, 13)) + (ConversionUtils.parseDoubleSafe(bbdd.substring(13, 20)) / 60);

        if (bbdd.charAt(9) == 'S') {
            lat *= -1;
        }

        if (bbdd.charAt(20) == 'W') {
            lng = 0.0 - lng;
        }

        loc = new Coordinates(lat, lng);

        return loc;
    }

    /**
     * Ignored without a fiscal printer; otherwise it logs and stores only real changes.
     */
    public static void setPendingPortugalService(boolean ppt) {
    	if (!TDActivity.printer.getFiscalService() || pendingPortugalService == ppt) {
            return;
    	}
    	DebugLog.debug(LOG_TAG, "set_pendingPortugalService() " + (ppt ? "true" : "false"));
        pendingPortugalService = ppt;
    }

    /**
     * The taximeter count also becomes the receipt number.
     */
    public static void setTaximeterServiceCount(int arg) {
        taximeterServiceCount = arg;
        DebugLog.debug(LOG_TAG, "set_numServeiTaximetre() " + taximeterServiceCount);
        setReceiptNumber(nextTaximeterNumber(0));
    }

    public static void setServiceCode(String serviceCode2) {
    	BravoService.serviceCode2 = serviceCode2;
	}

    public static int nextManualServiceNumber(int params) {
        int num = manualServiceCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }
        return num;
    }

    public static void setLocationAllowed(boolean ubp) {
        if (locationAllowed != ubp) {
            DebugLog.debug(LOG_TAG, "set_ubicacionPermitidaPorCentral()=" + ubp);
            locationAllowed = ubp;
        }
    }

    /**
     * The manual counter after a manual service (dispatchEnabled), otherwise the taximeter's.
     */
    public static int nextServiceNumber(int params) {
    	if (dispatchEnabled) {
            return nextManualServiceNumber(params);
    	}
    	return nextTaximeterNumber(params);
    }

    public static void setSubscriberId(String subId) {
        lastCommand = subId;
    }

    public static void setManualMode(boolean b) {
        manualMode = b;
    }

    public static void setManualServiceCount(int arg) {
        manualServiceCount = arg;
        DebugLog.debug(LOG_TAG, "set_numServManual() " + manualServiceCount);
        setReceiptNumber(arg);
    }

    // Stores the fixed-position fields of a configuration frame
    private void sendConfigFields(String headFields) {

        // Runs at startup with the stored configuration and again on each M15.
        if (cifrador == null) {
            return;
        }

        int len = headFields.length();

        // Each field is stored only when the text reaches its end, so a short frame leaves later
        // fields as they were. Some ranges go to two fields at once.
        if (27 <= len) {
            cifrador.setCampo2(5, 87, headFields.substring(3, 27));
            cifrador.setCampo2(86, 2, headFields.substring(3, 27));
        }
        if (38 <= len) {
        	cifrador.setCampo2(5, 90, headFields.substring(27, 38));
    		cifrador.setCampo2(5, 3, headFields.substring(27, 38));
        }
        if (51 <= len) {
        	cifrador.setCampo2(5, 91, headFields.substring(38, 51));
		}
        if (65 <= len) {
			cifrador.setCampo2(5, 89, headFields.substring(51, 65));
		}
        if (71 <= len) {
			cifrador.setCampo2(5, 88, headFields.substring(65, 71));
		}
        if (125 <= len) {
			cifrador.setCampo2(5, 92, headFields.substring(101, 125));
		}
        if (149 <= len) {
			cifrador.setCampo2(5, 93, headFields.substring(125, 149));
		}
        if (173 <= len) {
			cifrador.setCampo2(5, 94, headFields.substring(149, 173));
		}
        if (1291 <= len) {
			cifrador.setCampo2(5, 144, headFields.substring(1279, 1291));
		}
        if (1303 <= len) {
			cifrador.setCampo2(5, 145, headFields.substring(1291, 1303));
		}
        if (1315 <= len) {
			cifrador.setCampo2(5, 146, headFields.substring(1303, 1315));
		}
        if (1327 <= len) {
			cifrador.setCampo2(5, 147, headFields.substring(1315, 1327));
		}
        if (1339 <= len) {
			cifrador.setCampo2(5, 148, headFields.substring(1327, 1339));
		}
        if (1368 <= len) {
			cifrador.setCampo2(5, 152, headFields.substring(1344, 1368));
		}
        if (1392 <= len) {
			cifrador.setCampo2(5, 153, headFields.substring(1368, 1392));
		}
        if (1416 <= len) {
			cifrador.setCampo2(5, 154, headFields.substring(1392, 1416));
		}
        if (1440 <= len) {
			cifrador.setCampo2(5, 155, headFields.substring(1416, 1440));
		}
        if (1464 <= len) {
			cifrador.setCampo2(5, 156, headFields.substring(1440, 1464));
		}
        if (1488 <= len) {
			cifrador.setCampo2(5, 157, headFields.substring(1464, 1488));
		}
        if (1512 <= len) {
			cifrador.setCampo2(5, 158, headFields.substring(1488, 1512));
		}
        if (1536 <= len) {
			cifrador.setCampo2(5, 159, headFields.substring(1512, 1536));
		}
        if (1623 <= len) {
			cifrador.setCampo2(5, 245, headFields.substring(1599, 1623));
		}
        if (1647 <= len) {
            cifrador.setCampo2(5, 246, headFields.substring(1623, 1647));
        }
        if (1671 <= len) {
			cifrador.setCampo2(5, 247, headFields.substring(1647, 1671));

        	// Field 249 (one character at 1671) and 250 (five at 1672) are read by
        	// sendFrameToActivity3 as the dispatch minimum's flag and amount.
        	if (1672 <= len) {
                cifrador.setCampo2(5, 249, headFields.substring(1671, 1672));

        		if (1677 <= len) {
		            cifrador.setCampo2(5, 250, headFields.substring(1672, 1677));
			    }
		 	}
		}
    }

    /**
     * This sets the current dispatch object's own flag, not the static dispatchEnabled.
     */
    public static void setDispatchEnabled(boolean enabled) {
		if (currentDispatch != null) {
			currentDispatch.setEnabled(enabled);
		}
    }

    public static int nextPrintedTicketNumber(int params) {
        int num = printedTicketCount;
        if (params > 0 && num >= params) {
            num = num % params;
        }

        return num;
    }

    /**
     * Loads the text into MeterConfig and records its version as the centre's. It tells the
     * activity with message 49, copies the fixed fields into the field store, and sets the feature
     * flag from the lock setting.
     */
    private void handleConfigMessage(String frame) {
    	if (frame.length() <= 3) {
            return;
    	}
    	DebugLog.debug(LOG_TAG, "RECIBIDA CONFIGURACION DESDE BRAVO " + frame);
    	MeterConfig.loadValue(frame);
        
        setConfigVersion(MeterConfig.getVersion());

        sendStringToActivity2(49, "", "");
        
        sendConfigFields(frame);
        
        FeatureFlags.setEnabled(MeterConfig.isLocked());
    }

    public static void setConnectedToDispatch(boolean yes) {
        if (connectedToDispatch == yes) {
            return;
        }
        connectedToDispatch = yes;
        DebugLog.debug(LOG_TAG, "set_btYaConectadoEnDespachado() " + (yes ? "true" : "false"));
    }

    /**
     * processTimers refreshes the activity on the next tick; the idle countdown stops.
     */
    public static void requestReset() {
        idleCounter = 0;
        resetRequested = true;
    }

	public static void setPrintedTicketCount(int arg) {
    	if (printedTicketCount == arg) {
    		return;
    	}
    	DebugLog.debug(LOG_TAG, "set_numTiquetImpreso() " + arg);
        printedTicketCount = arg;
    }

    /**
     * Handles M32. Only in state 2, with slots 0 to 2 free, is a new offer shown; it reports '@',
     * sends message 3 and opens the answer window. A repeat of the current dispatch repeats its
     * stored answer. Anything else is refused with reason 4 and time 255.
     */
    private void receiveDispatch(String frame) {
        if (frame.length() <= 6) {
            return;
        }
        DebugLog.debug(LOG_TAG, "receivedDispatchFromBravo()");
        AttributeConfig dispatch = new AttributeConfig();
        dispatch.parse(frame);
        if (currentState == 2 && frame.length() > 9 && !centralLink.isSlotActive(0) && !centralLink.isSlotActive(1) && !centralLink.isSlotActive(2)) {
            // The offer is shown only when its id differs from the pending one; a repeat of the
            // offered id is ignored.
            if (pendingDispatch != null && !pendingDispatch.getId().equals(dispatch.getId())) {
                Message message = Message.obtain();
                message.what = 3;
                Bundle bundle = new Bundle();
                pendingDispatch.parse(frame);
                computeChecksum('@', pendingDispatch.getId());
                bundle.putString("DISPATCH", pendingDispatch.getId() + "\n" + pendingDispatch.getDescription() + "\n" + pendingDispatch.getNotes() + "\n" + pendingDispatch.getField(0));
                message.setData(bundle);
                try {
                    if (activityMessenger != null) {
                        activityMessenger.send(message);
                        DispatchActivity.setFinished(false);
                        dispatchTicks = 0;
                        // The window is accept seconds + 2 + dispatchDelay, so 15 s gives 20.
                        nextDispatchTime = MeterConfig.getSecondsAcceptDispatch() + 2 + dispatchDelay;
                        timeoutCounter = getPhoneCallTimer();
                    } else {
                        DebugLog.error(LOG_TAG, "ERROR: couldn't send DispatchActivity to TDActivity");
                        sendAcceptReject(dispatch.getId(), stateOn, 4, 255);
                    }
                } catch (RemoteException e) {
                    DebugLog.error(LOG_TAG, "ERROR: couldn't send DispatchActivity to TDActivity" + e.getMessage());
                    sendAcceptReject(dispatch.getId(), stateOn, 4, 255);
                }
            } else {
                DebugLog.error(LOG_TAG, "Ignoramos despacho duplicado");
            }
        } else if (currentDispatch != null && currentDispatch.getId().equals(dispatch.getId())) {
            sendAcceptReject(dispatch.getId(), stateOn, currentDispatch.getResponseStatus(), currentDispatch.getResponseCode());
        } else {
            DebugLog.error(LOG_TAG, "Rechazamos despacho por no estar en Libre");
            sendAcceptReject(dispatch.getId(), stateOn, 4, 255);
        }
    }

    public static void setAutoAccept(boolean autoAccept) {
        BravoService.autoAccept = autoAccept;
    }

    private static int valueBV = 5;
    private static int valueBW = 5;
    private static boolean elFlag = false;
    public static final int FUNCTION_CODE_34 = 34;
    public static final int FUNCTION_CODE_28 = 28;
    public static final int FUNCTION_CODE_30 = 30;
    public static final int STATE_PENDING = 24;
    private String ticketData = "";

    /**
     * True once the printed ticket number was advanced for the current trip. changeState sets it
     * false on entering 5, 8 or 10.
     */
    private static boolean incrementadoTiquetImpreso = true;
    public static int extraServiceCount = 0;

    private static int dwValue = 0;

    private static int egValue = 0;

    private static boolean flagBX = true;

    /**
     * Enviamos la subasta a la actividad principal
     */
    private void sendSubasta(String encodedString) {

        // Sent only in state 2 or while an alert is active; message 4 carries the text under
        // "SUBASTA".
        if ((BravoService.currentState == 2 || TDActivity.isAlertActive()) && encodedString.length() > 0) {

            Message msg = Message.obtain();
            msg.what = 4;
            Bundle b = new Bundle();
            b.putString("SUBASTA", encodedString);
            msg.setData(b);
            try {
                if (activityMessenger != null)
                    activityMessenger.send(msg);
            } catch (RemoteException e) {
                DebugLog.error(LOG_TAG, "ERROR: couldn't send services list to TDActivity");
            }
        }

    }

    public static void setBX(boolean bX) {
        flagBX = bX;
    }

    public static int getTurnoMode() {
        return BluetoothLink.btState;
    }

    public static void setDw(int value) {
        dwValue = value;
    }

    /**
     * Enviamos la lista de turnos a la actividad principal, sin los tres primeros caracteres
     */
    private void sendTurnos(String pLista) {
        // Sending sets timeoutSeconds to 30, and runPeriodicTasks counts it down, so a list
        // arriving within 30 ticks of the last one is dropped.
        if ((pLista.length() > 3) && (timeoutSeconds == 0)) {
            Message msg = Message.obtain();
            msg.what = STATUS_CODE_33;
            Bundle b = new Bundle();
            String lista = pLista.substring(3, pLista.length());
            b.putString("TURNOS", lista);
            msg.setData(b);
            try {
                if (activityMessenger != null) {
                    timeoutSeconds = 30;
                    activityMessenger.send(msg);
                }
            } catch (RemoteException e) {
                DebugLog.error(LOG_TAG, "ERROR: couldn't send turnos list to TDActivity");
            }
        }
    }

    public static void setIncrementadoTiquetImpreso(boolean pIncrementadoTiquetImpreso) {
        if (incrementadoTiquetImpreso != pIncrementadoTiquetImpreso) {
            DebugLog.debug(FiscalState.COUNTRY, "setIncrementadoTiquetImpreso=" + (pIncrementadoTiquetImpreso ? "true" : "false"));
            incrementadoTiquetImpreso = pIncrementadoTiquetImpreso;
        }
    }

    public static void setDecimales(int pDecimales) {
        if (serviceKind != pDecimales) {
            DebugLog.debug(LOG_TAG, "set_decimales()=" + pDecimales);
            serviceKind = pDecimales;
        }
    }

    /**
     * Ends a trip. The origin picks the payment: "ABONADO" 1, "TARJETA" 2, anything else cash 0,
     * which also cancels a waiting subscriber request with slot 17. It then totals the amount,
     * reports dispatch amounts, queues slot 11, frees the pin pad and runs BravoServiceTask on the
     * UI thread.
     */
    private void finishServicio(String pCodeCtf) {
        DebugLog.debug(LOG_TAG, "finServicio() " + pCodeCtf);

        int tipoPago;
        if (pCodeCtf != null && pCodeCtf.equals("ABONADO")) {
            DebugLog.debug(LOG_TAG, "finServicio() ABONADO");
            tipoPago = 1;
        } else if (pCodeCtf != null && pCodeCtf.equals("TARJETA")) {
            tipoPago = 2;
            DebugLog.debug(LOG_TAG, "finServicio() TARJETA");
        } else {
            DebugLog.debug(LOG_TAG, "finServicio() CONTADO");
            tipoPago = 0;
            if (idTiquete > 0) {
                idTiquete = 0;
                keepAlive = false;
                ticketData = "";
                sendPacket(17, null, null);
            }
        }

        FiscalState.setNif("", 0);
        // writeCampos(true) returns the closing total; it becomes paymentMode and the amount added
        // to the partial.
        paymentMode = writeCampos(true);
        totalizeService(tipoPago, paymentMode);
        if (tipoPago == 1) {
            applyPayment(paymentMode);
        }
        dialog.setBounds(tipoPago, meterAmount, meterExtraAmount, paymentMode, dispatchCounter, extraServiceCount);

        if (flagWaitingOpen && currentDispatch != null) {
            String id = buildIdDespacho();
            sendDispatchMessage(tipoPago, currentDispatch.isAutoDispatch(), paymentMode, retryAttempts, id, currentDispatch.getDispatchNumber(), currentDispatch.getDispatchDetail1(),
                    currentDispatch.getDispatchDetail2(), currentDispatch.getDispatchDetail3(), currentDispatch.getDispatchDetail4());

            if (setCurrentDispatchNumber("", 0)) {
                sendStringToActivity2(FUNCTION_ABONADO_CALLE, "", "");
            }
        }
        // Only logs which case applies; slot 11 is queued either way.
        if (centralLink != null && centralLink.isSlotActive(10) && ackHandler != null && ackHandler.isDataAck())
            DebugLog.debug(LOG_TAG, "Sending FIN_SERVEI(C09) and INI_SERVEI(C08) not acked and data disabled");
        else {
            DebugLog.debug(LOG_TAG, "Sending FIN_SERVEI(C09)");
        }
        sendPacket(11, null, null);

        if (ValidationUtils2.isPinPadReady()) {
            disconnectLorlavan();
            pinPadBusy = false;
        }

        AppExecutors.getInstance().runOnUi(BravoServiceTask.create(this));

    }

    public static void setEl(boolean flag) {
        elFlag = flag;
    }

    /**
     * Handles M91, which needs at least 11 newline-separated fields. A new predispatch is shown
     * only when canLocate2 allows it. Otherwise it is refused with reason 4 and time 255, and the
     * taxi is marked to be delocated. A repeat of the accepted one repeats its stored answer.
     */
    private void processPredispatch(String encodedString) {

        MessageFrame predespacho = new MessageFrame();
        predespacho.parse(encodedString);
        if (predespacho.getFieldCount() >= 11) {
            DebugLog.debug(LOG_TAG, "idPreDespacho=" + predespacho.getField0());
            DebugLog.debug(LOG_TAG, "numClienteUsuario=" + predespacho.getField1());
            DebugLog.debug(LOG_TAG, "pickupTime=" + predespacho.getField2());
            DebugLog.debug(LOG_TAG, "canReject=" + predespacho.getField3());
            DebugLog.debug(LOG_TAG, "mustDelocateIfTimeout=" + predespacho.getField4());
            DebugLog.debug(LOG_TAG, "showStreetNumber=" + predespacho.getField5());
            DebugLog.debug(LOG_TAG, "pickupZone=" + predespacho.getField6());
            DebugLog.debug(LOG_TAG, "extra=" + predespacho.getField7());
            DebugLog.debug(LOG_TAG, "pickupCity=" + predespacho.getField8());
            DebugLog.debug(LOG_TAG, "pickupStreet=" + predespacho.getField9());
            DebugLog.debug(LOG_TAG, "pickupNumber=" + predespacho.getField10());

            if (acceptedPredispatch == null || !acceptedPredispatch.getField0().equals(predespacho.getField0())) {
                if (canLocate2()) {
                    Message msg = Message.obtain();
                    msg.what = FUNCTION_CODE_34;
                    Bundle b = new Bundle();
                    preDespacho = new MessageFrame();
                    preDespacho.parse(encodedString);
                    b.putString("PREDISPATCH", preDespacho.getField0() + "\n" + preDespacho.getField7() + "\n" + preDespacho.getField9() + "\n" + preDespacho.getField8());
                    msg.setData(b);

                    try {
                        if(activityMessenger != null) {
                            activityMessenger.send(msg);
                            // Same window formula as for dispatches: accept seconds + 2 +
                            // dispatchDelay.
                            predispatchPending = MeterConfig.getSecondsAcceptDispatch() + 2 + dispatchDelay;
                        }else{
                            DebugLog.error(LOG_TAG, "ERROR: couldn't send predispatch to TDActivity");
                            sendAcceptReject(predespacho.getField0(), stateOff, 4, 255);
                        }
                    } catch (RemoteException e) {
                        DebugLog.error(LOG_TAG, "ERROR: couldn't send predispatch to TDActivity" + e.getMessage());
                        sendAcceptReject(predespacho.getField0(), stateOff, 4, 255);
                    }
                } else {
                    sendAcceptReject(predespacho.getField0(), stateOff, 4, 0xff);
                    LocationTracker.setPendingDesubicarOcupado();
                }
            } else {
                sendAcceptReject(acceptedPredispatch.getField0(), stateOff, acceptedPredispatch.getState(), acceptedPredispatch.getMask());
            }
        } else {
            DebugLog.error(LOG_TAG, "PREDESPACHO INCORRECTO");
        }

    }

    /**
     * Foreground with a notification that cannot be cleared and reopens TDActivity; stopping
     * removes it.
     */
    private void setForegroundNotification(boolean foreground) {
        if (foreground) {
            Intent notificationIntent = new Intent(getApplicationContext(), TDActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.company_name))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis()).build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // 10072 is the same value as CODE_10072.
            startForeground(10072, notification);
        } else {
            stopForeground(true);
        }
    }

    public static boolean isEstadoCinco(int position) {
        return (position == CODE_FIVE);
    }

    /**
     * Stamps the start time in reordered form and optionally queues slot 10. It builds the current
     * trip from the dispatch's pickup and drop-off. A trip with a dispatch id is saved through the
     * presenter, any other through TripSaveTask.
     */
    private void startServicio(boolean enviarCtCur) {
        DebugLog.debug(LOG_TAG, "Start Service iniServei()");

        horaInicio = ConversionUtils.getCurrentDateTime(false);
        horaInicio = reorderDigits(horaInicio);
        // The copy starts equal; a meter record later sets it from the meter's end code.
        horaInicioCopia = horaInicio;

        if (enviarCtCur) {
            sendPacket(10, null, null);
        }

        TripData trip = new TripData();
        if (currentDispatch != null) {
            trip.setW2cTripId(currentDispatchNumber);
            trip.setDropOff(currentDispatch.getDropOff());

            trip.setPickUp(currentDispatch.getPickUp());
            trip.getPickUp().setStrCoordinates(currentDispatch.getPickUpCoordinates());
            trip.getPickUp().setCity(currentDispatch.getPickUpCity());
            trip.getPickUp().setStreetName(currentDispatch.getPickUpStreet());
            trip.getPickUp().setStreetNumber(currentDispatch.getPickUpNumber());
        }
        dialog.setCurrent(trip);

        if (trip.hasW2cTripId()) {
            dataSender.saveDispatch(currentDispatch);
        }
        else{
            runSaveTask();
        }
    }

    /**
     * Identificar si estamos en el estado 3 o 4
     */
    public static boolean isEstadoTresOCuatro(int position) {
        return (position == CODE_THREE || position == CODE_FOUR);
    }

    private boolean isValidDateTime(String pDateTime) {
        // dd/MM/yy HH:mm:ss
        boolean resultado = (pDateTime.length() >= 17 && pDateTime.charAt(2) == '/' && pDateTime.charAt(5) == '/' && pDateTime.charAt(11) == ':' && pDateTime.charAt(14) == ':');
        return resultado;
    }

    /**
     * Comprobamos si hay operaciones de envio de datos en cola
     *
     * @return true si alguno de los envios 0, 1 o 2 esta pendiente
     */
    public static boolean hasPendingSends() {
        return (centralLink.isSlotActive(0)
                || centralLink.isSlotActive(1)
                || centralLink.isSlotActive(2));
    }

    public static boolean isEstadoSeis(int position) {
        return (position == 6);
    }

    /**
     * Speaks only on the fare, tariff, subscriber, amounts or type-3 screen, and only with the
     * ringer neither silent nor vibrate. It returns false otherwise, so updateTts leaves the
     * speaking flag off.
     */
    private boolean speakTts(String message) {
        boolean result = true;
        boolean evaluar = TDActivity.isTariffScreen()
                || TDActivity.isFareScreen()
                || TDActivity.isAbonadoScreen()
                || ImportesActivity.activityVisible
                || TDActivity.getScreenType() == 3;

        if (evaluar) {
            int ringerMode = getRingerMode();
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                Intent intent = new Intent(getApplicationContext(), IfacTTS.class);
                intent.putExtra("TTS", message);
                intent.putExtra("STOP", "0");
                intent.putExtra("CHECK", "0");
                ttsRunning = true;
                getApplicationContext().startService(intent);
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public static void setEg(int pEg) {
        egValue = pEg;
    }

    /**
     * Puede ubicarse en los estados 4, 5, 9 y 10 si no hay envios pendientes.
     * Deja en motivoUbicacion la razon por la que no puede.
     */
    public static boolean canLocate2() {
        // Unlike canSendLocation, this check ignores the Bluetooth link and allows states 4, 5, 9
        // and 10 rather than only 2.
        boolean retorno = false;

        switch (currentState) {
            case CODE_FIVE:
            case CODE_TEN:
            case 9:
            case CODE_FOUR:
                if (!isLocationAllowedByCentral()) {
                    motivoUbicacion = "Central No permite Ubicar";
                } else if (!TDActivity.isLogAllowed()) {
                    motivoUbicacion = "Ubicacion desactivada";
                } else if (centralLink.isSlotActive(0)) {
                    motivoUbicacion = "Pendiente de enviar TD_IMPORT_AB";
                } else if (centralLink.isSlotActive(1)) {
                    motivoUbicacion = "Pendiente de enviar TD_IMPORT_SERVEI";
                } else if (centralLink.isSlotActive(2)) {
                    motivoUbicacion = "Pendiente de enviar TD_LIB_OC";
                } else {
                    retorno = true;
                    motivoUbicacion = "";
                }
                break;
            default:
        }
        return retorno;
    }

    public static void setBV(int bV) {
        valueBV = bV;
    }

    public static boolean hasZonificacion() {
        boolean retorno = false;
        if (LocationTracker.getZoneTable() != null) {
            retorno = true;
        } else {
            DebugLog.debug(LOG_TAG, "get_zonificacio() == null");
        }
        return retorno;
    }

    public static void setBW(int bW) {
        valueBW = bW;
    }

    /**
     * State 2 of BluetoothLink.btState.
     */
    public static boolean isTurnoDos() {
        return getTurnoMode() == 2;
    }

    /**
     * Recupera de almacenamiento los datos
     */
    protected void loadPreferences() {
        // Used when the system restarts the service without an intent: the state goes back to 1
        // and only the phone number is reloaded.
        preferences = this.getSharedPreferences("smarttd", MODE_PRIVATE);
        currentState = 1;

        if (preferences.contains("telefono")) {
            phoneNumber = preferences.getString("telefono", "");
        } else {
            phoneNumber = "";
        }
    }

    /**
     * Almacena los datos en almacenamiento
     */
    protected void savePreferences() {
        // changeState calls this after every accepted transition; apply() writes in the
        // background.
        preferences = this.getSharedPreferences("smarttd", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ESTADO", currentState);
        editor.putString("telefono", phoneNumber);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Avisa de que hay datos no transmitidos
     */
    public void sendNoTransmitidos() {

        showToast6(getString(R.string.strDatosNoTransmitidos), 0);
    }

    /**
     * Comprobamos la conectividad a internet
     *
     * @return True en caso de tener internet
     */
    public boolean checkNetwork() {
        // Also records the network type name in tipoRed, or "" when offline; updateInternetStatus
        // compares it between ticks.
        boolean result = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                result = true;
                tipoRed = activeNetwork.getTypeName();
            } else {
                tipoRed = "";
            }
        } else {
            tipoRed = "";
        }

        return result;
    }

    public String getCifra() {
        return cifrador.getCampo2(5, 89);
    }

    /**
     * Construir identificador de despacho: importes separados por '#', vacios si son 0
     */
    public String buildIdDespacho() {
        // For example, currency code C, meter 1250 and only supl2 300 give "C#1250##300#####".
        String result = "";
        result = TDActivity.CURRENCY_CODE + "#";

        if (meterAmount > 0) {
            result += String.format(Locale.US, "%d", meterAmount);
        }
        result += "#";
        if (supl1 > 0) {
            result += String.format(Locale.US, "%d", supl1);
        }
        result += "#";
        if (supl2 > 0) {
            result += String.format(Locale.US, "%d", supl2);
        }
        result += "#";

        if (flags > 0) {
            result += String.format(Locale.US, "%d", flags);
        }

        result += "#";
        if (centralCode > 0) {
            result += String.format(Locale.US, "%d", centralCode);
        }
        result += "#";
        if (serviceCode > 0) {
            result += String.format(Locale.US, "%d", serviceCode);
        }
        result += "#";
        if (extraServiceCount > 0) {
            result += String.format(Locale.US, "%d", extraServiceCount);
        }
        result += "#";
        if (dispatchCounter > 0) {
            result += String.format(Locale.US, "%d", dispatchCounter);
        }
        return result;
    }

    /**
     * Generamos el texto de despacho para enviar al otro activity
     */
    public String buildDespachoText() {

        // Componer texto despacho
        String despacho = acceptedPredispatch.getStamp() + "-";
        // Reads acceptedPredispatch throughout, so it must be set first, as setParameters2
        // function 28 does before calling this.
        despacho = despacho + getString(R.string.strDespacho);
        despacho = despacho + ": ";

        despacho = despacho + acceptedPredispatch.getField0();
        despacho = despacho + "\n-" + getString(R.string.strRecogida) + ": ";
        despacho = despacho + acceptedPredispatch.getField2();
        despacho = despacho + "\n";
        despacho = despacho + acceptedPredispatch.getField9();
        // Mostrar el numero de calle
        if (acceptedPredispatch.getField5().equals("1")) {
            despacho = despacho + " ";
            despacho = despacho + acceptedPredispatch.getField10();
        }
        despacho = despacho + "\n";
        despacho = despacho + acceptedPredispatch.getField8(); // poblacion

        String observaciones = acceptedPredispatch.getField7();
        if (observaciones.length() > 0) {
            despacho = despacho + "\n-" + getString(R.string.strObservaciones) + ":\n";
            despacho = despacho + observaciones;
        }
        return despacho;
    }

    /**
     * Message 40 every tick, a one-second beat for the activity.
     */
    public void sendTimer1Sec() {
        try {
            sendMessageToActivity(FUNCTION_RECEIPT_PRINT, " ");
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG,"Not possible to sendTimer1SecTDActivity e=" + e.getMessage());
        }
    }

    /**
     * Posts a 300 ms vibration onto the static handler from a new thread.
     */
    public void vibrate() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vibrator.vibrate(300L);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Falls back to RINGER_MODE_NORMAL when there is no audio service.
     */
    public int getRingerMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = AudioManager.RINGER_MODE_NORMAL;

        if (am != null) {
            ringerMode = am.getRingerMode();
        }
        return ringerMode;
    }

    /**
     * Genera la trama: mensaje, posicion, (conductor), codigo de seguimiento, texto de posicion,
     * estado, cola, indicador de llave y despacho, separados por '#'.
     */
    public String buildMessage(String mensaje, boolean taxi, char estado, String idDespacho) {

        // Without a tracker, fourteen zeros stand in for the position.
        String retval = mensaje;
        retval += ackHandler != null ? ackHandler.encodePosition() : "00000000000000";

        if (taxi) {
            retval += LocationTracker.getDriverId();
        }
        retval += ackHandler != null ? ackHandler.getTrackingMode() : "0";
        retval += LocationTracker.getPositionText();
        // Anadir estado del taximetro en formato de caracteres
        retval += estado;
        retval += getMessageTail();

        retval += "#";

        if (BluetoothLink.isKeyOnFlag()) {
            retval += "1";
        } else {
            retval += "0";
        }
        retval += "#";

        // Anadir caracteres del despacho segun el estado
        if (idDespacho != null) {
            retval += idDespacho;
        } else {
            // Without an explicit id, states 3, 9 and 10 append the current dispatch number; other
            // states leave the field empty.
            switch (currentState) {
                case CODE_THREE:
                case 9:
                case CODE_TEN:
                    if (currentDispatch != null) {
                        retval += currentDispatch.getDispatchNumber();
                    }
                    break;
                default:
                    break;
            }
        }
        retval += "#";

        return retval;
    }

	// codigos de funcion
	public static final int				FUNCTION_NONE						= 0;
	/**
	 * Function numbers read by setParameters2's switch; some cases there have no constant here.
	 */
	public static final int				FUNCTION_EVENT						= 1;
	public static final int				FUNCTION_RESET						= 2;
	public static final int				FUNCTION_ASK_DISPATCH				= 3;
	public static final int				FUNCTION_DOOR						= 4;
	public static final int				FUNCTION_STATE_CHANGE				= 5;
	public static final int				FUNCTION_REJECT_DISPATCH			= 8;
	public static final int				FUNCTION_PROCESS_MESSAGE			= 9;
	public static final int				FUNCTION_RESERVED					= 10;
	public static final int				FUNCTION_SEND_RAW					= 11;

	public static final int				FUNCTION_ASK_UB						= 13;
	public static final int				FUNCTION_SHOW_DISPATCH				= 16;
	public static final int				FUNCTION_NO_OP						= 17;
	public static final int				FUNCTION_SEND_ZONE_STATUS			= 18;

	public static final int				FUNCTION_SEND_STATS					= 900;

	public static final int				FUNCTION_REQUEST_STATUS				= 25;
	public static final int				FUNCTION_PAYMENT_SIGNATURE_ID		= 32;
	public static final int				FUNCTION_PINPAD_QUERY				= 35;
	public static final int				FUNCTION_PINPAD_MERCHANT_DATA		= 36;
	public static final int				FUNCTION_PRINT_TEXT					= 39;
	public static final int				FUNCTION_PRINT_START_CARD			= 40;
	public static final int				FUNCTION_STATUS_QUERY				= 43;
	public static final int				FUNCTION_PARTIALS					= 24;

	/**
	 * Status character of M82: "0" answers a predispatch and "1" a dispatch.
	 */
	private static String				TYPE_PREDISPATCH			= "0";
	private static String				TYPE_DISPATCH				= "1";
	/**
	 * Upper bound of nextDispatchTime for which a reject with reason 3 is rewritten to reason 2.
	 */
	private static int					pendingDispatchLimit		= 3;

	public static boolean				rawGpsScreen				= false;

	public static int					operationCount				= 0;
	public static boolean				authorizationReceived		= false;
	public static int					screenMode					= 1;
	public static int					tariffIndex					= 0;
	public static int					supplementCount				= 0;
	public static String				statusLabel					= " ";

	public static boolean				normalMode					= true;
	public static boolean				panicRequestMode			= true;

	private static int					zoneRequestTimer			= 0;
	private static boolean				modeTwoStarted				= false;
	private static int					linkTimerCount				= 0;
	private static int					refundAttempts				= 0;

	private String					authorizationResponse		= "";

	/**
	 * Ids of frames sent by setParameters2. c15Sent is matched in onAckReceived to run
	 * receivedDispatchCanceled.
	 */
	private long						panicRequestSent			= 0L;
	private long						panicCancelSent				= 0L;
	private long						requestSent					= 0L;
	private long						c07Sent						= 0L;
	private long						c18Sent						= 0L;
	private long						c15Sent						= 0L;
	private long						statusQuerySent				= 0L;

	// Ejecuta la funcion indicada con sus parametros; si queda un mensaje de respuesta, se envia al final
	public void setParameters2(int function, int parameter, String strParameter, int parameter2) {
		// A null text becomes "" so the cases can call string methods on it.
		if (strParameter == null) {
			strParameter = "";
		}
		String msgBuffer = new String("");
		DebugLog.debug(TAG, "setParameters() function=" + function + " parameter=" + parameter
				+ " strParameter=" + strParameter + " parameter2=" + parameter2);

		switch (function) {

			case 1: {
				changeState(parameter, strParameter);
				break;
			}
			case 2: {
				requestReset();
				break;
			}
			// Ask for dispatch: M32, the text, and one raw byte of state group.
			case 3: { // solicitar despacho
				String msg = "M32" + strParameter;
				byte stateCode = mapTypeToCode(currentState);
				DebugLog.debug(TAG, "ASK FOR DISPATCH " + msg + " state=" + (int) stateCode);
				int length = msg.length();
				// Built byte by byte so the last byte can hold the raw group value 0 to 3, not a
				// digit character.
				byte[] frame = new byte[length + 1];
				for (int index = 0; index < length; index++) {
					frame[index] = (byte) msg.charAt(index);
				}
				frame[length] = stateCode;
				computeCrc(frame, true);
				break;
			}
			case 4: { // PUERTA
				DebugLog.debug(TAG, "AVISO PUERTA ");
				ackIdC = computeCrc(("C11").getBytes(), true);
				break;
			}
			// C15 returns the dispatch; its ack runs receivedDispatchCanceled through
			// onAckReceived.
			case 5: {
				c15Sent = computeCrc("C15".getBytes(), true);
				break;
			}
			// normalMode selects C07, otherwise C18.
			case 6: {
				if (normalMode) {
					c07Sent = computeCrc("C07".getBytes(), true);
				} else {
					c18Sent = computeCrc("C18".getBytes(), true);
				}
				break;
			}
			// Accept a dispatch, which closes the answer window. In state 2 the offer becomes
			// current with its reply code and value, and the state moves to 3. In 3, 9 or 10 a
			// repeat of the current id repeats the stored answer; another id is refused.
			case 7:
				nextDispatchTime = 0;
				DebugLog.debug(TAG, "setParameters(FUNCTION_ACCEPT_DISPATCH) " + strParameter + " parameter2=" + parameter2);
				switch (currentState) {
					case 2:
						if (pendingDispatch != null) {
							sendAcceptReject(strParameter, TYPE_DISPATCH, parameter, parameter2);
							currentDispatch.setContent(pendingDispatch.getContent());
							currentDispatch.setReplyCode(parameter);
							currentDispatch.setActivityData(TDActivity.dispatchData);
							currentDispatch.setReplyValue(parameter2);
							pendingDispatch.clear();
							normalMode = true;
							if (isDispatchRegistered(currentDispatch.getDispatchId(), currentDispatch.getReference())) {
								sendStringToActivity2(26, "", "");
							}
							changeState(3, "");
							sendFrameToActivity3(15, buildDescription());
							break;
						}
						DebugLog.error(TAG, "ERROR: ignoramos acepta despacho por despacho entrante nulo !!");
						break;
					case 3:
					case 9:
					case 10:
						if (currentDispatch != null) {
							if (currentDispatch.getDispatchId().equals(strParameter)) {
								sendAcceptReject(strParameter, TYPE_DISPATCH, currentDispatch.getReplyCode(),
										currentDispatch.getReplyValue());
								break;
							}
							DebugLog.error(TAG, "ERROR: DESP_RECHAZADO_AUTOMATICO POR (_currentDispatch ==null)");
							sendAcceptReject(strParameter, TYPE_DISPATCH, 4, 255);
							break;
						}
						DebugLog.error(TAG, "ERROR: ignoramos acepta despacho por despacho actual nulo !!");
						break;
					default:
						DebugLog.error(TAG, "ERROR: DESP_RECHAZADO_AUTOMATICO POR ESTADO NO VALIDO mState=" + currentState);
						sendAcceptReject(strParameter, TYPE_DISPATCH, 4, 255);
						sendCancelToActivity(6);
						break;
				}
				break;
			// Reject a dispatch, only while an answer window is open. A reason 3 within the last
			// pendingDispatchLimit seconds becomes reason 2: with 2 s left it changes, with 10 it
			// stays. In state 2 tracking stops.
			case 8:
				DebugLog.debug(TAG, "setParameters(FUNCTION_REJECT_DISPATCH) " + strParameter
						+ " mDespachoPendiente=" + nextDispatchTime);
				if (nextDispatchTime > 0) {
					if (nextDispatchTime <= pendingDispatchLimit && parameter == 3) {
						DebugLog.debug(TAG, "Era un rechazo por timeout y no manual");
						parameter = 2;
					}
					nextDispatchTime = 0;
					sendAcceptReject(strParameter, TYPE_DISPATCH, parameter, parameter2);
					if (pendingDispatch != null && pendingDispatch.getDispatchId().equals(strParameter)) {
						pendingDispatch.clear();
					}
					if (currentState == 2) {
						ackHandler.setTracking(false);
					}
				}
				break;
			// The first three characters are taken as the code, so strParameter needs at least
			// three characters.
			case 9: {
				processMessage(strParameter.getBytes(), strParameter.substring(0, 3));
				break;
			}
			case 11: {
				computeCrc(strParameter.getBytes(), true);
				break;
			}
			// M87 zone request with the zone version; zoneRequestTimer is set to 30.
			case 12: {
				zoneRequestTimer = 30;
				computeCrc(("M87" + strParameter + getZoneVersion()).getBytes(), true);
				break;
			}
			case 13: {
				askLocationQueryToBravo();
				break;
			}
			case 14: {
				sendText(" ", true);
				break;
			}
			case 15: { // BOTON DE PANICO
				// For the two listed key values, with debug logging on in state 9 or 4, only a pending
				// status is sent and no panic frame goes out.
				if (TDActivity.isDebugEnabled() && ((currentState == 9) || (currentState == 4))) {

					if (TDActivity.getKeyValue().equals("user1@dev")
							|| TDActivity.getKeyValue().equals("user2@vrf")) {
						DebugLog.debug(TAG, "WARNING: SIMULATED PANIC BUTTON !!!");
						LocationTracker.setTrackingState(2, "1");
						break;
					}
				}

				// C00 from states 3, 9 and 10, C05 from any other. With panicRequestMode off, one
				// C17 is sent, and only while panicCancelSent is 0.
				String msg = "C05";
				switch (currentState) {
					case 3:
					case 9:
					case 10:
						msg = "C00";
						break;
					default:
						msg = "C05";
						break;
				}
				if (panicRequestMode) {
					panicRequestSent = computeCrc(msg.getBytes(), true);
				} else {
					if (panicCancelSent == 0) {
						panicCancelSent = computeCrc("C17".getBytes(), true);
					}
				}
				break;
			}
			case 16: {
				// informar en pantalla
				showMessageDialog(getString(R.string.strDespachoRecibido), buildDescription(), true);
				break;
			}
			case 17: {
				break;
			}
			case 18: {
				if (LocationTracker.getVehicleStatus() == 'P') {
					ackHandler.resendZoneUbicacion();
				} else {
					ackHandler.resendZone();
				}
				break;
			}
			case 19: {
				showMessageDialog(getString(R.string.strMensajeRecibido), strParameter, true);
				break;
			}
			case 20: {
				showMessageDialog(getString(R.string.strDespachoRecibido), strParameter, true);
				break;
			}
			case 21: {
				if (eventSink != null) {
					// The local timer count is reset together with the link timer, and the link
					// sends the roof sign's new state, only when a link exists.
					linkTimerCount = 0;
					eventSink.resetTimer();
					eventSink.requestLightState();
				}
				break;
			}
			case 22:
				DebugLog.debug(FiscalState.COUNTRY, "FUNCTION_RECIBO");
				// The ticket number advances only after a successful print and only while
				// isTicketNumberUpdated() is false. The flag is set and the activity told in that order.
				if (sendText(pendingDestination, true)) {
					if (!isTicketNumberUpdated()) {
						incPrintedTicketNumber();
						setIncrementadoTiquetImpreso(true);
						sendStringToActivity2(26, "", "");
					}
				} else {
					DebugLog.error(FiscalState.COUNTRY, "ERROR NO printTicket()");
				}
				break;
			case 23:
				closePartials();
				break;
			case 24: { // enviar parciales
				makePartials();
				sendStringToActivity2(28, "PARCIALES", getStatusText());
				break;
			}
			case 25: {
				postEvent65();
				break;
			}
			// Subscriber request (M21). The amounts are taken first so the frame carries the
			// current total, and any earlier authorisation is cleared.
			case 26: {
				sendStringToActivity2(32, "MENSAJE", getString(R.string.solicitandoAutorizacion));
				updateAmounts();
				authorizationReceived = false;
				authorizationResponse = "";

				// Service number first, receipt number as fallback, then 1. The frame therefore
				// always carries a positive number, and idTiquete keeps it.
				int aB = nextServiceNumber(10000);
				if (aB <= 0) {
					aB = nextReceiptNumber(10000);
				}
				if (aB <= 0) {
					aB = 1;
				}
				// buildFrame reads the fields updateAmounts has just set.
				String msg = buildFrame(aB);
				idTiquete = aB;
				byte[] frame = msg.getBytes();
				DebugLog.debug(TAG, "FUNCTION_ABONADO_CALLE " + ConversionUtils.bytesToHex(frame));
				abonadoCallId = computeCrc(frame, true);
				break;
			}
			// Reject predispatch, only while its window is open; reason 3 also marks the taxi for
			// delocation.
			case 27: // reject PREDESPACHO
				DebugLog.debug(TAG, "setParameters(FUNCTION_REJECT_PREDISPATCH) " + strParameter);
				if (predispatchPending > 0) {
					predispatchPending = 0;
					sendAcceptReject(strParameter, TYPE_PREDISPATCH, parameter, parameter2);
					if (parameter != 3) {
						break;
					}
					LocationTracker.setPendingDesubicarOcupado();
				}
				break;
			// Accept predispatch. The shown predispatch is copied with the reply code and value,
			// and processPredispatch repeats that answer if it arrives again.
			case 28:
				predispatchPending = 0;
				DebugLog.debug(TAG, "setParameters(FUNCTION_ACCEPT_PREDISPATCH) " + strParameter);
				sendAcceptReject(strParameter, TYPE_PREDISPATCH, parameter, parameter2);
				if (preDespacho != null) {
					acceptedPredispatch = new MessageFrame();
					acceptedPredispatch.parse(preDespacho.getRawText());
					acceptedPredispatch.setState(parameter);
					acceptedPredispatch.setMask(parameter2);
					sendStringToActivity2(5, "MENSAJE", buildDespachoText());
				}
				break;
			// M94 request of the given type with the tracker's zone and metres; an id of 0 means
			// nothing was queued, and the driver is told.
			case 29: {
				String request = buildRequest(strParameter, LocationTracker.getTrackingState(),
						LocationTracker.getTrackingMeters());
				requestSent = computeCrc(request.getBytes(), true);
				if (requestSent == 0) {
					showToast6(getString(R.string.strDatosNoTransmitidos), 0);
				}
				break;
			}
			// Card sale. Mode two only marks itself started. Mode one, with the pin pad ready and
			// no sale running, creates the pin pad object if needed, enables Bluetooth and starts
			// a sale for parameter2.
			case 30: {
				if (ValidationUtils2.isModeTwo()) {
					if (!modeTwoStarted) {
						modeTwoStarted = true;
					}
				} else if (ValidationUtils2.isModeOne()) {
					if (ValidationUtils2.isPinPadReady() && !saleStarted) {
						if (lorlavan == null) {
							DebugLog.debug(TAG, "new PinPadLorlavan(getApplicationContext())");
							lorlavan = new PinPadLorlavan(getApplicationContext());
						}
						if (lorlavan != null) {
							DebugLog.debug(TAG, "_lorlavan.conecta()");
							lorlavan.enableBluetooth(appContext);
							DebugLog.debug(TAG, "_lorlavan.doVenta() " + parameter2);
							lorlavan.startSale(parameter2);
							saleStarted = true;
							sendStringToActivity2(36, "MSG", lorlavan.getStatusMessage());
						}
					}
				}
				break;
			}
			// After the signature is sent, control falls into case 31 and prints the last
			// operation. That print also runs when the pin pad check fails, as long as lorlavan
			// exists.
			case 37: {
				// Case 37 sends the signature, then case 31 prints the last operation.
				if (ValidationUtils2.isPinPadReady() && (lorlavan != null)) {
					DebugLog.debug(TAG, "_lorlavan.doEnviaFirma() ");
					lorlavan.sendSignature2();
					signatureSent = true;
				}
			}
			// continua en el caso 31
			case 31: {
				if (lorlavan != null) {
					sendText(PinPadLorlavan.getLastOperationId(), true);
				}
				break;
			}
			case 32: {
				if (lorlavan != null) {
					sendText(PinPadLorlavan.getSignatureId(), true);
				}
				break;
			}
			case 33: {
				if (lorlavan != null) {
					String payTk = PinPadLorlavan.getLastCurrency();
					if (payTk != null && payTk.length() > 0) {
						sendText("Ejemplar para Comercio\r\r", false);
						sendText(payTk, true);
					}
				}
				break;
			}
			// Refund of the operation selected in TDActivity; refused while a sale runs.
			case 34: {
				if (ValidationUtils2.isPinPadReady() && !saleStarted) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan(getApplicationContext())");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						int opId = TDActivity.selectedLorlavanOperation;
						DebugLog.debug(TAG, "_lorlavan.doDevolucion() " + opId);
						lorlavan.startRefund(opId);
						refundStarted = true;
						sendStringToActivity2(39, "MSG", lorlavan.getStatusMessage());
					}
				}
				break;
			}
			// Pin pad query; pollLorlavan reports its result with message 37.
			case 35: {
				if (ValidationUtils2.isPinPadReady() && !saleStarted) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan()");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						DebugLog.debug(TAG, "_lorlavan.doConsulta() ");
						lorlavan.requestQuery();
						queryStarted = true;
						sendStringToActivity2(43, "MSG", lorlavan.getStatusMessage());
					}
				}
				break;
			}
			// Merchant data request; only one at a time.
			case 36: {
				if (ValidationUtils2.isPinPadReady() && !merchantDataRequested) {
					if (lorlavan == null) {
						DebugLog.debug(TAG, "new PinPadLorlavan()");
						lorlavan = new PinPadLorlavan(getApplicationContext());
					}
					if (lorlavan != null) {
						DebugLog.debug(TAG, "_lorlavan.doObtenerDatosComercio() ");
						lorlavan.requestLogin();
						merchantDataRequested = true;
					}
				}
				break;
			}
			case 38:
			case 39: {
				sendText(strParameter, true);
				break;
			}
			// Ends the active service flag, builds the fiscal message and tells the activity with
			// 48.
			case 40: {
				setServiceActive(false);
				FiscalState.buildMessage(true);
				sendStringToActivity2(48, "", "");
				break;
			}
			// Stores a requested state in pendingCount2 and clears readiness, only once a driver
			// number is set. setReady(true) later replays it through changeState.
			case 42: {
				if (isDispatchCounterSet()) {
					setReadyFlag(false);
					setPendingCount2(parameter);
				}
				break;
			}
			// Reports event '>' and builds the M1001 status frame, which is sent after the switch.
			case 43: {
				statusQuerySent = computeChecksum('>', null);
				msgBuffer = buildStatusMessage();
				break;
			}
			case 44: {
				DebugLog.debug(FiscalState.COUNTRY, "FUNCTION_INC_NUM_TCK_PRINTED");
				if (!isTicketNumberUpdated()) {
					incPrintedTicketNumber();
					setIncrementadoTiquetImpreso(true);
					sendStringToActivity2(26, "", "");
				}
				break;
			}
			case 45: {
				DebugLog.debug(FiscalState.COUNTRY, "FUNCTION_RECIBO");
				if (sendText(strParameter, true)) {
					if (!isTicketNumberUpdated()) {
						incPrintedTicketNumber();
						setIncrementadoTiquetImpreso(true);
						sendStringToActivity2(26, "", "");
					}
				} else {
					DebugLog.error(FiscalState.COUNTRY, "ERROR NO printTicket()");
				}
				break;
			}
			case 46: {
				// A password change needs an existing lorlavan and no merchant data request already
				// made.
				if (ValidationUtils2.isPinPadReady() && !merchantDataRequested && lorlavan != null) {
					DebugLog.debug(TAG, "_lorlavan.doChangePassword() ");
					lorlavan.requestChangePassword();
					passwordChangeStarted = true;
				}
				break;
			}
			case 47: {
				if (lorlavan != null) {
					if (!PinPadLorlavan.isLastOperationDcc()) {
						sendText(PinPadLorlavan.getLastOperationId(), false);
						sendText("\rFIRMA:\r\r\r\r\r\r", true);
					} else {
						sendText(PinPadLorlavan.getLastOperationId(), true);
					}
				}
				break;
			}
			case 48: {
				if (lorlavan != null) {
					String payTk = PinPadLorlavan.getRefundTicketText();
					if (payTk != null && payTk.length() > 0) {
						sendText("Ejemplar para Cliente\r\r", false);
						sendText(payTk, true);
					}
				}
				break;
			}
			case 49: {
				if (lorlavan != null) {
					lorlavan.requestDisconnect();
				}
				break;
			}
			// strParameter must be a number, or Integer.valueOf throws NumberFormatException.
			case 900: {
				AppExecutors.getInstance().runOnUi(new StatsSender(this, cifrador, dataStore,
						Integer.valueOf(strParameter).intValue()));
				break;
			}
			default: {
				break;
			}
		}

		// Only function 43 fills msgBuffer.
		if (msgBuffer.length() >= 3) {
			computeCrc(msgBuffer.getBytes(), false);
		}
	}

    public static String dispatchNumberLimpio = "";
    /**
     * Above 1, the 2→4 move refuses the pending offer before starting the trip.
     */
    private static int mCallCounter = 0;
    public static String displayLine = " ";
    public static boolean freeStateFlag = true;

    private static String mCentralMessage = "";
    private static int mSegundosParaSiguienteSubasta = 0; // 0 means no state change

    public int statusCode;
    public int statusDetail;

    // Move the meter from the current state to newState, if that transition is allowed
    public void changeState(int newState, String origin) {

        // requestedState stays 0 unless a case below accepts the move. At 0, nothing changes and
        // nothing is saved or published.
        requestedState = 0;

        if (origin == null) {
            origin = "";
        }

        switch (currentState) {
            case 1:
                // 1→2 with login mode 0 either asks for configuration (no move) or resets the
                // service, replays the stored M92 frame, queues M1001 and moves. Other login modes
                // move only when ready; otherwise the request is parked while sends are pending.
                if (newState == 2) {
                    LocationTracker.setStartPending(true);
                    if (TDActivity.getLoginMode() == 0) {
                        setReadyFlag(true);
                        setLocationAllowed(false);
                        flagLocked = false;
                        if (needsBravoConfig()) {
                            sendStringToActivity2(24, "MENSAJE", getString(R.string.strSolicitandoConfiguracion));
                        } else {
                            resetService();
                            if (ackHandler != null) {
                                // m92Data starts as an empty array, so before any M92 this passes
                                // length 0.
                                ackHandler.receiveText(m92Data, m92Data.length);
                            }
                            String status = buildStatusMessage();
                            DebugLog.debug(LOG_TAG, status);
                            sendPacket(6, status.getBytes(), status);
                            requestedState = newState;
                            ackHandler.setWaiting(false);
                        }
                    } else if (isReady()) {
                        resetService();
                        requestedState = newState;
                        ackHandler.setWaiting(false);
                    } else {
                        setLocationAllowed(false);
                        flagLocked = false;
                        if (hasPendingSends()) {
                            setReadyFlag(false);
                            setPendingCount2(newState);
                        }
                    }
                } else if (newState == 6) {
                    resetService();
                    setLocationAllowed(false);
                    flagLocked = false;
                    requestedState = newState;
                }
                stateTicks = 0;
                break;
            case 2:
                // 2→1 queues slot 7. 2→4 refuses the pending offer when mCallCounter is above 1,
                // blanks the trip fields and starts the trip with slot 10. 2→3 enables the
                // dispatch.
                if (newState == 1) {
                    freeStateFlag = true;
                    setLocationAllowed(false);
                    sendPacket(7, null, null);
                    requestedState = newState;
                    break;
                }
                if (newState == 4) {
                    if (mCallCounter > 1 && pendingDispatch != null) {
                        mCallCounter = 1;
                        setParameters2(8, 4, pendingDispatch.getFlags(), 255);
                        sendCancelToActivity(7);
                    }
                    applyTrip(null);
                    requestedState = newState;
                    setManualService(origin.equals("MANUAL"));
                    startServicio(true);
                    break;
                }
                if (newState == 3) {
                    requestedState = newState;
                    setDispatchEnabled(true);
                }
                break;
            case 3:
                stateTicks = 0;
                // 3→2 clears the pending location data and trip fields. 3→9 starts the trip and
                // fills its ticket fields from the current dispatch.
                if (newState == 2) {
                    LocationTracker.clearPending();
                    requestedState = newState;
                    applyTrip(null);
                    break;
                }
                if (newState == 9) {
                    requestedState = newState;
                    setManualService(origin.equals("MANUAL"));
                    startServicio(true);
                    applyTrip(currentDispatch);
                }
                break;
            case 4:
                stateTicks = 0;
                // 4→5 ends the running part of a trip without dispatch.
                if (newState == 5) {
                    // A trip by hand (setManualService at its start) is paid through its own amounts
                    // ("A pagar"): the free meter's move is not its end.
                    if (mManualService && !origin.equals("MANUAL")) {
                        break;
                    }
                    dispatchNumberLimpio = "";
                    flagWaitingOpen = false;
                    requestedState = newState;
                    // With the link up (isTurnoDos()), a change whose origin is not "MANUAL" is the
                    // meter's own: its fare comes with the meter's service record, so the manual
                    // amounts of startManualService() are skipped.
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "State change from the meter");
                        break;
                    }
                    // When not in turno dos, with the service active and no auto start, the state
                    // change is recorded but startManualService() is skipped.
                    if (!isTurnoDos() && isServiceActive() && !autoStartDone) {
                        break;
                    }
                    startManualService();
                }
                break;
            case 5:
                // 5→2 takes the final amounts, then finishes the trip with origin as its payment
                // type.
                if (newState == 2) {
                    updateAmounts();
                    finishServicio(origin);
                    ackHandler.setWaiting(false);
                    requestedState = newState;
                }
                break;
            case 6:
                if (newState == 1) {
                    setLocationAllowed(false);
                    requestedState = newState;
                    break;
                }
                // 6→7 starts the trip without queuing slot 10.
                if (newState == 7) {
                    applyTrip(null);
                    requestedState = newState;
                    setManualService(origin.equals("MANUAL"));
                    startServicio(false);
                }
                break;
            case 7:
                if (newState == 8) {
                    // a trip by hand: as in state 4
                    if (mManualService && !origin.equals("MANUAL")) {
                        break;
                    }
                    dispatchNumberLimpio = "";
                    flagWaitingOpen = false;
                    requestedState = newState;
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "State change from the meter");
                        break;
                    }
                    if (!isTurnoDos() && isServiceActive() && !autoStartDone) {
                        break;
                    }
                    startManualService();
                }
                break;
            case 8:
                if (newState == 6) {
                    updateAmounts();
                    finishServicio(origin);
                    requestedState = newState;
                }
                break;
            case 9:
                stateTicks = 0;
                // 9→10 saves the dispatch through the presenter and marks the trip as dispatched.
                if (newState == 10) {
                    // a trip by hand: as in state 4
                    if (mManualService && !origin.equals("MANUAL")) {
                        break;
                    }
                    dataSender.saveDispatch(currentDispatch);
                    dispatchNumberLimpio = "";
                    flagWaitingOpen = true;
                    requestedState = newState;
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "State change from the meter");
                        break;
                    }
                    if (!isTurnoDos() && isServiceActive() && !autoStartDone) {
                        break;
                    }
                    startManualService();
                    break;
                }
                // 9→4 falls back to a trip without dispatch fields.
                if (newState == 4) {
                    applyTrip(null);
                    requestedState = newState;
                    break;
                }
                // A return to dispatched (3) needs a dispatch trip and a level above 0, which is
                // used up: level 2 allows two returns and refuses the third.
                if (newState == 3 && flagWaitingOpen) {
                    int level = currentDispatch.getDispatchLevel();
                    if (level > 0) {
                        level--;
                        currentDispatch.setDispatchLevel(level);
                        requestedState = newState;
                        DebugLog.debug(LOG_TAG, "Retorno a despachado " + level);
                    }
                }
                break;
            case 10:
                if (newState == 2) {
                    updateAmounts();
                    finishServicio(origin);
                    ackHandler.setWaiting(false);
                    requestedState = newState;
                    break;
                }
                if (newState == 5) {
                    requestedState = newState;
                    break;
                }
                if (newState == 3 && flagWaitingOpen) {
                    int level = currentDispatch.getDispatchLevel();
                    if (level > 0) {
                        level--;
                        currentDispatch.setDispatchLevel(level);
                        requestedState = newState;
                        DebugLog.debug(LOG_TAG, "Retorno a despachado " + level);
                    }
                }
                break;
            default:
                break;
        }

        if ("".length() >= 3) {
            computeCrc("".getBytes(), false);
        }

        // The entry actions run before currentState changes, so they can still test the old state.
        if (requestedState != 0) {

            if (currentState != requestedState) {

                switch (requestedState) {
                    case 1:
                        StateRecorder.setIdle(true);
                        resetService();
                        setDisplayText("");
                        clearDisplay();
                        showStatusText("", 1, false);
                        break;
                    case 2:
                    case 6:
                        // Leaving 1 for 2 or 6 starts recording and the Bluetooth link. With a
                        // fiscal printer whose state file reads 0, it also asks for the sequence.
                        if (currentState == 1) {
                            StateRecorder.record(MeterConfig.getSerial());
                            connectBluetooth();
                        }
                        StateRecorder.setIdle(false);
                        if (currentState == 1 && TDActivity.printer.getFiscalService() && FiscalState.readStateFile() == 0) {
                            FiscalState.askForSequenceToBravo();
                        }
                        // falls through
                    case 3:
                        setManualService(false);
                        if (currentState == 2) {
                            if (isOptionEnabled()) {
                                refreshTDActivity();
                            }
                            setEg(0);
                            setConnectedToDispatch(isServiceActive());
                        }
                        // Coming back from 3, 5, 10 or 8 clears the display and opens a pending
                        // fiscal service.
                        if (currentState == 3 || currentState == 5 || currentState == 10 || currentState == 8) {
                            clearDisplay();
                            setPendingPortugalService(true);
                        }
                        break;
                    case 4:
                    case 7:
                        setDisplayText("");
                        // falls through
                    case 9:
                        refreshTDActivity();
                        showStatusText("", 1, false);
                        break;
                    case 5:
                    case 8:
                        setDisplayText("");
                        // falls through
                    case 10:
                        // Entering 5, 8 or 10 reports event '<' and marks the printed ticket
                        // number as not yet advanced.
                        computeChecksum('<', null);
                        setIncrementadoTiquetImpreso(false);
                        refreshTDActivity();
                        showStatusText("", 1, false);
                        break;
                    default:
                        break;
                }

                DebugLog.debug(FiscalState.COUNTRY, "changeState() " + StateNames.getName(currentState) + " -> " + StateNames.getName(requestedState));

                currentState = requestedState;

                refreshTDActivity();
            }

            // Saving and publishing happen for every accepted request.
            savePreferences();
            publishPublicState();
        }
    }

    // Answer to a dispatch proposal (result == -1 means rejected)
    public void answerDispatch(int result, String number, int type, int code, String flag) {

        // A null number becomes "000000" and a null flag "0".
        int option = 1;

        if (number == null) {
            number = "000000";
        }
        if (flag == null) {
            flag = "0";
        }

        int function;

        // A result of -1 maps to function 28 or 7, the accept cases, with option 1 only when flag
        // is "1". Any other result maps to 27 or 8, the reject cases, with reason 3. Type 1
        // selects the predispatch function.
        if (result == -1) {
            function = type == 1 ? 28 : 7;
            if (!flag.equals("1")) {
                option = 0;
            }
        } else {
            function = type == 1 ? 27 : 8;
            option = 3;
        }

        setParameters2(function, option, number, code);
    }

    // Send a string to Activity
    public void sendStringToActivity2(int opcode, String key, String text) {

        Message message = Message.obtain();
        message.what = opcode;

        // An empty or null text sends the code with no bundle; the key is used only when text is
        // present.
        if ( text != null && text.length() > 0 ) {

            Bundle bundle = new Bundle();
            bundle.putString(key, text);

            message.setData(bundle);
        }

        try {

            if (activityMessenger != null) activityMessenger.send(message);

        } catch (RemoteException ex) {
            DebugLog.error(LOG_TAG, "ERROR EXCEPTION in sendStringToActivity()" + ex.getMessage());
        }
    }

    /**
     * Type 1 sends M07 in slot 0, or M83 in slot 1 when transmission is off. Other types send M83
     * in slot 1 only when cash amounts may be sent; otherwise slot 2 is queued empty. The third
     * argument is written as six digits and the fourth as four.
     */
    public void sendDispatchMessage(int mensaje, boolean transmission, int numeroFicticio, int numeroOriginal, String telefono, String direccionOrigen, String zonaOrigen, String direccionDestino, String clienteSolvente, String descripcionServicio) {

        boolean send = true;

        String firstChars;

        if ( mensaje == 1 ) {

            if( transmission ) {
                firstChars = "M07";
            }
            else {

                DebugLog.debug(LOG_TAG, "Despacho como abonado de calle");

                firstChars = "M83";
                mensaje = 0;
            }

        } else {

            firstChars = "M83";
            send = TDActivity.printer.getSendCashAmounts();
        }

        String message = firstChars + String.format(Locale.US, "%06d", numeroFicticio);
        message += String.format("%04d", numeroOriginal) + "#";
        message += telefono + "#";
        message += direccionOrigen + "#";
        // Needs a current trip with drop-off coordinates.
        message += dialog.getCurrent().getDropOff().getCoordinates().latitude + "#";
        message += dialog.getCurrent().getDropOff().getCoordinates().longitude + "#";
        message += zonaOrigen + "#";
        message += direccionDestino + "#";
        message += clienteSolvente + "#" ;
        message += descripcionServicio + "#";

        DebugLog.debug(LOG_TAG, message);

        if ( send == false ) {
            sendPacket(2, null, null);
            return;
        }

        sendPacket(mensaje == 1 ? 0 : 1, message.getBytes(), message);
    }

    // Queue a frame for transmission to the central
    public void sendPacket(int pTypeOfMessage, byte[] pPayload, String pFrame) {

        // Does nothing until onStartCommand has created the link.
        if (centralLink != null) centralLink.activateSlot(pTypeOfMessage, pPayload, pFrame);
    }

    // Process a NACK received for message pMessageId
    public void handleNack(long pMessageId) {

        // Each known id is cleared, and most tell the driver the data was not sent. A refused
        // auction request zeroes its countdown, and a refused subscriber request shows a refusal.
        // A refused configuration request marks the configuration as pending again. Unknown ids go
        // to the tracker.
        if ( pMessageId == 0 )
            return;

        if ( pMessageId == ackIdA ) {

            ackIdA = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdB ) {

            ackIdB = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdC ) {

            ackIdC = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdPayment ) {

            ackIdPayment = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdPosition ) {

            ackIdPosition = 0; // Ignore NACK
        }
        else if ( pMessageId == ackIdHeartbeat ) {

            ackIdHeartbeat = 0;
        }
        else if ( pMessageId == ackIdTelemetry ) {

            ackIdTelemetry = 0;
        }
        else if ( pMessageId == ackIdRoute ) {

            ackIdRoute = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdFare ) {

            ackIdFare = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdAuction ) {

            mSegundosParaSiguienteSubasta = 0;

            refreshTDActivity();

            DebugLog.debug(LOG_TAG, "NACK peticion subasta -> mSegundosParaSiguienteSubasta=" + mSegundosParaSiguienteSubasta);
            ackIdAuction = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == ackIdNotice ) {

            ackIdNotice = 0;

            showToast6(getString(R.string.strDatosNoTransmitidos), 0);
        }
        else if ( pMessageId == abonadoCallId ) { // abonado de calle NACK

            abonadoCallId = 0;

            DebugLog.debug(LOG_TAG, "NACK ABONADO CALLE");

            sendStringToActivity2(25, "MENSAJE", getString(R.string.operacionDenegada)); // Popup window (No ACK)
        }
        else if ( pMessageId == askBravoCfgAckId ) {

            askBravoCfgAckId = 0;

            DebugLog.debug(LOG_TAG, "NACK AskForBravoCfg");

            setReceivingState(true);
        }
        else {

            // Any id not stored here belongs to the tracker's own sends.
            ackHandler.clearSendToken(pMessageId);
        }
    }

    void applyTrip(AttributeConfig pV) {

        // Fills ticket fields for a trip. With a dispatch it sets the card payment lines,
        // reference, ticket code and the centre's amount; without one it writes blanks. The
        // subscriber data a later M21 would carry is cleared in both cases.
        int paytype = 1;
        String sDs = " ";
        String sDO = " ";

        centralAmount = 0;

        String sAm;
        String sTicket;
        int flagLec; // Flag de tarjeta

        if ( pV != null ) {

            sAm = pV.getFlags();
            sTicket = pV.getTicketCode();

            if ( pV.isCreditPayment() ) {
                flagLec = 1;
            } else {
                flagLec = 0;
            }

            if ( flagLec > 0 )
                paytype = 0;

            if ( flagLec != 0 ) {
                sDs = pV.getLine1();
                sDO = pV.getLine2();
            }

            String vcar = pV.getCentralAmount();

            if ( vcar.length() > 0 ) {

                try {

                    // A non-numeric amount is logged and counted as 0.
                    centralAmount = Integer.parseInt(vcar);

                } catch (NumberFormatException e) {
                    centralAmount = 0;

                    DebugLog.error(LOG_TAG, "ERROR formato importe central");
                }
            }
        } else {

            sAm = " ";
            sDs = " ";
            flagLec = 0;
            paytype = 1;
            sTicket = " ";
            sDO = " ";
        }

        cifrador.setCampo2(7, 32, sDs);
        cifrador.setCampo2(7, 33, sDO);
        cifrador.setCampo2(7, 130, sDs);
        cifrador.setCampo2(7, 131, sDO);

        loadTickets();

        dataStore.getFlag(40, flagLec);
        dataStore.getFlag(42, paytype);

        cifrador.setCampo2(28, 0, sAm);
        cifrador.setCampo2(28, 4, sTicket);

        // Flag 59 gets 4 when the ticket code parses to a non-zero value, else 2.
        dataStore.setFlagBits(59, TicketManager.parseTicketFlag(sTicket) != 0 ? 4 : 2);

        keepAlive = false;

        callLocation = ""; // Init call location

        amountCount = 0;

        pendingCount = 0;
        pendingOffer = false;
        lastCommand = "";
        lastError = "";
        lastServiceText = "";
    } // applyTrip()

    // Display text message in the popup page
    public void showToast6(String text, int type) {

        // Empty text is dropped. Type 0 is short and any other value long; Toast.LENGTH_SHORT is
        // 0, so callers passing it get a short toast.
        if (text == null || text.length() <= 0) return;

        DebugLog.debug(LOG_TAG, "showToast() " + text);

        // Send text message to UI
        AppUtils.sendStringMessage(messageHandler, text, "MSG_ID", (type == 0) ? 1 : 2);
    }

    // Process a frame received from the central
    public void processMessage(byte[] message, String code) {

        // The code is the frame's first three characters, and most handlers cut those off with
        // substring(3); frames shorter than three bytes are dropped.
        final int len = message.length;

        if (len < 3) return;

        if ( code.equals("C24") ) {

            sendStringToActivity2(25, "MENSAJE", getString(R.string.strConfirmacionCliente)); // Popup window (No ACK)

        } else if ( code.equals("C25") ) {

            sendStringToActivity2(25, "MENSAJE", getString(R.string.strFinaliceConImporte)); // Popup window (No ACK)

        } else if ( code.equals("C23") || code.equals("C15") || code.equals("M88") ) {

            handleLoginMessage(message, code);

        } else if ( code.equals("C14") ) {

            askLocationQueryToBravo();

        } else if ( code.equals("M32") ) {

            receiveDispatch(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M22") ) { // Peticion publicar subasta

            // Every M22 restarts the countdown from TDActivity. While it runs with text held,
            // C31's pending-services notice is ignored.
            mSegundosParaSiguienteSubasta = TDActivity.getAuctionSeconds();
            refreshTDActivity();

            if ( mSegundosParaSiguienteSubasta > 0 ) {
                DebugLog.debug(LOG_TAG, "Recibida subasta -> mSegundosParaSiguienteSubasta=" + mSegundosParaSiguienteSubasta);
            }

            mCentralMessage = com.td.taxi.ConversionUtils.bytesToString(message).substring(3);

            if (mCentralMessage.length() > 0) {
                sendSubasta(mCentralMessage);
            }

        } else if ( code.equals("M78") ) {

            centralLink.deactivateSlot(6);

            // The whole frame goes in, and sendTurnos cuts off the code itself.
            sendTurnos(com.td.taxi.ConversionUtils.bytesToString(message));

        } else if ( code.equals("M24") ) {

            sendStringToActivity2(24, "MENSAJE", com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M02") || code.equals("M09")|| code.equals("M11") || code.equals("M12") ) {

            // Send ACK for M02 and M12
            if ( code.equals("M02") || code.equals("M12") ) {
                // M02 and M12 are acknowledged with C03 before they are shown.
                computeCrc(("C03").getBytes(), false);
            }

            String sMensaje = com.td.taxi.ConversionUtils.bytesToString(message).substring(3);

            String sIns = sMensaje.replaceAll("\r", "\n");

            // After CRs become LFs, a message without its own "dd/MM/yy HH:mm:ss" stamp gets the
            // current one on top.
            if ( !isValidDateTime(sIns) ) {
                DebugLog.debug(LOG_TAG, "Date+Time added by Smart TD");

                String sDateTimeNow = com.td.taxi.ConversionUtils.getCurrentDateTime(false);
                sMensaje = sDateTimeNow + "\n" + sIns; // Add Date+Time stamp
            } else {
                sMensaje = sIns;
            }

            // Popup window (No ACK)
            if ( code.equals("M11") || code.equals("M12") ) {

                showMessageDialog(getString(R.string.strMensajeRecibido), sMensaje, true);
            }

            sendStringToActivity2(5, "MENSAJE", sMensaje);

        } else if ( code.equals("C11") ) {

            publishPublicState();

        } else if ( code.equals("M13") ) {

            ackHandler.handleCode(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));
            InfozonasActivity.setRequestedActualizacion(true);
            InfozonasActivity.setRequestedFill(true);
            TDActivity.autoSaveEnabled = true;

        } else if ( code.equals("M91") ) {

            processPredispatch(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M93") ) {

            InfozonasActivity.setRequestedActualizacion(ackHandler.parseZoneFrame(message, len));

        } else if ( code.equals("C01") ) {

            computeCrc(("M04" + buildMessage(getTypeLetter(-1), false, 'z', null)).getBytes(), false);

        } else if ( code.equals("M14") ) {

            if (ackHandler != null) ackHandler.applyZoneConfig(message, len);

        } else if ( code.equals("C02") ) {

            LocationTracker.setTrackingState(1, "0");

        } else if ( code.equals("C03") ) {

            LocationTracker.setTrackingState(0, "0");

        } else if ( code.equals("M96") ) {

            if (!handleVoiceButtonConfig(message, len)) {

                processNoClientButton(message, len);

            }
        } else if ( code.equals("C19") ) {

            centralLink.deactivateSlot(0);

        } else if ( code.equals("M94") ) {

            if (ackHandler != null) ackHandler.applyTrackingConfig(message, len);

        } else if ( code.equals("M95") ) {

            if (ackHandler != null) ackHandler.applyCnfMessage(message, len);

        } else if ( code.equals("M90") ) {

            if (ackHandler != null) ackHandler.applyOccupiedConfig(message);

        } else if ( code.equals("C31") ) {

            // Pending-services notice: state 2, printer option on, logging allowed and pending
            // services shown. It is ignored during an auction; otherwise the auction is cleared,
            // idleCounter set to 30 ticks before the next auction request, and the count reset.
            if ( currentState == 2 && TDActivity.printer.getFreePendingServices() && TDActivity.isLogAllowed() && isTicketPending() ) {

                if (mSegundosParaSiguienteSubasta > 0 && mCentralMessage.length() > 0) { // Subasta en curso

                    DebugLog.debug(LOG_TAG, "ignoramos aviso servicios pendientes" + " mSegundosParaSiguienteSubasta=" + mSegundosParaSiguienteSubasta);
                }
                else {

                    if ( mSegundosParaSiguienteSubasta > 0 ) {
                        mSegundosParaSiguienteSubasta = 0;
                    }
                    if ( mCentralMessage.length() > 0 ) {
                        mCentralMessage = "";
                    }

                    idleCounter = 30;

                    sendStringToActivity2(23, "", "");

                    clearPendingServices();

                    if( TDActivity.isTtsEnabled() ) {
                        speakTts(getString(R.string.tts_trips_pending));
                    }
                }
            }
        } else if ( code.equals("M15") ) {

            // After loading, the wait for configuration ends and the version is recorded again.
            handleConfigMessage(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));
            setReceivingState(false);
            setConfigVersion(MeterConfig.getVersion());

        } else if ( code.equals("M19") ) {

            handleSubscriberAuthorization(message, len);

        } else if ( code.equals("C20") ) {

            centralLink.deactivateSlot(15);

        } else if ( code.equals("C21") ) {

            centralLink.deactivateSlot(16);

        } else if ( code.equals("C22") ) {

            centralLink.deactivateSlot(17);

        } else if ( code.equals("M92") ) {

            // Frames of three bytes or fewer are ignored. The kept frame is replayed into the
            // tracker by changeState on 1→2.
            if ( !isValidFrame(message) ) {
                return;
            }

            if (ackHandler != null) ackHandler.receiveText(message, len);
            m92Data = message;

            sendStringToActivity2(FUNCTION_ABONADO_CALLE, "", "");

        } else if ( code.equals("M25") ) {

            LocationTracker.setDriverId("0");
            TDActivity.setFlagD(true);

        } else if ( code.equals("M82") ) {

            FiscalState.processSequenceAck(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M37") ) {

            // Field records in M37 are taken only in state 1; M38 is always taken.
            if (currentState == 1)
                parseCampos(message);

        } else if ( code.equals("M38") ) {

            parseCampos(message);

        } else if ( code.equals("M56") ) {

            handleFrameType(message);
        }
    }

    static public final int STATUS_CODE_32 = 32;
    static public final int CODE_43 = 43;
    public static int ticketCounter = 0;

    /**
     * setActive refreshes the activity only when this value changes.
     */
    private static boolean activeFlag2 = false;

    /**
     * @return the ready flag
     */
    public static boolean isReady() {
        return readyFlag;
    }

    /**
     * @return the pending count
     */
    public int getStateCode() {
        return pendingCount2;
    }

    /**
     * Builds the M1001 status frame.
     *
     * @return the status frame.
     */
    public String buildStatusMessage() {

        String message;

        // Frame: "M1001", header, key digit (1 on, 0 off), located digit, GPS status code, ">",
        // "#", optional dispatch status, "#".
        message = "M1001" + BravoService.buildFrameHeader();

        // Digits for key on and in zone come before TDActivity's status code.
        message += BluetoothLink.isKeyOnFlag() ? "1" : "0";
        message += LocationTracker.isInZone() ? "1" : "0";
        message += TDActivity.getStatusCode();
        message += ">";
        message += "#";
        if (currentDispatch != null) {
            message += currentDispatch.getStatusData();
        }
        message += "#";           // MARKER END OF MESSAGE

        DebugLog.debug(LOG_TAG, message);
        return message;
    }

    @Override
    public void onStarted() {
        // Presenter callback; message 24 shows the invoice-sent text, and onStopped the error
        // text.
        sendStringToActivity2(24, "MENSAJE", getString(ifac.td.taxi.R.string.invoice_for_dispatch_ok));
    }

    @Override
    public void onStopped() {
        sendStringToActivity2(24, "MENSAJE", getString(ifac.td.taxi.R.string.invoice_for_dispatch_error));
    }

    /**
     * Sends text to the printer, or to the activity when printing goes to the screen
     *
     * @param inData data to send
     * @return false if nothing could be sent
     */
    public boolean sendText(String inData, boolean dimiltante) {
        String data;
        boolean bSent = true;

        // With printing enabled the text goes to the activity: 46 for the final part, 47
        // otherwise. True is returned then even for empty text.
        if (TDActivity.isPrintingEnabled()) {

            if (dimiltante) {
                sendStringToActivity2(46, "BUF", inData);
            } else {
                sendStringToActivity2(47, "BUF", inData);
            }

            return bSent;
        }

        // Without a link or text nothing is printed and false is returned.
        if (eventSink == null || inData == null || inData.length() <= 0) {
            bSent = false;
        } else {
            // The final part gets a CR, an LF and four more LFs appended.
            if (dimiltante) {
                data = inData + "\r\n\n\n\n\n";
            } else {
                data = inData;
            }

            eventSink.printText(data);
        }
        return bSent;
    }

    void saveInvoice() {

        // Writes an invoice line for the finished trip. If no trip is stored yet,
        // RepeatingTripTask runs first on this thread so findLatest has a row. Exceptions are
        // logged, not thrown.
        try {

            String desdeCoordenadas = "";
            String hastaCoordenadas = "";
            String desdeLugar = "";
            String hastaLugar = "";

            if (TripRepository.findLatest() == null) {
                (new RepeatingTripTask()).run();
            }
            int lastInvoice = TripRepository.findLatest().id;
            TripData tripData = dialog.getCurrent();
            if (tripData != null) {
                IfacAddress from = tripData.getPickUp();
                IfacAddress dest = tripData.getDropOff();
                desdeCoordenadas = TDActivity.formatCoordinates(from.getNmeaCoordinates());
                hastaCoordenadas = TDActivity.formatCoordinates(dest.getNmeaCoordinates());
                desdeLugar = from.getCity() + " " + from.getStreetName() + " " + from.getStreetNumber();
                hastaLugar = dest.getCity() + " " + dest.getStreetName() + " " + dest.getStreetNumber();
            }
            // For a dispatch trip the dispatch's origin replaces the pickup place.
            if (flagWaitingOpen && currentDispatch != null) {
                desdeLugar = currentDispatch.getOrigin();
            }

            // Only the simplified mode leaves the notes empty; otherwise they hold dispatchText
            // and the ticket text.
            if (!TDActivity.printer.isSimplifiedMode()) {

                new InvoiceLineBuilder()
                        .receipt(receiptNumber)
                        .zone(getZoneCode())
                        .timestamp(Calendar.getInstance().getTime().getTime())
                        .paymentMode(paymentMode)
                        .fare(meterAmount)
                        .driver(TDActivity.getDriverCode())
                        .setDriverId(getDriverNumber())
                        .fromCoordinates(desdeCoordenadas)
                        .toCoordinates(hastaCoordenadas)
                        .fromPlace(desdeLugar)
                        .toPlace(hastaLugar)
                        .tariffs(TicketManager.formatField(16, 11, cifrador.getCampo2(5, 12)).trim())
                        .lastInvoice(lastInvoice)
                        .extras(meterExtraAmount - tollsAmount)
                        .setTolls(tollsAmount)
                        .startTime(horaInicio)
                        .endTime(horaInicioCopia)
                        .ticketCounter(ticketCounter)
                        .retryAttempts(retryAttempts)
                        .dispatchState(dispatchState)
                        .dispatchCounter(dispatchCounter)
                        .notes(dispatchText + "||$$" + pendingDestination)
                        .location(currentLocation)
                        .build()
                        .b();
            } else {

                new InvoiceLineBuilder()
                        .receipt(receiptNumber)
                        .zone(getZoneCode())
                        .timestamp(Calendar.getInstance().getTime().getTime())
                        .paymentMode(paymentMode)
                        .fare(meterAmount)
                        .driver(TDActivity.getDriverCode())
                        .setDriverId(getDriverNumber())
                        .fromCoordinates(desdeCoordenadas)
                        .toCoordinates(hastaCoordenadas)
                        .fromPlace(desdeLugar)
                        .toPlace(hastaLugar)
                        .tariffs(TicketManager.formatField(16, 11, cifrador.getCampo2(5, 12)).trim())
                        .lastInvoice(lastInvoice)
                        .extras(meterExtraAmount - tollsAmount)
                        .setTolls(tollsAmount)
                        .startTime(horaInicio)
                        .endTime(horaInicioCopia)
                        .ticketCounter(ticketCounter)
                        .retryAttempts(retryAttempts)
                        .dispatchState(dispatchState)
                        .dispatchCounter(dispatchCounter)
                        .notes("")
                        .location(currentLocation)
                        .build()
                        .b();

            }
            // the amounts screen's tolls and other amounts belong to this trip alone
            tollsAmount = 0;
            variousAmount = 0;

            // Tolls and other amounts are already zeroed when the presenter generates the invoice.
            dataSender.generateInvoice();

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "exception happened: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void sendFrameToActivity3(int what, String data) {
        // Needs a started service and an activity. Each code builds its own bundle, and bSend
        // false drops the message.
        if (connectedFlag && activityMessenger != null) {
            Message msg = Message.obtain();
            msg.what = what;
            Bundle abBundle = new Bundle();
            boolean bSend = true;
            int code = 0;
            switch (what) {

                case 27:
                    abBundle.putString("ALERT", data);
                    break;
                case 16:
                    abBundle.putString("PARADA", data);
                    break;
                case 2:
                    if (data.length() > 0) {
                        abBundle.putString("STATUSLPT", data);
                    } else {
                        abBundle.putString("STATUSLPT", " ");
                    }
                    break;
                // Manual service: counts a new manual service and zeroes every amount. Then the
                // first rule that fits applies: the centre's amount for a dispatch trip, the
                // airport minimum when the fare is below it, or a configured dispatch minimum
                // above the meter amount.
                case 10:
                    dispatchEnabled = true;
                    incrementCounter();
                    dispatchPending = false;
                    userAmount = 0;
                    userExtraAmount = 0;
                    meterAmount = 0;
                    meterExtraAmount = 0;
                    dispatchAmountShown = 0;
                    supl1 = 0;
                    supl2 = 0;
                    flags = 0;
                    centralCode = 0;
                    serviceCode = 0;
                    retryAttempts = 0;
                    serviceKind = 2;
                    distanceTenths = 0;
                    dispatchCounter = 0;
                    ticketCounter = 0;
                    dispatchedMinimum = 0;
                    airportMinFare = 0;

                    // Carrera Aeropuerto:
                    int minAirportValue = 0;
                    int actualImporte = 0;

                    if (LocationTracker.isInAirport()) {
                        minAirportValue = TDActivity.getAirportMinFare();
                        actualImporte = meterAmount;
                        if (TDActivity.isAirportMinWithExtras()) {
                            actualImporte += meterExtraAmount;
                        }
                    }

                    // The centre's amount wins and extras are dropped.
                    if (flagWaitingOpen && centralAmount > 0) { // Central sent amount in dispatch
                        dispatchAmountShown = centralAmount;
                        meterExtraAmount = 0;
                    } else if (minAirportValue > 0 && actualImporte < minAirportValue) {
                        // El importe es menor que el minimo. Mostramos en minimo.
                        airportMinFare = minAirportValue;

                        // For example, a 2000 minimum over a 1500 fare shows 2000 plus extras, or
                        // 2000 alone when extras count towards the minimum, since they are zeroed
                        // here.
                        if (TDActivity.isAirportMinWithExtras()) {
                            // Pone a cero los suplementos
                            flags = 0;
                            centralCode = 0;
                            serviceCode = 0;
                            supl1 = 0;
                            supl2 = 0;
                            meterExtraAmount = 0;
                        }

                        dispatchAmountShown = minAirportValue + meterExtraAmount;
                    } else if (flagWaitingOpen) {
                        // Field 249 says whether a dispatch minimum exists and 250 holds it, as
                        // stored by sendConfigFields. A minimum of 800 over a 600 meter amount
                        // shows 800 plus extras.
                        String strHayCarreraMinDespacho = cifrador.getCampo2(5, 249);
                        int nHayCorsaMinDesp = 0;
                        if (strHayCarreraMinDespacho.length() > 0) {
                            try {
                                nHayCorsaMinDesp = Integer.parseInt(strHayCarreraMinDespacho);
                            } catch (NumberFormatException e) {
                                DebugLog.error(LOG_TAG, "ERROR formato importe nHayCorsaMinDesp");
                            }
                        }
                        if (nHayCorsaMinDesp > 0) {
                            String strCarreraMinDespacho = cifrador.getCampo2(5, 250);
                            int nCorsaMinimaDespacho = 0;
                            if (strCarreraMinDespacho.length() > 0) {
                                try {
                                    nCorsaMinimaDespacho = Integer.parseInt(strCarreraMinDespacho);
                                } catch (NumberFormatException e) {
                                    DebugLog.error(LOG_TAG, "ERROR formato importe nCorsaMinimaDespacho");
                                }
                            }
                            DebugLog.debug(LOG_TAG, "SI HAY CARRERA MINIMA DESPACHO = " + nCorsaMinimaDespacho);
                            if (nCorsaMinimaDespacho > meterAmount) {
                                dispatchedMinimum = nCorsaMinimaDespacho;
                                dispatchAmountShown = dispatchedMinimum + meterExtraAmount;
                            }
                        } else {
                            DebugLog.debug(LOG_TAG, "NO HAY CARRERA MINIMA DESPACHO");
                        }
                    }

                    // MODIFICAR 1 marks a change to an existing entry, 0 a new start.
                    abBundle.putInt("MODIFICAR", 1); // 0 INICIO, 1 MODIFICA
                    abBundle.putInt("TIPSERV", (flagWaitingOpen && currentDispatch.isDispatchService()) ? 1 : 0);
                    abBundle.putInt("NSERV", nextManualServiceNumber(10000));
                    abBundle.putInt("CARRERA", meterAmount);
                    abBundle.putInt("SUPL", meterExtraAmount);
                    abBundle.putInt("SUPL1", supl1);
                    abBundle.putInt("SUPL2", supl2);
                    abBundle.putInt("SUPL3", flags);
                    abBundle.putInt("SUPL4", centralCode);
                    abBundle.putInt("SUPLA", serviceCode);
                    abBundle.putInt("DIST", retryAttempts);
                    abBundle.putString("INI", horaInicio);
                    abBundle.putString("FIN", horaInicioCopia);
                    abBundle.putInt("IMPORTE_CENTRAL", centralAmount);
                    abBundle.putInt("CARRERA_MINIMA_DESPACHO", dispatchedMinimum);
                    abBundle.putInt("CARRERA_MINIMA_AEROPUERTO", airportMinFare);
                    break;
                // Meter service record; skipped while a service is active. On that meter type a
                // record with the same service number only updates the amounts and marks
                // dispatchPending. Only a new number is counted, stored and sent.
                case 8:
                    if (isServiceActive()) {
                        bSend = false;
                        break;
                    }
                    dispatchEnabled = false;
                    if (eventSink != null) {
                        if (BluetoothLink.isTx36n() && eventSink.taximeterData.serviceNumber == getLastServiceIndex()) {
                            // Same service number on an individual meter: only the fare may have changed
                            if (getPendingRequestCode() != eventSink.taximeterData.race || getManualDispatchNumber() != eventSink.taximeterData.supplements) {
                                setPendingRequestCode(eventSink.taximeterData.race);
                                setManualDispatchNumber(eventSink.taximeterData.supplements);
                                setDispatchPending(true);
                                code = 0;
                            } else {
                                bSend = false;
                                break;
                            }
                        } else {
                            // A new service
                            incrementCounter();
                            setLastServiceIndex(eventSink.taximeterData.serviceNumber);
                            setTaximeterServiceCount(eventSink.taximeterData.serviceNumber);
                            setPendingRequestCode(eventSink.taximeterData.race);
                            setManualDispatchNumber(eventSink.taximeterData.supplements);
                            setDispatchPending(false);
                            code = 1;
                        }

                        // The meter's values replace every amount field, including the start and
                        // end codes.
                        meterAmount = eventSink.taximeterData.race;
                        meterExtraAmount = eventSink.taximeterData.supplements;
                        dispatchAmountShown = meterAmount + meterExtraAmount;
                        supl1 = eventSink.taximeterData.partialD;
                        supl2 = eventSink.taximeterData.partialE;
                        flags = eventSink.taximeterData.partialF;
                        centralCode = eventSink.taximeterData.partialG;
                        serviceCode = eventSink.taximeterData.partialH;
                        retryAttempts = eventSink.taximeterData.counterI;
                        serviceKind = eventSink.taximeterData.decimals;
                        horaInicio = eventSink.taximeterData.startCode;
                        horaInicioCopia = eventSink.taximeterData.endCode;
                        distanceTenths = eventSink.taximeterData.counterLong;
                    } else {
                        // Cero todos los campos
                        incrementCounter();
                        setTaximeterServiceCount(0);

                        code = 1;

                        meterAmount = 0;
                        meterExtraAmount = 0;
                        dispatchAmountShown = 0;
                        supl1 = 0;
                        supl2 = 0;
                        flags = 0;
                        centralCode = 0;
                        serviceCode = 0;
                        retryAttempts = 0;
                        serviceKind = 2;
                        horaInicio = "";
                        horaInicioCopia = "";
                        distanceTenths = 0;
                    }
                    DebugLog.debug(LOG_TAG, "numServ=" + nextTaximeterNumber(0));
                    // User values are set equal to the meter's, so updateAmounts sees no user
                    // change until the meter moves.
                    userAmount = meterAmount;
                    userExtraAmount = meterExtraAmount;
                    dispatchCounter = 0;
                    ticketCounter = 0;
                    dispatchedMinimum = 0;
                    airportMinFare = 0;

                    // Carrera Aeropuerto:
                    minAirportValue = 0;
                    actualImporte = 0;

                    if (LocationTracker.isInAirport()) {
                        minAirportValue = TDActivity.getAirportMinFare();
                        actualImporte = meterAmount;
                        if (TDActivity.isAirportMinWithExtras()) {
                            actualImporte += meterExtraAmount;
                        }
                    }

                    if (flagWaitingOpen && centralAmount > 0) { // Central sent amount in dispatch
                        dispatchAmountShown = centralAmount;
                        meterExtraAmount = 0;
                    } else if (minAirportValue > 0 && actualImporte < minAirportValue) {
                        // El importe es menor que el minimo. Mostramos en minimo.
                        airportMinFare = minAirportValue;
                        if (TDActivity.isAirportMinWithExtras()) {
                            // Pone a cero los suplementos
                            flags = 0;
                            centralCode = 0;
                            serviceCode = 0;
                            supl1 = 0;
                            supl2 = 0;
                            meterExtraAmount = 0;
                        }
                        dispatchAmountShown = minAirportValue + meterExtraAmount;
                    } else if (flagWaitingOpen) {
                        String strHayCarreraMinDespacho = cifrador.getCampo2(5, 249);
                        int nHayCorsaMinDesp = 0;
                        if (strHayCarreraMinDespacho.length() > 0) {
                            try {
                                nHayCorsaMinDesp = Integer.parseInt(strHayCarreraMinDespacho);
                            } catch (NumberFormatException e) {
                                DebugLog.error(LOG_TAG, "ERROR formato importe nHayCorsaMinDesp");
                            }
                        }
                        if (nHayCorsaMinDesp > 0) {
                            String strCarreraMinDespacho = cifrador.getCampo2(5, 250);
                            int nCorsaMinimaDespacho = 0;
                            if (strCarreraMinDespacho.length() > 0) {
                                try {
                                    nCorsaMinimaDespacho = Integer.parseInt(strCarreraMinDespacho);
                                } catch (NumberFormatException e) {
                                    DebugLog.error(LOG_TAG, "ERROR formato importe nCorsaMinimaDespacho");
                                }
                            }
                            DebugLog.debug(LOG_TAG, "SI HAY CARRERA MINIMA DESPACHO = " + nCorsaMinimaDespacho);
                            if (nCorsaMinimaDespacho > meterAmount) {
                                dispatchedMinimum = nCorsaMinimaDespacho;
                                dispatchAmountShown = dispatchedMinimum + meterExtraAmount;
                            }
                        } else {
                            DebugLog.debug(LOG_TAG, "NO HAY CARRERA MINIMA DESPACHO");
                        }
                    }

                    abBundle.putInt("MODIFICAR", 0); // 0 INICIO, 1 MODIFICA
                    abBundle.putInt("TIPSERV", (flagWaitingOpen && currentDispatch.isDispatchService()) ? 1 : 0);
                    abBundle.putInt("NSERV", nextTaximeterNumber(10000));
                    abBundle.putInt("CARRERA", meterAmount);
                    abBundle.putInt("SUPL", meterExtraAmount);
                    abBundle.putInt("SUPL1", supl1);
                    abBundle.putInt("SUPL2", supl2);
                    abBundle.putInt("SUPL3", flags);
                    abBundle.putInt("SUPL4", centralCode);
                    abBundle.putInt("SUPLA", serviceCode);
                    abBundle.putInt("DIST", retryAttempts);
                    abBundle.putString("INI", horaInicio);
                    abBundle.putString("FIN", horaInicioCopia);
                    abBundle.putInt("IMPORTE_CENTRAL", centralAmount);
                    abBundle.putInt("CARRERA_MINIMA_DESPACHO", dispatchedMinimum);
                    abBundle.putInt("CARRERA_MINIMA_AEROPUERTO", airportMinFare);
                    // only a new service is reported
                    bSend = code != 0;
                    break;
                case 9:
                    if (isServiceActive()) {
                        bSend = false;
                        break;
                    }
                    // Without a link, 0 is sent for both amounts.
                    abBundle.putInt("CARRERA", eventSink != null ? eventSink.taximeterData.counterK : 0);
                    abBundle.putInt("SUPL", eventSink != null ? eventSink.taximeterData.supplements : 0);
                    abBundle.putString("ST", data);
                    break;
                case 11:
                    if (isServiceActive()) {
                        bSend = false;
                        break;
                    }
                    abBundle.putString("ST", data);
                    break;
                case 15:
                    abBundle.putString("DISPATCH", data);
                    break;

                case 56:
                    // light state, then length-prefixed volume and intensity, then courtesy config
                    boolean isOnParade = data.charAt(0) == '1';
                    abBundle.putBoolean("LIGHT_ON", isOnParade);
                    // For example "12352801": light on, volume "35" (length 2), intensity "80"
                    // (length 2), and courtesy from the last character, 1.
                    int lengthFirstNumber = ConversionUtils.parseIntSafe(String.valueOf(data.charAt(1)));
                    int posSkyglassVolume = 2;
                    abBundle.putInt("SKYGLASS_VOLUME", ConversionUtils.parseIntSafe(data.substring(posSkyglassVolume, lengthFirstNumber + posSkyglassVolume)));
                    int posIntensidadSky = posSkyglassVolume + lengthFirstNumber + 1;
                    int lengthSecondNumber = ConversionUtils.parseIntSafe(String.valueOf(data.charAt(posIntensidadSky - 1)));
                    abBundle.putInt("SKYGLASS_INTENSITY", ConversionUtils.parseIntSafe(data.substring(posIntensidadSky, posIntensidadSky + lengthSecondNumber)));
                    abBundle.putInt("CONFIG_COURTESY", ConversionUtils.parseIntSafe(String.valueOf(data.charAt(data.length() - 1))));

                    break;
                case 58:
                    // Text before the first comma: "12,3" gives 12.
                    String tiempoSubastaConAbonado;
                    if (data.contains(",")) {
                        tiempoSubastaConAbonado = data.substring(0, data.indexOf(","));
                    } else {
                        tiempoSubastaConAbonado = data;
                    }
                    abBundle.putInt("LEFT_TIME_IN_MINUTES", ConversionUtils.parseIntSafe(tiempoSubastaConAbonado));
                    break;
                case 13:
                    abBundle.putString("LIBRESUFFIX", data.length() > 0 ? data : "");
                    break;
                default:
                    break;
            }
            if (bSend) {
                msg.setData(abBundle);
                try {
                    if (activityMessenger != null) {
                        activityMessenger.send(msg);
                    }
                } catch (RemoteException re) {
                    DebugLog.error(LOG_TAG, "ERROR in sendFrameToActivity()" + what);
                }
            }
        }
    }

    /**
     * Matches the ack against each stored id and clears the match. Depending on the frame it
     * reports an event, shows a toast, sends message 20 or 52, restarts the auction countdown, or
     * runs receivedDispatchCanceled for C15. Unknown ids go to the tracker.
     */
    public void onAckReceived(long ackId) {
        if (ackId != 0) {
            if (ackId == ackIdA) {
                ackIdA = 0L;
                computeChecksum(CHAR_EIGHT, null);
                showToast6(getString(ifac.td.taxi.R.string.strDatosTransmitidos), Toast.LENGTH_SHORT);
            } else if (ackId == ackIdB) {
                ackIdB = 0L;
                computeChecksum(';', null);
                showToast6(getString(ifac.td.taxi.R.string.strDatosTransmitidos), Toast.LENGTH_SHORT);
            } else if (ackId == ackIdC) {
                ackIdC = 0L;
                computeChecksum('=', null);
                sendFrameToActivity3(20, " ");
            } else if (ackId == ackIdPayment) {
                ackIdPayment = 0L;
                showToast6(getString(ifac.td.taxi.R.string.strDatosTransmitidos), Toast.LENGTH_SHORT);
                sendFrameToActivity3(52, " ");
            } else if (ackId == ackIdPosition) {
                ackIdPosition = 0L;
                computeChecksum('6', null);
            } else if (ackId == ackIdHeartbeat) {
                ackIdHeartbeat = 0L;
                computeChecksum('9', null);
            } else if (ackId == ackIdTelemetry) {
                ackIdTelemetry = 0L;
                computeChecksum(CHAR_SEVEN, null);
            } else if (ackId == ackIdRoute) {
                ackIdRoute = 0L;
            } else if (ackId == ackIdFare) {
                ackIdFare = 0L;
            } else if (ackId == ackIdAuction) {
                // An acknowledged auction request waits getSecondsToNextAuction ticks, and
                // processTimers asks again when that time runs out.
                auctionCountdown = TDActivity.getSecondsToNextAuction();
                refreshTDActivity();
                DebugLog.debug(LOG_TAG, "ACK Peticion subasta -> mSegundosParaSiguienteSubasta=" + auctionCountdown);
                ackIdAuction = 0;
                showToast6(getString(ifac.td.taxi.R.string.strDatosTransmitidos), Toast.LENGTH_SHORT);
            } else if (ackId == ackIdNotice) {
                ackIdNotice = 0L;
                showToast6(getString(ifac.td.taxi.R.string.strDatosTransmitidos), Toast.LENGTH_SHORT);
            } else if (ackId == abonadoCallId) {
                abonadoCallId = 0L;
                DebugLog.debug(LOG_TAG, "ACK ABONADO CALLE");
            } else if (ackId == c15Sent) {
                // the centre took the returned dispatch back
                c15Sent = 0L;
                receivedDispatchCanceled();
            } else if (ackId == askBravoCfgAckId) {
                askBravoCfgAckId = 0L;
                DebugLog.debug(LOG_TAG, "ACK AskForBravoCfg");
            } else {
                ackHandler.onSendAck(ackId);  // any other ack
            }
        }
    }

    /**
     * Sends a "95" request with origin and destination
     *
     * @param from
     * @param dest
     */
    public void sendPair95(int from, int dest) {
        if (from > 0 && dest > 0) {
            String data = BravoService.buildRequest("95", from, dest);
            ackIdRoute = BravoService.computeCrc(data.getBytes(), true);
        }
    }

    /**
     * Sends an alert to the activity
     *
     * @param data
     */
    public void sendAlertToActivity(String data) {
        sendFrameToActivity3(27, data);
    }

    /**
     * Sends a "96" request with the two values
     *
     * @param from
     * @param dest
     */
    public void sendPair96(int from, int dest) {
        if (from > 0 && dest > 0) {
            String message = BravoService.buildRequest("96", from, dest);
            ackIdFare = BravoService.computeCrc(message.getBytes(), true);
        }
    }

    /**
     * Sets the active flag and refreshes the activity when it changes
     *
     * @param active
     */
    public void setActive(boolean active) {
        if (active != activeFlag2) {
            activeFlag2 = active;
            refreshTDActivity();
        }
    }

    public static final int CODE_26 = 26;
    public static final int CODE_36 = 36;
    public static final int CODE_39 = 39;
    public static final int CODE_46 = 46;
    public static final int CODE_48 = 48;
    public static final int CODE_24 = 24;
    public static final int CODE_THIRTEEN = 13;
    public static final int CODE_SIXTEEN = 16;
    /**
     * Time and formatted total set by writeCampos. It is put before the ticket text in the invoice
     * notes and the fiscal receipt update.
     */
    public static String dispatchText = "";
    /**
     * Indica que se ha transferido una llamada que hay que terminar
     */
    private static boolean btSent = false;
    public static int extraCount = 0;
    /**
     * Zone pairs waiting to go out as "95" and "96" requests, sent by processTimers one per tick.
     */
    private static boolean pendingPair95 = false;
    private static int pair95First = 1;
    private static int pair95Second = 1;
    private static boolean pendingPair96 = false;
    private static int pair96First = 1;
    private static int pair96Second = 1;
    /**
     * Ticks between repeated C15 sends in state 3; it is set to 15 after each send.
     */
    public static int autoRequestCountdown = 0;
    private static String internetType = "";
    private static int tickCounter = 0;
    /**
     * Consecutive online checks; updateInternetStatus marks the link good at 3.
     */
    private static int internetOkCount = 0;
    private static String pendingMessage = "";
    /**
     * runPeriodicTasks sends pendingMessage as M56 with code "1" or "0" and clears the flag; the
     * "1" flag is checked first.
     */
    private static boolean sendOnPending = false;
    private static boolean sendOffPending = false;

    /**
     * Rellena los campos del ticket con los datos del servicio actual
     *
     * @param printTicket si se debe generar el texto del ticket
     * @return el importe total
     */
    public int writeCampos(boolean printTicket) {
        int totalClose = dispatchAmountShown;
        // Reopens the field store and the ticket manager when needed, so this can run before
        // onStartCommand has set them.
        if (cifrador == null) {
            DebugLog.debug(LOG_TAG, "Trying To Reload _campos...");
            cifrador = CamposDatabase.getInstance(this);
        }
        loadTickets();
        if ((dataStore != null) && (cifrador != null))

        {
            // Ticket flags from the configuration fields that sendConfigFields stored.
            dataStore.getFlag(38,
                    TicketManager.parseTicketFlag(cifrador.getCampo2(5, 87))
            );
            dataStore.getFlag(20,
                    TicketManager.parseTicketFlag(cifrador.getCampo2(5, 89))
            );
            dataStore.getFlag(21,
                    TicketManager.parseTicketFlag(cifrador.getCampo2(5, 90))
            );
            dataStore.getFlag(22,
                    TicketManager.parseTicketFlag(cifrador.getCampo2(5, 91))
            );
            dataStore.getFlag(24,
                    TicketManager.parseTicketFlag(cifrador.getCampo2(5, 88))
            );
            // With subscriber authorisation, the counts and error text replace the card lines that
            // applyTrip wrote.
            if (keepAlive) {
                cifrador.setCampo2(7, 32,
                        String.format(Locale.US, "%d", amountCount));
                cifrador.setCampo2(7, 33,
                        String.format(Locale.US, "%d", pendingCount));

                dataStore.getFlag(40, 1);
                dataStore.getFlag(42, 0);
                cifrador.setCampo2(28, 4, lastError);
                dataStore.setFlagBits(59, TicketManager.parseTicketFlag(lastError) == 0
                        ? 2
                        : 4);
            }
            cifrador.setCampo2(7, 10, lastCommand);
            if (lastCommand.length() > 0) {
                dataStore.getFlag(43, 1);
            } else {
                dataStore.getFlag(43, 0);
            }
            // Datos fiscales
            String Fiscal = "";
            // The NIF and the short hash are written only when no ticket is printed now and the
            // printer is fiscal. Field 71 is "1" when there is no NIF.
            String FiscalHash = "";
            if ((printTicket == false) && (TDActivity.printer.getFiscalService())) {
                Fiscal = FiscalState.getNif();
                FiscalHash = FiscalState.getHashReduced();
            }
            cifrador.setCampo2(6, 69, Fiscal);
            cifrador.setCampo2(6, 71, Fiscal.length() > 0
                    ? "0"
                    : "1");
            cifrador.setCampo2(6, 70, FiscalHash);
            cifrador.setCampo2(6, 72, FiscalState.getSequenceStr());
            // Receipt number wrapped at 10000.
            cifrador.setCampo2(6, 1, String.format(Locale.US,
                    "%d", nextReceiptNumber(10000)));
            cifrador.setCampo2(6, 2, horaInicio);
            cifrador.setCampo2(6, 3, horaInicioCopia);
            cifrador.setCampo2(6, 5, String.format(Locale.US, "%d", retryAttempts));
            cifrador.setCampo2(5, 12, String.format(Locale.US, "%d", distanceTenths));
            // Direcciones de recogida y destino
            String SPickup = "";
            String stDest = "";
            // Addresses come from the pin pad screen. For dispatch trips they are replaced by the
            // pickup and the last non-empty destination, searched from index 5 down. Each is
            // wrapped to 24 columns and spread over seven ticket lines.
            if (TDActivity.getPinpadPresent()) {
                SPickup = wrapText(TDActivity.getPickupAddress(), 24);
                stDest = wrapText(TDActivity.getDropAddress(), 24);
            }
            // Con un despacho en curso se usan sus direcciones
            if ((flagWaitingOpen) && (currentDispatch != null)) {
                SPickup = wrapText(currentDispatch.getPickupAddress(), 24);
                String lastWithval = null;
                // Última dirección de destino con valor
                for (int i = 5; i >= 0; i--) {
                    String currentItem = currentDispatch.getDestination(i);
                    if ((currentItem != null) && (currentItem.length() > 0)) {
                        lastWithval = currentItem;
                        break;
                    }
                }
                if ((lastWithval != null) && (lastWithval.length() > 0)) {
                    stDest = wrapText(lastWithval, 24);
                }
            }
            SPickup = fillTicketLine(SPickup, 6, 0);
            SPickup = fillTicketLine(SPickup, 7, 45);
            SPickup = fillTicketLine(SPickup, 8, 46);
            SPickup = fillTicketLine(SPickup, 9, 47);
            SPickup = fillTicketLine(SPickup, 10, 48);
            SPickup = fillTicketLine(SPickup, 11, 49);
            SPickup = fillTicketLine(SPickup, 12, 50);
            // Two spaces are added to any destination longer than one character.
            if (stDest.length() > 1) {
                stDest = stDest + "  ";
            }
            stDest = fillTicketLine(stDest, 16, 0);
            stDest = fillTicketLine(stDest, 17, 51);
            stDest = fillTicketLine(stDest, 18, 52);
            stDest = fillTicketLine(stDest, 19, 53);
            stDest = fillTicketLine(stDest, 20, 54);
            stDest = fillTicketLine(stDest, 21, 55);
            stDest = fillTicketLine(stDest, 22, 56);
            // Four closing rules, and the first that fits wins: airport minimum, dispatch minimum,
            // centre amount, meter. Meter 1500, extras 300 and no counts give 1800 by the last
            // rule.
            if (airportMinFare > 0)
            // Existe un mínimo
            {
                // In fast mode the supplements are zeroed first, so the total is the minimum plus
                // the counts.
                if (TDActivity.getFastMode())
                {
                    supl1 = 0;
                    supl2 = 0;
                    flags = 0;
                    centralCode = 0;
                    serviceCode = 0;
                    meterExtraAmount = 0;
                }
                totalClose = airportMinFare + meterExtraAmount + extraCount + dispatchCounter;
                cifrador.setCampo2(6, 8, String.format(Locale.US,
                        "%d", airportMinFare));
                cifrador.setCampo2(6, 54, "0");
                cifrador.setCampo2(6, 52, "0");
                cifrador.setCampo2(6, 53, "1");
                dataStore.getFlag(219, 0);
                dataStore.getFlag(220, 0);
                dataStore.getFlag(229, 1);
                dataStore.getFlag(86, 0);
                dataStore.getFlag(4,
                        (meterExtraAmount + dispatchCounter + extraCount) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(6, 1);
                dataStore.getFlag(15,
                        supl1 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(16,
                        supl2 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(17,
                        flags > 0
                                ? 1
                                : 0);
                dataStore.getFlag(18,
                        centralCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(19,
                        serviceCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(60,
                        extraCount > 0
                                ? 1
                                : 0);
                dataStore.getFlag(5,
                        dispatchCounter > 0
                                ? 1
                                : 0);
                dataStore.getFlag(26, 0);
            } else if ((flagWaitingOpen) && (dispatchedMinimum > 0))
            // Viene de un despacho y tiene mínimo configurado
            {
                // For example, dispatch minimum 800 and extras 200 with no counts give 1000.
                totalClose =
                        dispatchedMinimum + meterExtraAmount + dispatchCounter + extraCount;
                cifrador.setCampo2(6, 8, String.format(Locale.US,
                        "%d", dispatchedMinimum));
                cifrador.setCampo2(6, 54, "0");
                cifrador.setCampo2(6, 52, "1");
                cifrador.setCampo2(6, 53, "0");
                dataStore.getFlag(219, 0);
                dataStore.getFlag(220, 1);
                dataStore.getFlag(229, 0);
                dataStore.getFlag(86, 0);
                dataStore.getFlag(4,
                        (meterExtraAmount + dispatchCounter + extraCount) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(6,
                        (meterExtraAmount + dispatchCounter + extraCount) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(15,
                        supl1 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(16,
                        supl2 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(17,
                        flags > 0
                                ? 1
                                : 0);
                dataStore.getFlag(18,
                        centralCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(19,
                        serviceCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(60,
                        extraCount > 0
                                ? 1
                                : 0);
                dataStore.getFlag(5,
                        dispatchCounter > 0
                                ? 1
                                : 0);
                dataStore.getFlag(26,
                        distanceTenths > 0L
                                ? 1
                                : 0);
            } else if ((flagWaitingOpen) && (centralAmount > 0))
            // Viene de un despacho con importe de la central
            {
                // The centre's amount replaces meter and extras: 2500 with no counts gives 2500.
                totalClose = centralAmount + extraCount + dispatchCounter;
                cifrador.setCampo2(6, 8, String.format(Locale.US,
                        "%d", centralAmount));
                cifrador.setCampo2(6, 54, "1");
                cifrador.setCampo2(6, 52, "0");
                cifrador.setCampo2(6, 53, "0");
                dataStore.getFlag(219, 1);
                dataStore.getFlag(220, 0);
                dataStore.getFlag(229, 0);
                dataStore.getFlag(86, 1);
                dataStore.getFlag(4,
                        (extraCount + dispatchCounter) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(6, 1);
                dataStore.getFlag(15, 0);
                dataStore.getFlag(16, 0);
                dataStore.getFlag(17, 0);
                dataStore.getFlag(18, 0);
                dataStore.getFlag(19, 0);
                dataStore.getFlag(60,
                        extraCount > 0
                                ? 1
                                : 0);
                dataStore.getFlag(5,
                        dispatchCounter > 0
                                ? 1
                                : 0);
                dataStore.getFlag(26, 0);
            } else {
                totalClose =
                        meterAmount + meterExtraAmount + dispatchCounter + extraCount;
                cifrador.setCampo2(6, 8, String.format(Locale.US,
                        "%d",
                        meterAmount));
                cifrador.setCampo2(6, 54, "1");
                cifrador.setCampo2(6, 52, "0");
                cifrador.setCampo2(6, 53, "0");
                dataStore.getFlag(219, 1);
                dataStore.getFlag(220, 0);
                dataStore.getFlag(229, 0);
                dataStore.getFlag(86, 0);
                dataStore.getFlag(4,
                        (meterExtraAmount + dispatchCounter + extraCount) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(6,
                        (meterExtraAmount + dispatchCounter + extraCount) > 0
                                ? 1
                                : 0);
                dataStore.getFlag(15,
                        supl1 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(16,
                        supl2 > 0
                                ? 1
                                : 0);
                dataStore.getFlag(17,
                        flags > 0
                                ? 1
                                : 0);
                dataStore.getFlag(18,
                        centralCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(19,
                        serviceCode > 0
                                ? 1
                                : 0);
                dataStore.getFlag(60,
                        extraCount > 0
                                ? 1
                                : 0);
                dataStore.getFlag(5,
                        dispatchCounter > 0
                                ? 1
                                : 0);
                dataStore.getFlag(26,
                        distanceTenths > 0L
                                ? 1
                                : 0);
            }
            // The supplement fields are written after the rule chosen above, so fast mode's zeros
            // appear here too.
            cifrador.setCampo2(6, 10,
                    String.format(Locale.US, "%d", supl1));
            cifrador.setCampo2(6, 11,
                    String.format(Locale.US, "%d", supl2));
            cifrador.setCampo2(6, 12,
                    String.format(Locale.US, "%d", flags));
            cifrador.setCampo2(6, 13,
                    String.format(Locale.US, "%d", centralCode));
            cifrador.setCampo2(6, 14,
                    String.format(Locale.US, "%d", serviceCode));
            cifrador.setCampo2(6, 15,
                    String.format(Locale.US, "%d", extraCount));
            cifrador.setCampo2(6, 9,
                    String.format(Locale.US, "%d", dispatchCounter));
            cifrador.setCampo2(6, 4,
                    String.format(Locale.US, "%d", totalClose));
            cifrador.setCampo2(6, 17,
                    String.format(Locale.US, "%d", totalClose));
            // After a manual service, flag 86 is forced on and 26 off, whichever rule applied.
            if (dispatchEnabled)
            {
                dataStore.getFlag(86, 1);
                dataStore.getFlag(26, 0);
            }

            String ticketA = "";
            // Sections 0, 1, 2, 4, 5 and 6 are built when printing or when a fiscal hash exists;
            // otherwise pendingDestination becomes empty.
            if ((printTicket == true) || (FiscalHash.length() > 0)) {
                if ((keepAlive) && (callLocation != null) && (callLocation.length() > 1)) {
                    cifrador.setCampo2(28, 0, callLocation);
                }
                ticketA = ticketA + dataStore.buildTicketText(0);
                ticketA = ticketA + dataStore.buildTicketText(1);
                ticketA = ticketA + dataStore.buildTicketText(2);
                ticketA = ticketA + dataStore.buildTicketText(4);
                ticketA = ticketA + dataStore.buildTicketText(5);
                ticketA = ticketA + dataStore.buildTicketText(6);
            }
            pendingDestination = ticketA;
            if (FiscalHash.length() > 0) {
                updateReciboPortugal(dispatchText + "||$$" + pendingDestination);
            }
            // The currency format follows the default locale; 1250 hundredths is formatted from
            // 12.5.
            NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
            String formatedAddress = moneyFormat.format(dispatchAmountShown / 100.0);
            dispatchText = ConversionUtils.getCurrentTime() + "    " + formatedAddress;
            sendStringToActivity2(26, "", "");
        } else {
            DebugLog.error(LOG_TAG, "Tickets or campos null...");
        }
        return totalClose;
    }

    /**
     * Envía el estado actual a la Activity
     */
    public void publishPublicState() {
        // Message 1 carries the state under "STATE".
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("STATE", currentState);
        msg.setData(bundle);
        try
        {
            if (activityMessenger != null)
            {
                activityMessenger.send(msg);
                // ticketReady records a failed send, and processTimers retries on odd ticks until
                // one succeeds.
                ticketReady = false;
            } else {
                ticketReady = true;
                DebugLog.error(LOG_TAG, "publishPublicState() " + "mMessenger==null");
            }
        } catch (RemoteException e1) {
            ticketReady = true;
            DebugLog.error(LOG_TAG, "ERROR in publishPublicState " + e1.getMessage());
            TDActivity.gpsMode++;
        }
    }

    /**
     * Reenvía las teclas 8 y 9 al LocationTracker
     */
    public void forwardDispatchKey(int boton) {
        // Other keys are ignored.
        if (boton == 8 || boton == 9) {
            ackHandler.setTrackingCommand(boton);
        }
    }

    /**
     * Driver's copy of a subscriber trip. It sets the flags, ticket number, end time and
     * subscriber id, builds sections 11 and 15, and prints them as a non-final part.
     */
    public void printTicketAbonadoTaxista(int numeroTicketAbonado) {
        DebugLog.debug(LOG_TAG, "printTicketAbonadoTaxista() " + numeroTicketAbonado);
        loadTickets();
        dataStore.getFlag(221, 1);
        dataStore.getFlag(41, 0);
        dataStore.getFlag(36, 0);
        cifrador.setCampo2(7, 78, String.format(Locale.US,
                "%d", numeroTicketAbonado));
        cifrador.setCampo2(7, 13, horaInicioCopia);
        cifrador.setCampo2(7, 10, lastCommand);
        if (lastCommand.length() > 0) {
            dataStore.getFlag(36, 1);
        } else {
            dataStore.getFlag(36, 0);
        }
        String ticketA = this.dataStore.buildTicketText(11);
        if ((keepAlive) && (callLocation != null) && (callLocation.length() > 1)) {
            cifrador.setCampo2(28, 0, callLocation);
        }
        ticketA = ticketA + this.dataStore.buildTicketText(15);
        DebugLog.debug(LOG_TAG, ConversionUtils.bytesToHex(ticketA.getBytes()));
        this.sendText(ticketA, false);
    }

    /**
     * Hace sonar un tono durante 300 ms
     */
    public void playTone(final int tone)
    {
        // A new thread posts the tone onto the static handler. There the generator is created,
        // held 300 ms, stopped and released, and exceptions are only logged.
        Thread SendTone = new Thread(new Runnable() {

            @Override
            public void run() {
                BravoService.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        DebugLog.debug(LOG_TAG, "startTone()");
                        try {
                            ToneGenerator toneGenerator =
                                    new ToneGenerator(AudioManager.STREAM_RING, 100);
                            toneGenerator.startTone(tone);
                            SystemClock.sleep(300);
                            toneGenerator.stopTone();
                            toneGenerator.release();
                        } catch (Exception error) {
                            DebugLog.error(LOG_TAG, "Excepcio en ToneGenerator " + error.getMessage());
                        }

                    }

                });
            }

        });

        SendTone.start();
    }

    /**
     * Tareas periódicas del servicio
     */
    public void runPeriodicTasks() {
        // Work of one tick, in order: speech, ringing, the Bluetooth link, the tracker, timers,
        // the transmission link, the pin pad, the beat message, configuration, login text, alarm
        // and queued M56 messages.
        boolean allowReconnect = true;
        updateTts();
        boolean voiceidle = !IfacTTS.isSpeaking();
        // lastRefundValue drives a ring cycle. 1 starts ringing once speech ends if screenState is
        // 7, and 2 keeps ringing while it stays 7 and stops when it leaves.
        if (voiceidle && lastRefundValue == 1) {
            if (TDActivity.screenState == 7) {
                playRingtone();
                lastRefundValue = 2;
            } else {
                lastRefundValue = 0;
            }
        } else if (lastRefundValue == 2) {
            if (TDActivity.screenState != 7) {
                stopRingtone();
                lastRefundValue = 0;
            } else {
                playRingtone();
            }
        }
        // sendTurnos' 30-tick guard.
        if (timeoutSeconds > 0)
        {
            timeoutSeconds--;
        }
        if (eventSink != null) {
            if (AndroidVersion.isNougatOrLater()) {
                // Con la pantalla encendida o el taxímetro ocupado no se permite reconectar
                BluetoothLink.setStopReconnect(!(DisplayUtils.isScreenOn(this) || isRequestState() ? false : allowReconnect));
            }
            // The link's tick runs after the reconnect rule is set.
            eventSink.onTick();
        }
        if (ackHandler != null) {
            ackHandler.onTimerTick();
        }
        processTimers();
        if (centralLink != null)
        {
            centralLink.tick();
        }
        pollLorlavan();
        sendTimer1Sec();
        // While connected with no request outstanding, needsBravoConfig runs and may queue M18;
        // when nothing is needed, the wait for configuration ends.
        if (isConnected()
                && (askBravoCfgAckId == 0)
                && (!needsBravoConfig())) {
            setReceivingState(false);
        }
        // A login result shows the stored driver text once, then both are cleared.
        boolean logged = isLoggedIn();
        if (logged)
        {
            String driverID = getDriverId();
            setDispatchAccepted(false);
            if ((driverID != null) && (driverID.length() > 0)) {
                setLastFrame("");
                showToast6(driverID, 0);
            }
        }
        // An alarm level above 0 clears the dispatch on every tick.
        boolean isAlarmeActiva = isAlarmPending();
        if (isAlarmeActiva) {
            clearDispatch();
            setManualMode(false);
        }
        // Only one M56 message goes out per tick.
        if (BravoService.sendOnPending) {
            sendMessage("1", BravoService.pendingMessage);
            BravoService.sendOnPending = false;
        } else if (BravoService.sendOffPending) {
            sendMessage("0", BravoService.pendingMessage);
            BravoService.sendOffPending = false;
        }
    }

    /**
     * Cambia el estado de disponibilidad y reenvía el evento pendiente al activarse
     */
    public void setReady(boolean ready) {
        // For example, with pendingCount2 at 2 and ready set true, the count is cleared first and
        // then changeState(2) runs, which may park a new request.
        if (isReady() != ready)
        {
            int code = getStateCode();
            setPendingCount2(0);
            readyFlag = ready;
            if ((ready) && (code > 0)) {
                changeState(code, "");
            }
        }
    }

    /**
     * @return 1 si la actualizacion se ha realizado correctamente, 0 si no
     */
    public int updateReciboPortugal(String mensaje) {
        // Stores the message against the zone code, receipt number and key value; SQLException is
        // caught and 0 returned.
        int resultado = 0;
        try {
            ServiceRepository.updateNames(getZoneCode(), receiptNumber, mensaje, TDActivity.getKeyValue());
            resultado = 1;
        } catch (SQLException exception) {
            DebugLog.error(LOG_TAG, "updateReciboPortugal() exception " + exception.getMessage());
        }
        return resultado;
    }

    /**
     * Actualiza el estado de la conexión a Internet; se da por buena tras 3 comprobaciones seguidas
     */
    void updateInternetStatus() {
        // For example, online for three ticks sets configUpdated on the third, and one offline
        // tick clears it and the count.
        boolean hayInternet = this.checkNetwork();
        if ((hayInternet) && (!configUpdated)) {
            internetOkCount++;
            if (internetOkCount >= 3)
            {
                configUpdated = true;
                DebugLog.debug(LOG_TAG, "Internet OK " + BravoService.tipoRed);
                internetType = BravoService.tipoRed;
            }
        } else if ((!hayInternet) && (configUpdated)) {
            internetOkCount = 0;
            configUpdated = false;
            DebugLog.debug(LOG_TAG, "Internet KO");
        } else if ((hayInternet) && (configUpdated) && (!internetType.equals(BravoService.tipoRed)))
        {
            DebugLog.debug(LOG_TAG, "Internet OK Change Type " + BravoService.tipoRed);
            internetType = BravoService.tipoRed;
        }
    }

    /**
     * ¿Están desactivados los datos?<BR>
     * Devuelve true si no hay red ni datos móviles conectados
     */
    public boolean isDataDisabled() {
        // The Wi-Fi enabled state is only logged.
        boolean booWifiDisabled = false;
        boolean booDataDisabled = false;
        boolean booDatosDesactivados = true;
        try {
            WifiManager myWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            booWifiDisabled = myWifiManager.isWifiEnabled();
        } catch (Exception error) {
            DebugLog.error(LOG_TAG, "Exception datosEstanDesactivados() wifi " + error.getMessage());
        }
        try {
            ConnectivityManager connec =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileData = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileData != null) && (mobileData.isConnected())) {
                booDataDisabled = true;
            }
        } catch (Exception error) {
            DebugLog.error(LOG_TAG, "Exception datosEstanDesactivados() mobileData " + error.getMessage());
        }
        // True when there is no working network and mobile data is not connected.
        if ((!checkNetwork()) && (!booDataDisabled)) {
            booDatosDesactivados = true;
            DebugLog.debug(LOG_TAG, "datosDesactivados=" + booDatosDesactivados + " wifiEnabled=" + booWifiDisabled + " mobileDataEnabled=" + booDataDisabled);
        } else {
            booDatosDesactivados = false;
            DebugLog.debug(LOG_TAG, "datosDesactivados=" + booDatosDesactivados + " wifiEnabled=" + booWifiDisabled + " mobileDataEnabled=" + booDataDisabled);
        }
        return booDatosDesactivados;
    }

    /**
     * Process the timers
     */
    void processTimers() {
        // The internet check runs first on every tick.
        updateInternetStatus();
        // Dispatch answer window. DispatchActivity found finished on three ticks in a row means
        // its answer was lost, so it is replayed through answerDispatch.
        if (nextDispatchTime > 0)
        // Despacho pendiente
        {
            nextDispatchTime--;
            if (timeoutCounter >= 0)
            {
                timeoutCounter--;
            }
            DebugLog.debug(LOG_TAG, "mPendingToDoCall: " + Integer.toString(timeoutCounter));
            DebugLog.debug(LOG_TAG, "mDespachoPendiente=" + nextDispatchTime);
            if ((DispatchActivity.isFinished()))
            {
                dispatchAttempts++;
            } else {
                dispatchAttempts = 0;
            }
            if (dispatchAttempts > 2)
            {
                DebugLog.error(LOG_TAG, "DESPACHO PERDIDO???");
                dispatchAttempts = 0;
                answerDispatch(DispatchActivity.getResultCode(),
                        DispatchActivity.getDispatchNumber(),
                        DispatchActivity.getPredispatch(),
                        DispatchActivity.getTime(),
                        DispatchActivity.getAutoAccept());
            } else {
                // At dispatchDelay seconds left the ringtone stops and the screen closes. At 0 the
                // offer is rejected as a timeout (reason 2), and the counter stays at 1 until that
                // reject clears it.
                if (nextDispatchTime == dispatchDelay) {
                    stopRingtone();
                    sendCancelToActivity(7);
                }
                if (nextDispatchTime == 0) {
                    sendCancelToActivity(7);
                    nextDispatchTime = 1;
                    if (pendingDispatch != null) {
                        setParameters2(8, 2, pendingDispatch.getCode(), 255);
                    }
                } else if (nextDispatchTime > dispatchDelay)
                // Esperando a que se acepte o se cierre el despacho
                {
                    // When timeoutCounter reaches 0, the phone call is placed once and the counter
                    // parked at -1.
                    if ((timeoutCounter == 0)) {
                        timeoutCounter = -1;
                        btSent = AppUtils.transferPhoneCall2(this, getPhoneCall());
                    }
                    playRingtone();
                }
            }
        } else if (predispatchPending > 0) {
            predispatchPending--;
            if (predispatchPending == 0)
            {
                sendCancelToActivity(7);
                predispatchPending = 1;
                if (preDespacho != null)
                {
                    setParameters2(27, 2, preDespacho.getField0(), 255);
                    if (preDespacho.getField4().equals("1")) {
                        LocationTracker.setPendingDesubicarOcupado();
                    }
                }
            } else {
                playRingtone();
            }
        } else if ((nextDispatchTime == 0) && (btSent))
        {
            // With no window open, a call that was put through is ended.
            btSent = false;
            AppUtils.endCall2(this);
        }
        // Wraps at 10000 so the odd/even test keeps working.
        tickCounter++;
        if (tickCounter >= 10000) {
            tickCounter = 0;
        }
        if (tickCounter % 2 != 0) {
            // Reintento de publicación del estado
            if (ticketReady)
            {
                publishPublicState();
            }
        }
        // Only one of reset, "95" and "96" runs per tick; the others wait for the next.
        if (resetRequested)
        {
            refreshTDActivity();
            resetRequested = false;
        } else if (pendingPair95) {
            sendPair95(pair95First, pair95Second);
            pendingPair95 = false;
        } else if (pendingPair96) {
            sendPair96(pair96First, pair96Second);
            pendingPair96 = false;
        }
        // When the countdown ends, any held auction text is dropped and a new auction is
        // requested.
        if (auctionCountdown > 0) {
            auctionCountdown--;
            if (auctionCountdown == 0)
            {
                if (pendingAuctionText.length() > 0) {
                    pendingAuctionText = "";
                }
                this.requestAuction();
                DebugLog.debug(LOG_TAG, "Timeout -> mSegundosParaSiguienteSubasta=" + auctionCountdown);
            }
        }
        // With the link in state 2, each tick unlocks payment and function 18 resends the zone or
        // location.
        if (isTurnoDos())
        {
            setDispatchLocked(false);
            setParameters2(CODE_EIGHTEEN, 0, "", 0);
        }
        // A changed countdown text sets TDActivity.connected.
        if (updateBluetoothCountdowns()) {
            TDActivity.connected = true;
        }
        // In state 3, once the return countdown has expired, C15 goes out and is repeated every 15
        // ticks while it stays expired.
        if (currentState == CODE_THREE)
        {
            if (isReturnDispatchTimeoutExpired()) {
                if (autoRequestCountdown == 0) {
                    this.setParameters2(CODE_FIVE, 0, "", 0);
                    autoRequestCountdown = 15;
                } else {
                    autoRequestCountdown--;
                }
                pendingSeconds = 1;
            }
        }
        // When the idle countdown ends, a new auction is requested.
        if (BravoService.idleCounter > 0)
        {
            idleCounter--;
            if (idleCounter == 0) {
                this.requestAuction();
            }
        }
        if (TDActivity.refreshPending && TDActivity.refreshCount > 0) {
            refreshTDActivity();
        }
        // In states 1, 2, 3 and 6 a moving counter raises pendingRefresh, and above 20 function 21
        // resets the link timer on each such tick.
        switch (currentState) {
            case 1:
            case 2:
            case 3:
            case 6:
                if (BluetoothLink.isCounterMoving())
                {
                    pendingRefresh++;
                    if (pendingRefresh > 20) {
                        this.setParameters2(21, 0, "", 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the activity messenger from the "MSG" extra when present, then publishes the state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(LOG_TAG, "onBind()");
        if (intent.getExtras() != null)
            activityMessenger = intent.getExtras().getParcelable("MSG");
        publishPublicState();
        return binder;
    }

    /**
     * Enters the foreground, subscribes to EventBus, sets instance and creates the map controller
     * and invoice presenter; the rest starts in onStartCommand.
     */
    @Override
    public void onCreate() {
        DebugLog.debug(LOG_TAG, "onCreate() ");

        setForegroundNotification(true);

        EventBus.getDefault().register(this);
        instance = this;
        dialog = new MapController();
        this.dataSender = InvoicePresenterFactory
                .createPresenter(this, this, TDActivity.getBravoRestUrl());

    }

    /**
     * Leaves the foreground, stops the loop, link, GPS and transmission, forgets the messenger and
     * last error, drops queued toasts and unsubscribes.
     */
    @Override
    public void onDestroy() {
        DebugLog.debug(LOG_TAG, "onDestroy() ");

        setForegroundNotification(false);

        stopEverything();
        connectedFlag = false;
        activityMessenger = null;
        clearLastError();

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    /**
     * Expects the "MSG" extra to be present.
     */
    @Override
    public void onRebind(Intent intent) {
        DebugLog.debug(LOG_TAG, "onRebind()");
        activityMessenger = intent.getExtras().getParcelable("MSG");
        publishPublicState();
    }

    /**
     * Captado el evento se envia la notificaicion  BluetoothLink
     *
     * @param event
     */
    @Subscribe
    public void onSkyglassEvent(final Codes event) {
        // Every Codes event, including those this class posts, goes to the link as a count and
        // level pair.
        if (eventSink != null) {
            eventSink.sendTx36Pair(event.getCount(), event.getLevel());
        }

    }

    /**
     * With an intent, the phone, password and messenger come from its extras; a null intent
     * reloads preferences. The first call creates the shared objects and starts the loop; later
     * calls only publish the state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(LOG_TAG, "onStartCommand() startId=" + startId
                + " flags=" + flags + " intent=" + intent);

        appContext = getApplicationContext();

        if (intent != null) {
            phoneNumber = intent.getExtras().getString("TELEFONO");
            password = intent.getExtras().getString("PASSWORD");
            activityMessenger = (Messenger) intent.getExtras().getParcelable(
                    "MSG");
        } else {
            loadPreferences();
        }

        // connectedFlag keeps a second start from creating a second loop.
        if (!connectedFlag) {
            DebugLog.debug(LOG_TAG, "Starting BravoService...");

            if (pendingDispatch == null)
                pendingDispatch = new AttributeConfig();

            if (currentDispatch == null)
                currentDispatch = new AttributeConfig();

            if (cifrador == null) {
                cifrador = CamposDatabase.getInstance(this);
            }

            loadTickets();
            sendConfigFields(MeterConfig.getData());

            if (ackHandler == null)
                ackHandler = new LocationTracker(this);

            if (centralLink == null)
                centralLink = new TransmissionManager(this);

            if (connector == null)
                connector = new FiscalState(this);

            // Slots are set up before the loop starts using them.
            centralLink.initSlots();

            refreshing = false;

            final Handler handler = new Handler();
            // The loop posts itself again after each run until stopKeepAlive sets refreshing.
            handler.postDelayed(new Runnable() {
                public void run() {
                    runPeriodicTasks();
                    if (refreshing == false)
                        handler.postDelayed(this, 1000);
                }
            }, 1000);

            connectedFlag = true;

        } else {
            DebugLog.debug(LOG_TAG, "BravoService already started..");
            publishPublicState();
        }

        super.onStartCommand(intent, flags, startId);

        // START_REDELIVER_INTENT has the system restart the service with its last intent.
        return START_REDELIVER_INTENT;
    }

    /* DISPATCH */

    /**
     * Metodo que genera el mensaje con los datos del despacho actual
     */
    public String buildDescription() {

        // Parses the dispatch amount text; a value that is not a number counts as 0 and is not
        // shown.
        int importeNumerico = 0;

        String description = currentDispatch.getHeader() + "\n";
        description += "-" + getString(R.string.strDespacho) + ": ";
        description += currentDispatch.getDispatchNumber();

        String abonadoNumber = currentDispatch.getAbonadoNumber();
        String userName = currentDispatch.getUserName();
        // The subscriber line appears only when both the number and the user name are present.
        if (abonadoNumber.length() > 0 && userName.length() > 0) {
            description += "\n-" + getString(R.string.strAbonado) + ": " + abonadoNumber + " " + getString(R.string.strUsuario) + ": " + userName;
        }

        description += "\n-" + getString(R.string.strNombre) + ": ";
        description += currentDispatch.getClientName();

        String authNumber = currentDispatch.getAuthorization();
        if (authNumber.length() > 0) {
            description += "\n-" + getString(R.string.strAutorizacion) + ": ";
            description += authNumber;
        }

        description += "\n-" + getString(R.string.strRecogida) + ":\n";
        description += currentDispatch.getPickUpAddress();

        String importe = currentDispatch.getAmountText();
        if (importe.length() > 0) {
            try {
                importeNumerico = Integer.parseInt(importe);
            } catch (NumberFormatException nfe) {
                importeNumerico = 0;
                DebugLog.error(LOG_TAG, "ERROR formato importe central");
            }
        }

        if (importeNumerico > 0) {
            String linea = "-" + getString(R.string.importe);
            int lenImporte = linea.length();
            // A label too long to leave 8 columns is cut to 16 characters, and the amount fills
            // the rest of 24.
            if (lenImporte + 8 > 24) {
                linea = linea.substring(0, 16);
                lenImporte = linea.length();
            }
            String strImporte = TicketManager.formatField(1, 24 - lenImporte, String.format(Locale.US, "%d", importeNumerico));

            description += "\n" + linea + strImporte;
        }

        String observaciones = currentDispatch.getObservations();
        if (observaciones.length() > 0) {
            description += "\n-" + getString(R.string.strObservaciones) + ":\n";
            description += observaciones;
        }

        // Destinations are listed in order up to the first empty one.
        for (int destinationIndex = 0; destinationIndex < 6; destinationIndex++) {
            String destino = currentDispatch.getDestination(destinationIndex);
            if (destino.length() > 0) {
                description += "\n-" + getString(R.string.strDestino) + ":\n";
                description += destino;
            } else
                break;
        }

        return description;
    }

    /* AUCTION */

    /**
     * Solicita una subasta para la zona actual, o reenvia la subasta pendiente
     */
    public void requestAuction() {

        // Runs only when no auction countdown is running; otherwise any held auction text is shown
        // again.
        int zone = 0;
        int index = 0;

        if (auctionCountdown == 0) {
            zone = LocationTracker.getTrackingState();
            index = LocationTracker.getTrackingMeters();

            // The pending zone is used when the tracker has none and the centre allows location.
            if (zone <= 0 || index <= 0) {
                if (isLocationAllowedByCentral()) {
                    zone = LocationTracker.getPendingZoneId();
                    index = LocationTracker.getPendingZoneIndex();
                }
            }

            if (zone > 0 && index > 0) {

                String text = buildRequest("99", zone, index);
                ackIdAuction = computeCrc(text.getBytes(), true);

                // A queued "99" request starts a 5-tick guard; without a zone the driver is told
                // auctions are not allowed.
                if (ackIdAuction > 0) {
                    if (pendingAuctionText.length() > 0) {
                        pendingAuctionText = "";
                    }
                    auctionCountdown = 5;
                    refreshTDActivity();
                    DebugLog.debug(LOG_TAG, "Peticion subasta -> mSegundosParaSiguienteSubasta=" + auctionCountdown);
                }
            } else {
                showToast6(getString(R.string.subastaNoPermitida), 0);
            }
        } else {
            if (pendingAuctionText.length() > 0)
                sendSubasta(pendingAuctionText);
        }
    }

    public void setPendingCount2(int pendingCount2) {
        this.pendingCount2 = pendingCount2;
    }

    /**
     * Message 14 asks the activity to redraw.
     */
    public void refreshTDActivity() {
        try {
            sendMessageToActivity(14, " ");
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG, "Not possible to refreshTDActivity e=" + e.getMessage());
        }
    }

    public void startCustomerCall() {
        DebugLog.debug(LOG_TAG, "startCustomerCall()");
        try {
            sendMessageToActivity(53, " ");
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG, "Not possible to WHAT_START_CUSTOMER_CALL e=" + e.getMessage());
        }
    }

    /**
     * Comprueba si se puede enviar la ubicacion; si no, deja el motivo en motivoUbicacion
     */
    public boolean canSendLocation() {
        // Reasons are checked in order, and the first one found is left in motivoUbicacion.
        boolean allowed = false;
        if (!isLocationAllowedByCentral()) {
            motivoUbicacion = "Central No permite Ubicar";
        } else if (!TDActivity.isLocationEnabled()) {
            motivoUbicacion = "Ubicacion desactivada";
        } else if (currentState != 2) {
            motivoUbicacion = "Taximetro no Libre";
        } else if (centralLink.isSlotActive(0)) {
            motivoUbicacion = "Pendiente de enviar TD_IMPORT_AB";
        } else if (centralLink.isSlotActive(1)) {
            motivoUbicacion = "Pendiente de enviar TD_IMPORT_SERVEI";
        } else if (centralLink.isSlotActive(2)) {
            motivoUbicacion = "Pendiente de enviar TD_LIB_OC";
        } else if (isBluetoothTimeoutExpired()) {
            motivoUbicacion = "Timeout sin BT";
        } else if (!LocationTracker.isFixValid() && !isBluetoothConnected()) {
            motivoUbicacion = "No BT o Tx off";
        } else {
            motivoUbicacion = "";
            allowed = true;
        }
        return allowed;
    }

    private static int bravoMode = 0;
    private static boolean sessionActive = false;
    private static String loginCode = "";
    private static boolean ticketReloadRequired = false;
    private static boolean returnDispatchSent = false;
    private static int dispatchType = 0;
    private static boolean ttsRequested = false;
    private static String ttsText = "";
    private static boolean ttsStopRequested = false;
    /**
     * Number the app dials when a dispatch stays unanswered for phoneCallTimer seconds.
     */
    private static String phoneCall = "";
    private static int phoneCallTimer = 0;
    private static String driverNumber = "";
    private static String driverPin = "";
    /**
     * Last accepted M92 frame, replayed into the tracker on the 1→2 move.
     */
    private static byte[] m92Data = new byte[0];

    public static int getBravoMode() {
        return bravoMode;
    }

    public static void setBravoMode(int mode) {
        bravoMode = mode;
    }

    public static boolean hasLoginSession() {
        return sessionActive;
    }

    public static void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public static String getLoginCode() {
        return loginCode;
    }

    public static void setLoginCode(String code) {
        loginCode = code;
    }

    /**
     * A login code other than the stored one asks for the configuration again.
     */
    private void handleLoginCodeChange() {
        setReceivingState(true);
    }

    public static boolean isConfigurationPending() {
        return receivingState;
    }

    public static String getExpectedVersion() {
        return configVersion;
    }

    public static boolean isLocationAllowedByCentral() {
        return locationAllowed;
    }

    public static boolean isTicketReloadRequired() {
        return ticketReloadRequired;
    }

    public static void setTicketReloadRequired(boolean required) {
        ticketReloadRequired = required;
    }

    public static boolean isDispatchReturnSent() {
        return returnDispatchSent;
    }

    public static void setReturnDispatch(boolean sent) {
        returnDispatchSent = sent;
    }

    public static void setDispatchType(int type) {
        dispatchType = type;
    }

    public static void setLastServiceIndex(int index) {
        lastServiceIndex = index;
    }

    public static void setServiceActive(boolean active) {
        serviceActive = active;
    }

    public static void setDispatchPending(boolean pending) {
        dispatchPending = pending;
    }

    public static void setBackPressedFlag(boolean pressed) {
        mBackPressed = pressed;
    }

    public void setReadyFlag(boolean ready) {
        readyFlag = ready;
    }

    public static void clearLastError() {
        lastError = "";
    }

    /**
     * Stops the one-second poll started in onStartCommand.
     */
    private void stopKeepAlive() {
        // Only stops the loop; the current tick finishes first.
        refreshing = true;
    }

    /**
     * A text request is spoken by updateTts on the next tick.
     */
    public static void setTtsRequest(boolean requested, String text) {
        ttsRequested = requested;
        ttsText = text;
    }

    public static boolean isTtsSpeakRequested() {
        return ttsRequested;
    }

    public static String getTtsText() {
        return ttsText;
    }

    public static void setTtsStopRequest(boolean requested) {
        ttsStopRequested = requested;
    }

    public static boolean isTtsStopRequested() {
        return ttsStopRequested;
    }

    /**
     * 2 announces by voice when TTS is on; otherwise 1, sound or vibration.
     */
    public static int getAlertMode() {
        // changeState, playRingtone, updateTts and the countdown warnings all choose between sound
        // and voice with this value.
        return TDActivity.isTtsEnabled() ? 2 : 1;
    }

    /**
     * Speaks text n of the general texts (txtgen).
     */
    private void speakMessage(int n) {
        loadTickets();
        // dataStore must be loaded first, so loadTickets runs before reading text n.
        speakTts(dataStore.getText(TicketManager.TABLE_TEXTS, n));
    }

    public static boolean isAlarmPending() {
        return alarmLevel > 0;
    }

    public static boolean isBluetoothConnected() {
        return BluetoothLink.isConnected2();
    }

    public static String getPhoneCall() {
        return phoneCall;
    }

    public static void setPhoneCall(String number) {
        phoneCall = number;
    }

    public static int getPhoneCallTimer() {
        return phoneCallTimer;
    }

    public static void setPhoneCallTimer(int seconds) {
        phoneCallTimer = seconds;
    }

    public static String getDriverNumber() {
        return driverNumber;
    }

    public static void setDriverNumber(String number) {
        driverNumber = number;
    }

    public static void setDriverPin(String pin) {
        driverPin = pin;
    }

    /**
     * True once a driver number has been entered.
     */
    public static boolean isDispatchCounterSet() {
        return driverNumber.length() > 0;
    }

    /**
     * The driver number, left-padded with zeros to width.
     */
    private static String getFormattedCode(int width) {
        // Width 2 turns "7" into "07"; longer numbers are kept whole.
        String code = driverNumber;
        while (code.length() < width) {
            code = "0" + code;
        }
        return code;
    }

    private static String getSerialSuffix() {
        return driverPin;
    }

    private static String getMobileId() {
        return MeterConfig.getAuxA();
    }

    private static String getPrinterCode() {
        return TDActivity.printer.getPrinterEnabled() ? "1" : "0";
    }

    public static byte[] getM92Data() {
        return m92Data;
    }

    public static void setM92Data(byte[] data) {
        m92Data = data;
    }

    /**
     * More than the three code bytes are required.
     */
    private static boolean isValidFrame(byte[] frame) {
        return frame.length > 3;
    }

    /**
     * The subscriber id.
     */
    private static String getDispatchDetail() {
        return lastCommand;
    }

    private static String getMessageTail() {
        return getZoneCode();
    }

    /**
     * Type letter of the current state and the position.
     */
    private static String buildFrameHeader() {
        // Fourteen zeros stand in for the position without a tracker.
        return getTypeLetter(-1) + (ackHandler != null ? ackHandler.encodePosition() : "00000000000000");
    }

    public static boolean isTicketPending() {
        return TDActivity.printer.getShowPendingServices();
    }

    public static boolean isPartialsEnabled() {
        return TDActivity.isCloseButtonEnabled();
    }

    private static void clearPendingServices() {
        mPendingCount = 0;
    }

    private static String getPendingFrame() {
        // Read by resendPendingFrame.
        return lastSentMessage;
    }

    private static void sendStringFrame(String frame, boolean useId) {
        computeCrc(frame.getBytes(), useId);
    }

    private static byte[] getLastReceivedFrame() {
        return lastPayload;
    }

    /**
     * The first 21 characters hold the coordinates, in the layout parseLocation reads.
     */
    public static IfacAddress parseAddress(String text) {
        // Coordinates are null when parseLocation refuses the text.
        IfacAddress address = new IfacAddress();
        address.setCoordinates(parseLocation(text));
        return address;
    }

    /**
     * "dd/MM/yy HH:mm:ss" is printed without the seconds.
     */
    private static String formatForTicket(String date) {
        return date.length() > 14 ? date.substring(0, 14) : date;
    }

    private void removeHandlerMessages(int what) {
        // Removes only messages of that code from the toast handler.
        messageHandler.removeMessages(what);
    }

    /**
     * Prints the driver's copy of a subscriber service.
     */
    private void applyPayment(int amount) {
        // The amount is only logged; the ticket uses the next receipt number wrapped at 10000.
        DebugLog.debug(LOG_TAG, "applyPayment() " + amount);
        printTicketAbonadoTaxista(nextReceiptNumber(10000));
    }

    /**
     * Screen title (message 12).
     */
    private void setDisplayText(String text) {
        // Message 12 with the text under "TITLE".
        sendStringToActivity2(12, "TITLE", text);
    }

    private void clearDisplay() {
        setDisplayText(" ");
    }

    /**
     * Line 1 is the primary notice (message 22), any other the secondary one (21).
     */
    private void showStatusText(String text, int line, boolean speak) {
        // The text is spoken as well only when speak is true.
        sendMessageToActivity(line == 1 ? 22 : 21, 0, text, 0);
        if (speak) {
            speakTts(text);
        }
    }

    /**
     * Message 25 rings, 24 does not.
     */
    private void showMessageDialog(String title, String text, boolean ring) {
        sendStringToActivity2(ring ? 25 : 24, "MENSAJE", title + "\n" + text);
    }

    /**
     * Returns true when the id is new, as setCurrentDispatchNumber reports.
     */
    public boolean isDispatchRegistered(String dispatchId, String reference) {
        return setCurrentDispatchNumber(dispatchId, 1);
    }

    /**
     * Unlike sendStringToActivity2, the text goes under "MENSAJE" even when empty.
     */
    public void sendMessageToActivity(int what, String text) throws RemoteException {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putString("MENSAJE", text);
        message.setData(bundle);
        if (activityMessenger != null) {
            activityMessenger.send(message);
        }
    }

    /**
     * Same as above but with arg1 and arg2 set, and RemoteException logged here instead of thrown.
     */
    public void sendMessageToActivity(int what, int arg1, String text, int arg2) {
        Message message = Message.obtain(null, what, arg1, arg2);
        Bundle bundle = new Bundle();
        bundle.putString("MENSAJE", text);
        message.setData(bundle);
        try {
            if (activityMessenger != null) {
                activityMessenger.send(message);
            }
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG, "ERROR in sendMessageToActivity() " + what);
        }
    }

    public static boolean luminous = false;
    private static boolean xmppEnabled = true;
    public static String gpsStatusText = "";
    private static boolean statusTextChanged = false;
    private static boolean zonesReady = false;
    private static boolean atDoorPending = false;
    /**
     * 0 turns the automatic at-door check of LocationTracker off.
     */
    private static int atDoorRadius = 0;
    private static boolean destinoEnabled = false;

    public static void setStatusMessage(String text) {
        statusText = text;
    }

    public static void setStatusMessageChanged(boolean changed) {
        statusTextChanged = changed;
    }

    public static boolean isXmppEnabled() {
        return xmppEnabled;
    }

    public static int getAmountDecimals() {
        return serviceKind;
    }

    public static String getAppVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getVehicleLicense() {
        return MeterConfig.getLicense();
    }

    public void setZonesLoaded(boolean loaded) {
        zonesReady = loaded;
    }

    public static boolean zonesLoaded() {
        return zonesReady;
    }

    /**
     * The end of the trip (C09, slot 11) is still waiting to be sent.
     */
    public static boolean isEndTripPending() {
        // False before the link exists.
        return centralLink != null && centralLink.isSlotActive(11);
    }

    public static String getLastFreeCode() {
        return serviceCode2;
    }

    public static void setAtDoorPending(boolean pending) {
        atDoorPending = pending;
    }

    public static int getAtDoorRadius() {
        return atDoorRadius;
    }

    public static Coordinates getAtDoorPosition() {
        // Null when there is no dispatch or its pickup text cannot be parsed.
        return currentDispatch != null ? parseLocation(currentDispatch.getPickUpCoordinates()) : null;
    }

    public static boolean hasIncomingDispatch() {
        // True while a dispatch answer window is open.
        return nextDispatchTime > 0;
    }

    public void onSlotAcknowledged(int slot) {
        refreshTDActivity();
    }

    public void onPendingTransmissionAcknowledged() {
        refreshTDActivity();
    }

    public static int estadoActual() {
        return currentState;
    }

    public static boolean isDestinoEnabled() {
        return destinoEnabled;
    }

    /**
     * Locates the taxi at the stop it is in.
     */
    public static void confirmParada(boolean confirmed) {
        // Sends the tracker's current zone and subzone.
        if (confirmed && ackHandler != null) {
            ackHandler.sendStopUbicacion(LocationTracker.getCurrentZoneId(), LocationTracker.getCurrentSubZoneId());
        }
    }

    /**
     * Cars of a zone: a "95" request, sent by processTimers.
     */
    public static void requestCoches(int macroZone, int zone) {
        pair95First = macroZone;
        pair95Second = zone;
        pendingPair95 = true;
    }

    /**
     * Clients of a zone: a "96" request, sent by processTimers.
     */
    public static void requestClientes(int macroZone, int zone) {
        pair96First = macroZone;
        pair96Second = zone;
        pendingPair96 = true;
    }

    /**
     * The pending services come with the auction request of the next tick.
     */
    public static void showServiciosPendientes() {
        idleCounter = 1;
    }

    /**
     * Tolls and other amounts of the amounts screen; saveInvoice zeroes them after each invoice.
     */
    public static int variousAmount = 0;
    public static int tollsAmount = 0;
    public static int authorCode = 0;
    public static boolean subscriberChecked = false;
    public static boolean subscriberLoaded = false;
    public static boolean skipPinCheck = false;
    public static boolean cardRead = false;
    public static boolean paymentEnabled = false;
    /**
     * Period totals per payment kind: start date, number, operation count and amount.
     */
    public static String cashCloseStartDate = "";
    public static int cashCloseNumber = 0;
    public static int cashCloseOpCount = 0;
    public static int cashCloseAmount = 0;
    public static String accountCloseStartDate = "";
    public static int accountCloseNumber = 0;
    public static int accountCloseOpCount = 0;
    public static int accountCloseAmount = 0;
    public static String cardCloseStartDate = "";
    public static int cardCloseNumber = 0;
    public static int cardCloseOpCount = 0;
    public static int cardCloseAmount = 0;
    private static String subscriberName = "";
    private static String cardHolderName = "";
    private static int minutesBeforeWarning = 0;
    private static boolean lightOff = false;
    private static boolean lightOffDispatched = false;
    private static boolean activated = false;
    private static boolean notifyRequested = false;
    private static boolean paymentInProgress = false;
    private static boolean configChanged = false;

    public static void setSubscriberName(String name) {
        subscriberName = name;
    }

    public static String getCardHolderName() {
        return cardHolderName;
    }

    public static void setCardHolderName(String name) {
        cardHolderName = name;
    }

    public static String getServiceText() {
        return partialsTicketText;
    }

    public static int getMinutesBeforeWarning() {
        return minutesBeforeWarning;
    }

    public static void setMinutesBeforeWarning(int minutes) {
        minutesBeforeWarning = minutes;
    }

    public static int getDefaultMinutesBeforeWarning() {
        return 0;
    }

    public static String getDefaultPhoneCall() {
        return "";
    }

    public static int getDefaultPhoneCallTimer() {
        return 0;
    }

    public static boolean isLightOff() {
        return lightOff;
    }

    public static void setLightOff(boolean off) {
        lightOff = off;
    }

    /**
     * The light-off option needs a meter that controls the lights.
     */
    public static boolean isLightOffShown() {
        return TDActivity.hasLightControl();
    }

    public static boolean isLightOffDispatched() {
        return lightOffDispatched;
    }

    public static void setLightOffDispatched(boolean off) {
        lightOffDispatched = off;
    }

    public static boolean isActive() {
        return activated;
    }

    public static void setActivated(boolean on) {
        activated = on;
    }

    public static void setNotify(boolean on) {
        notifyRequested = on;
    }

    public static void setPaymentInProgress(boolean on) {
        paymentInProgress = on;
    }

    public static void setConfigChanged(boolean changed) {
        configChanged = changed;
    }

    public static boolean isCardPaymentConfigured() {
        return TDActivity.printer.getCardPayment();
    }

    /**
     * Type 5 pays with the subscriber card.
     */
    public static boolean isCardClientType(int type) {
        return type == 5;
    }

    public String getTripId() {
        TripData trip = dialog.getCurrent();
        return trip != null ? trip.getW2cTripId() : "";
    }

    public static String getCurrentDispatchNumber() {
        return currentDispatchNumber;
    }

    public static int getCurrentDispatchType() {
        return dispatchType;
    }

    public static boolean isOnline() {
        return centralLink != null && centralLink.isActive();
    }

    /**
     * Calls the customer, or ends the call; btSent marks a call in course.
     */
    public static void toggleCall(boolean start, String phone) {
        if (start) {
            // btSent records whether the transfer was placed, so a later stop ends only a call
            // that was started.
            btSent = AppUtils.transferPhoneCall2(appContext, phone);
        } else if (btSent) {
            btSent = false;
            AppUtils.endCall2(appContext);
        }
    }

    public static int getCallState() {
        return btSent ? 1 : 0;
    }

    /**
     * receiptNumber is not updated, unlike setManualServiceCount.
     */
    public static int updateManualServiceCount(int inc) {
        manualServiceCount += inc;
        return manualServiceCount;
    }

    public static int updatePrintedTicketCount(int inc) {
        printedTicketCount += inc;
        return printedTicketCount;
    }

    /**
     * The running service, set in onCreate and cleared in onDestroy.
     */
    public static BravoService instance = null;
    private static boolean keysEnabled = false;
    private static boolean pollingStopped = false;
    private static boolean locationRequired = false;
    private static long timeLimitStart = 0L;
    private static String pendingAmount = "";
    private static String pendingAmountId = "";
    private static String confirmedAmountId = "";

    /**
     * Speech is heard only when the ringer is neither silent nor vibrate, as in speakTts.
     */
    public boolean isAudioEnabled() {
        // Only the normal ringer mode counts.
        return getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Reports an event to the centre; the event code is the frame character (44 is ',').
     */
    public void sendEvent(int event) {
        // The int is cast to the frame character, so 44 sends ','.
        computeChecksum((char) event, null);
    }

    public static boolean isValidClientType(int type) {
        return type > 0;
    }

    /**
     * A client whose dispatch names attributes to fill in on the totals screen.
     */
    public static boolean isTotalsClientType(int type) {
        // Card clients (type 5) never count.
        return !isCardClientType(type) && currentDispatch != null && currentDispatch.getAtt1Label().length() > 0;
    }

    /**
     * The configuration must be read again after a change downloaded with the phone or password.
     */
    public static boolean needsReload(String key, int value) {
        return configChanged;
    }

    public static void resetTimeLimit() {
        // Stores the current wall-clock time in milliseconds.
        timeLimitStart = System.currentTimeMillis();
    }

    public static boolean isAutoCloseEnabled() {
        return TDActivity.isCloseButtonEnabled();
    }

    public static boolean isKeysEnabled() {
        return keysEnabled;
    }

    public static void stopPolling() {
        pollingStopped = true;
    }

    public static void sendStatusText(boolean send, String text) {
        setStatusMessage(text);
        setStatusMessageChanged(send);
    }

    public static boolean isLocationRequired() {
        return locationRequired;
    }

    public static String getPendingDispatchId() {
        return pendingDispatch != null ? pendingDispatch.getDispatchNumber() : "";
    }

    public static AttributeConfig getPendingDispatchInfo() {
        return pendingDispatch;
    }

    public static boolean isDispatchStillOpen(AttributeConfig info) {
        return info != null && info.isActive();
    }

    /**
     * Payment of the current trip: 0 cash, 1 subscriber, 2 card.
     */
    public static int getPaymentType() {
        // Cash (0) when there is no current trip.
        TripData trip = new MapController().getCurrent();
        return trip != null ? trip.getPaymentMode() : 0;
    }

    /**
     * The trip can be cancelled from the grid in states 4, 7 and 9.
     */
    public static boolean isCancelPermitted() {
        // States 4, 7 and 9 only.
        return currentState == 4 || currentState == 7 || currentState == 9;
    }

    public static String getPendingAmount() {
        return pendingAmount;
    }

    public static String getPendingId() {
        return pendingAmountId;
    }

    public static boolean isConfirmed(String id) {
        // id must not be null.
        return id.equals(confirmedAmountId);
    }

    /**
     * The partials' period can be closed while it holds trips.
     */
    public static boolean canCloseShift() {
        return hasActiveFare();
    }

    public static void prepareCardPayment() {
        setPaymentInProgress(true);
    }

    /**
     * A newline-separated predispatch split into fields by parse. State and mask are the reason
     * and time sendAcceptReject repeats for an accepted predispatch; 4 and 255 are also what a
     * refusal sends.
     */
    public class MessageFrame {
        /**
         * getField0 to getField10 need this many fields, or they return "".
         */
        public static final int FIELD_COUNT = 11;
        static final char LINE_SEPARATOR = '\n';
        private String[] fields = null;
        private String rawText = "";
        private String stamp = "";
        private int state = 4;
        private int mask = 255;

        public String getRawText() {
            return rawText;
        }

        /**
         * Needs only tempField below the field count, and parse must have run, or fields is null.
         */
        public String getField(int tempField) {
            String fieldValue = "";

            if (tempField < fields.length) {
                fieldValue = fields[tempField];
            }

            return fieldValue;
        }

        /**
         * Each parse resets the stamp to now, the state to 4 and the mask to 255.
         */
        public void parse(String tempData) {
            stamp = com.td.taxi.ConversionUtils.getCurrentDateTime(false);
            mask = 255;
            state = 4;

            rawText = tempData;
            String lineSeparator = "" + LINE_SEPARATOR;
            // String.split drops trailing empty strings, so text ending in empty lines can fall
            // below 11 fields.
            fields = tempData.split(lineSeparator);
        }

        public String getStamp() {
            return stamp;
        }

        public void setState(int estadoAsignado) {
            state = estadoAsignado;
        }

        /**
         * 0 before the first parse.
         */
        public int getFieldCount() {
            int fieldCount = 0;

            if (fields != null)
                fieldCount = fields.length;

            return fieldCount;
        }

        public void setMask(int mascara) {
            mask = mascara;
        }

        public String getField0() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[0];

            return field;
        }

        public String getField1() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[1];

            return field;
        }

        public String getField2() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[2];

            return field;
        }

        public String getField3() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[3];

            return field;
        }

        public String getField4() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[4];

            return field;
        }

        public String getField5() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[5];

            return field;
        }

        public String getField6() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[6];

            return field;
        }

        public String getField7() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[7];

            return field;
        }

        public String getField8() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[8];

            return field;
        }
        public String getField9() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[9];

            return field;
        }

        public String getField10() {
            String field = "";

            if (getFieldCount() >= FIELD_COUNT)
                field = fields[10];

            return field;
        }

        public int getState() {
            return state;
        }

        public int getMask() {
            return mask;
        }
    }

}
