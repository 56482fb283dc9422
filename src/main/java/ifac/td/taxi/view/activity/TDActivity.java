package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;
import com.cybevel.config.ConfigData;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.adapter.ButtonGridAdapter;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import com.td.taxi.ConversionUtils;
import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.payment.gateway.PaymentManager;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.display.DisplayUtils;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.map.MapController;
import java.text.DecimalFormat;
import java.util.Locale;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.prefs.PrefsHelper;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.td.taxi.TripData;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.adapter.ReceiptPagerAdapter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import android.annotation.SuppressLint;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import com.td.taxi.GeocoderState;
import com.td.taxi.Coordinates;
import com.td.taxi.IfacAddress;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.data.shifts.ShiftsPasswordStore;
import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import java.io.File;
import android.content.ComponentName;
import android.os.IBinder;
import android.text.TextUtils;
import com.td.taxi.GpsController;
import ifac.td.taxi.config.ConfigReader;
import ifac.td.taxi.view.infozones.InfozonasActivity;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import java.util.Calendar;
import android.content.pm.PackageInfo;
import ifac.td.taxi.database.repository.TripRepository;
import android.text.Editable;
import android.widget.EditText;
import android.os.PowerManager;
import com.cybevel.config.ConfigLoader;
import com.cybevel.config.SessionInfo;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import ifac.td.taxi.app.App;
import android.location.Address;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Messenger;
import com.cybevel.common.SharedState;
import com.td.taxi.RemoteLog;
import ifac.td.taxi.view.skyglass.view.SkyGlassConfActivity;
import android.util.Base64;
import com.cybevel.config.ZonesConfig;
import ifac.td.taxi.transmission.TransmissionManager;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import ifac.td.taxi.navigation.Navigator;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import com.cybevel.connection.XmppConnectionManager;
import java.io.FileNotFoundException;

/**
 * Main screen. Most of its state is static and shared by every instance and by code elsewhere that
 * reads or sets it directly.
 * <p>
 * Main activity. Most settings and screen state live in static fields, so every instance and any
 * other class share one copy. The static setters that log do so only when the value actually
 * changes.
 * This activity holds process-wide configuration in static fields. restorePreferences fills them,
 * and fields in other classes, from the "tdconfig" preferences and from serialized files.
 * Main screen. Activity results are routed by request code. Back presses and clicks are routed by
 * screenState when an overlay is shown, otherwise by state. Static fields outlive any single
 * instance of the activity.
 * <p>
 * Each show method fills cancelMessage, dialogExtraCo, detailMessage and screenState before
 * calling loadLayoutOkCancel2, so the layout call has to stay last.
 * <p>
 * Request codes are matched by integer value alone. Constants that share a value here, such as
 * 1, 19, 20 and 27, cannot be told apart in onActivityResult.
 * Several constants share a value: 3 for STATE_3_ALT, REQUEST_CODE_TAXIMETER and OPTION_PRINT;
 * 6 for MSG_TRIP_CANCELED and CODE_LOAD_HELP; 4 for CODE_IMPRESORA_INGENICO and
 * CODE_FOURTH_STEP. Compare each only against values from the same context.
 */
public class TDActivity extends Activity implements View.OnClickListener {


    public static final String ZONES_FILE_NAME = "zones.dat";
    public static final String FITXERS_FILE_NAME = "fitxers.dat";
    public static final String CREDENTIALS_FILE_NAME = "acreditacio.dat";
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    /**
     * Shares the value 24 with CODE_SHOW_TARIFF, so the two cannot be separate cases of one
     * switch.
     */
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_39 = 39;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;
    public static final int CODE_44 = 44;
    public static final String PARAMETERS_FILE_NAME = "parametres.dat";
    /**
     * CODE_TIMEOUT_LONG, CODE_TOTAL and CODE_50 all equal 50. A switch can hold only one of them
     * as a case label, and a received 50 matches all three.
     */
    public static final int CODE_TIMEOUT_LONG = 50;
    public static final int CODE_TOTAL = 50;
    public static final String TXS_KEY_PREFIX = "TXS_";
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final String LIGHT_ON_KEY = "LIGHT_ON";
    public static final int REQUEST_CODE_12 = 12;
    public static final int REQUEST_CODE_13 = 13;
    public static final int REQUEST_CODE_14 = 14;
    public static final int REQUEST_CODE_15 = 15;
    public static final int REQUEST_CODE_16 = 16;
    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_ACTIVITY_RESULT = 1001;
    public static final int REQUEST_CODE_22 = 22;
    public static final int REQUEST_CODE_23 = 23;
    public static final int REQUEST_CODE_24 = 24;
    public static final int REQUEST_CODE_25 = 25;
    public static final int REQUEST_CODE_26 = 26;
    public static final String MESSAGE_PREFIX = "MESSAGE_";
    public static final String TICKETS_PREFIX = "TICKETS_";
    public static final String SUMMARY_TICKET_PREFIX = "SUMMARY_TICKET_";
    public static final String TAG_DEBIT = "(D)";
    public static final String TAG_MANUAL = "(M)";
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_47 = 47;
    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_7 = 7;
    public static final int REQUEST_CODE_8 = 8;
    public static final int REQUEST_CODE_11 = 11;
    public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;
    public static final int STATE_11 = 11;
    public static final int STATE_12 = 12;
    public static final int STATE_13 = 13;
    public static final int STATE_14 = 14;
    public static final int STATE_15 = 15;
    public static final int STATE_16 = 16;
    public static final int STATE_17 = 17;
    public static final int STATE_18 = 18;
    public static final int STATE_19 = 19;
    public static final int STATE_20 = 20;
    public static final int STATE_21 = 21;
    public static final int STATE_22 = 22;
    public static final int STATE_23 = 23;
    public static final int STATE_24 = 24;
    public static final int STATE_25 = 25;
    public static final int STATE_26 = 26;
    public static final int STATE_27 = 27;
    public static final int STATE_28 = 28;
    public static final String DEFAULT_CODE = "00";
    public static final String BRAVO_CPD_NAME = "bravocpd";
    public static final int OPTION_2 = 2;
    public static final int OPTION_1 = 1;
    public static final int OPTION_3 = 3;
    public static final int OPTION_0 = 0;
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
    public static final int TYPE_6 = 6;
    /**
     * This is static, so it outlives any single activity instance.
     */
    public static Context appContext;
    public static final String YANDEX_NAVI_PACKAGE = "ru.yandex.yandexnavi";
    public static final String INGENICO_PACKAGE = "com.ingenico.pos";
    public static final int DELAY_500 = 500;
    public static final int DELAY_700 = 700;
    public static final int DELAY_800 = 800;
    public static final int DELAY_900 = 900;
    public static final String MODE_MANUAL = "MANUAL";
    public static final String CRASH_LOG_FILE_NAME = "SmartTD_crashLog.txt";
    public static final int DIALOG_0 = 0;
    public static final int DIALOG_1 = 1;
    public static final int DIALOG_2 = 2;
    public static final int STATE_29 = 29;
    public static final int STATE_30 = 30;
    public static final int STATE_31 = 31;
    public static final int STATE_32 = 32;
    public static final int STATE_33 = 33;
    public static final int STATE_34 = 34;
    public static final int STATE_35 = 35;
    public static final int STATE_36 = 36;
    public static final int STATE_37 = 37;
    public static final int STATE_38 = 38;
    public static final int STATE_39 = 39;
    public static final int STATE_40 = 40;
    public static final int STATE_41 = 41;
    public static final int STATE_42 = 42;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    private static final String CONFIG_PREFS_NAME = "tdconfig";
    private static final int SETTING_27 = 27;
    private static final int SETTING_28 = 28;
    private static final int SETTING_29 = 29;
    /**
     * 1 * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int TIMER_PERIOD_MS = 1 * 1 * 60 * 1000;
    public static final String BLIND_LOCUTION_KEY = "BLIND_LOCUTION";
    private static final String EMPTY_VALUE = "";
    public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
    private static Timer watchdogTimer;
    public static final int LEVEL_0 = 0;
    private static final int RETRY_LIMIT = 2;
    private static int lastDispatchState;
    public static final int LEVEL_1 = 1;
    private static final int NOTIFICATION_REQUEST_ID = 10070;
    private static final String APK_FILE_NAME = "TD.apk";
    public static final int LEVEL_2 = 2;
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    private static String TAG = "TDActivity";
    public static String BUILD_DATE = "2017-09-12";
    private static boolean devMode = false;
    private static boolean firstRun = false;
    private static boolean restartPending = false;
    private static int pendingCount = 0;
    private static int pendingTotal = 0;
    private static int currentMode = 0;
    private static int maxModeIndex = 2;
    public static boolean debugMode = false;
    public static boolean traceMode = false;
    private static boolean quietMode = false;
    public static boolean soundEnabled = true;
    /**
     * Also used as the pendingAction value when opening the amounts screen is deferred.
     */
    public static int timeoutSeconds = 60;
    public static int secondsCounter = 0;
    public static int stopMinMeters = 60;
    public static int maxSecondsWithoutBluetooth = 900;
    public static int updateSeconds = 15;
    public static int maxValue = 99;
    private static int segsDevuelveDesp = 600;
    public static boolean addFlag = true;
    public static boolean tiempoFlag = false;
    public static int[] intArray8 = new int[8];
    public static int amount = 0;
    private static boolean fareEnabled = true;
    private static boolean closeButtonEnabled = true;
    private static int decimalPlaces = 2;
    private static String decimalSeparator = ".";
    /**
     * The leading space lets the symbol be appended straight after an amount, giving e.g. "12.50
     * €".
     */
    private static String currencySymbol = " \u20ac";
    private static int maxLines = 10;
    /**
     * Starts true; setParkingKeyFilter is the only place shown that changes it.
     */
    private static boolean parkingKeyFilter = true;
    private static boolean filterKeyForDistance = true;
    private static boolean filterKeyZone = false;
    private static boolean filterKeyZoneDist = false;
    private static int pauseSeconds = 15;
    private static int shortPauseSeconds = 5;
    public static boolean alertFlag = false;
    private static boolean enabledB = true;
    private static boolean enabledC = true;
    private static boolean enabledD = true;
    private static boolean enabledE = true;
    private static boolean enabledF = true;
    private static boolean enabledG = true;
    private static boolean enabledH = true;
    private static int indexI = 0;
    private static boolean enabledJ = true;
    private static int counterK = 0;
    private static boolean enabledL = true;
    private static int countM = 0;
    private static int countN = 0;
    private static int countO = 0;
    private static boolean enabledP = true;
    private static int codeQ = 0;
    private static boolean flagR = false;
    private static boolean fallbackFlag = false;
    private static boolean flagT = false;
    private static String textU = null;
    public static String textV = "";
    public static TaxiSettings printer = new TaxiSettings();
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean connectedFlag = false;
    public static String currencyNumeric = "978";
    public static String stringG = "";
    public static String textH = "";
    public static String codeI = "000";
    public static String codeJ = "000";
    public static boolean enabledK = true;
    private static String appPackage = "ifac.td.taxi";
    public static boolean flagL = false;
    public static boolean flagM = true;
    public static boolean flagN = false;
    public static boolean flagO = true;
    public static boolean flagP = true;
    public static int screenWidthMin = 480;
    public static int screenHeightMin = 800;
    public static String textS = "";
    public static String textT = "";
    private static String textEX = "";
    public static String textU2 = "";
    public static String textV2 = "";
    public static int widthValue = 236;
    public static ConfigData acreditacio = null;
    public static TaxiSettings cardReaderDevice = null;
    public static int countAg = 0;
    public static int countAj = 0;
    public static float scaleFactor = 1.5F;
    public static int screenHeightPx = 800;
    public static int screenWidthPx = 480;
    private static int widthPct = 100;
    public static String headerText = "";
    public static CharSequence displayText = "";
    private static String statusChar = "?";
    private static String modeLetter = "D";
    private static int serviceType = 0;
    public static boolean bravoFlagW = false;
    public static boolean bravoFlagX = false;
    public static String bravoY = "";
    public static String bravoZ = "";
    /** Bluetooth PIN to connect. */
    public static String pinBt = "";
    private static SharedPreferences prefs = null;
    private static String driverCode = "";
    private static String keyName = "";
    private static String primaryText = "";
    private static String secondaryText = "";
    private static boolean alarmActive = false;
    private static String valueP = "1";
    private static boolean navFlag = true;
    private static String cpdName = "bravocpd";
    private static String xmppHost = "xmpp.dispatch.example";
    private static boolean nifValid = false;
    private static boolean predispatchActive = false;
    private static int txsMaskPending = 0;
    /**
     * A single space is used as the "empty" value, and readers test for length greater than 1.
     */
    private static String txsImportAb = " ";
    private static String txsImportServei = " ";
    private static int counterZ = 0;
    private static int counterA = 0;
    private static int counterB = 0;
    private static int counterC = 0;
    private static int counterD = 0;
    private static BravoService bravoService = null;
    /**
     * serviceBound and serviceStarted are static, so they outlive a recreated activity and are
     * shared by every instance, while bravoConnection belongs to each instance. A new instance can
     * therefore see serviceBound true with its own bravoConnection still null; it then skips
     * unbindService and only clears the flag.
     */
    private static boolean serviceBound = false;
    public static int gpsMode = 0;
    private static boolean serviceStarted = false;
    /**
     * The state starts at 1. endService acts only on states 5, 8 and 10.
     * State 1 is the logged-off state assumed at start. Several handlers skip work while in it.
     */
    public static int currentState = 1;
    public static String serviceCode = "";
    public static String serviceText = "";
    public static String clientAddress = "";
    public static String serviceNote = "";
    public static int pendingRequests = 0;
    public static boolean requestActive = false;
    private static boolean dispatchStarted = false;
    private static boolean autoMode = false;
    // It has the request code for the current opened activity
    private static int activeRequestCode = 0;
    public static boolean isDispatchShown = false;
    public static boolean dispatchHandled = false;
    private static boolean suspended = false;
    public static boolean firmaShown = false;
    private static String pendingText = "";
    private static boolean pendingShown = false;
    public static boolean allowBack = true;
    /** Similar a allowBack pero se usa para el OK. */
    public static boolean allowCancel = true;
    /**
     * Stores the last type of layout loaded.
     */
    public static int screenState = 0;
    public static boolean busy = false;
    public static boolean exitRequested = false;
    private static boolean stopped = true;
    private static boolean restarting = false;
    private static boolean dispatchBlocked = false;
    private static String currentStop = "";
    private static String lastStop = "";
    private static boolean logAllowed = true;
    private static boolean syncDone = false;
    public static String clientPhone = "";
    public static String auxMessage = "";
    public static String dispatchMessage = "";
    public static String statusText = "";
    public static String cancelScreenMessage = "";
    private static int iconIdGm = -1;
    private static int iconIdGn = -1;
    private static int iconIdGo = -1;
    private static int iconIdGp = -1;
    private static int iconIdGq = -1;
    private static int iconIdGr = -1;
    private static int iconIdGs = -1;
    private static int iconIdGt = -1;
    private static int iconIdGu = -1;
    private static int iconIdGv = -1;
    private static int iconIdGw = -1;
    private static int iconIdGx = -1;
    private static int iconIdGy = -1;
    private static int iconIdGz = -1;
    private static int iconIdGA = -1;
    private static int iconIdGB = -1;
    private static int iconIdGC = -1;
    private static int iconIdGD = -1;
    private static int iconIdGE = -1;
    private static int iconIdGF = -1;
    private static int iconIdGG = -1;
    private static int iconIdGH = -1;
    private static int iconIdGI = -1;
    private static int iconIdGJ = -1;
    private static int iconIdGK = -1;
    private static int iconIdGL = -1;
    private static int iconIdGM = -1;
    private static int iconIdGN = -1;
    private static int iconIdGO = -1;
    private static int defaultCols = 2;
    private static int defaultRows = 1;
    /**
     * -1 marks an index or slot that has not been assigned.
     */
    private static int indexOk = -1;
    private static int indexPrint = -1;
    private static int indexCancel = -1;
    private static int slotPrint = -1;
    private static int slotNavigation = -1;
    private static int slotCall = -1;
    private static int slotDoor = -1;
    private static int slotClientInTaxi = -1;
    private static int slotBack = -1;
    // Estado marcador
    public static int countA = 4;
    private static int defaultPage = 4;
    public static int buttonCount = 4;
    public static boolean autoSaveEnabled = true;
    public static boolean connected = true;
    /**
     * -1 means no message index is selected.
     */
    public static int pendingResultCode = -1;
    private static String ingenicoTicket = "";
    private static int importeMode = 1;
    private static int printAmount = 0;
    private static boolean working = false;
    private static boolean warnedDownloadCfg = false;
    private static boolean ingenicoPresent = false;
    public static ConfigReader subastaHelper = null;
    private static boolean loggingPending = false;
    public static int fareMode = 1;
    private static boolean printEnabled = false;
    private static boolean printPending = false;
    public static int ticketCounter = 0;
    private static String refundText = "";
    private static boolean dispatchReceived = false;
    private static boolean trackingEnabled = false;
    private static boolean cardPaymentPending = false;
    private static boolean ticketPending = false;
    private static String pickupAddress = "";
    private static String dropAddress = "";
    private static boolean dispatchCancelled = false;
    private static boolean trainingMode = false;
    public static boolean demoMode = false;
    private static boolean screenReady = true;
    private static Uri photoUri = null;
    private static String photoPath = "";
    private static Uri logUri = null;
    private static String ticketNote = "";
    private static boolean optionsShown = false;
    private static boolean optionsChanged = false;
    private static boolean optionsLocked = false;
    private static Menu optionsMenu = null;
    public static int currentStep = 0;
    private static boolean overlayShown = false;
    private static int savedPosition = 0;
    private static int savedOffset = 0;
    public static String infoText = "";
    private static NotificationManager notificationManager = null;
    private static Notification notification = null;
    private static String lastDispatchId = "";
    private static String baseAmount = "10.00";
    private static String baseCurrencyCode = "978";
    /**
     * This equals baseAmount divided by exchangeRate: 10.00 / 0.784966 ≈ 12.74.
     */
    private static String convertedAmount = "12.74";
    private static String foreignCurrencyCode = "840";
    private static String foreignCurrencyName = "DOLAR U.S.A.";
    private static String foreignCurrencyAlpha = "USD";
    private static String markupPercent = "2.0";
    private static String exchangeRate = "12.74";
    private static String paymentProvider = "Comercia Global Payments";
    private static boolean showCurrencyChoice = false;
    private static String receiptBody = "";
    private static boolean dccOffered = false;
    private static boolean dccAccepted = false;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * it throws if that thread has no looper.
     * Created when the class loads, so it binds to that thread's looper and is shared by all
     * instances.
     */
    private static Handler uiHandler = new Handler();
    private static Geocoder geocoder = null;
    private static int retryCount = 0;
    private static int lastIndex = -1;
    private static int selectedIndex = 0;
    private static boolean notificationShown = false;
    private Timer refreshTimer;
    private ViewPager pager;
    private boolean pagerReady;
    private Handler handler = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Handler timerHandler = null;
    private int timerTicks = 0;
    private GridView gridView = null;
    private ButtonGridAdapter gridAdapter = null;
    private GridView gridView2 = null;
    private SwitchableButtonAdapter gridAdapter2 = null;
    private GridView gridView3 = null;
    private SwitchableButtonAdapter gridAdapter3 = null;
    private GridView conductorGrid = null;
    private SwitchableButtonAdapter conductorAdapter = null;
    private GridView abonadoGrid = null;
    private SwitchableButtonAdapter abonadoAdapter = null;
    private int buttonCols = 4;
    private int currentPage = 0;
    private int pageCount = 0;
    private boolean bluetoothDone = false;
    private String bluetoothResult = "";
    private boolean pagerScrolling = false;
    private int lastPage = -1;
    private int previousPage = -1;
    private int pageOffset = 0;
    private int firstMenuId = -1;
    private int secondMenuId = -1;
    private int thirdMenuId = -1;
    /**
     * This is built during field initialisation, before onCreate, and keeps a reference to this
     * activity.
     */
    Runnable pendingRunnable = TDActivityRunnable.create(this);
    private ServiceConnection bravoConnection = null;
    // Shows the MSG_ID text of messages 1 and 2 as a toast; message 2 shows it long
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so worker threads such as the executor's can post here and the
        // toast still appears on the UI thread. A message with no bundle or no MSG_ID is dropped
        // silently.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                case 2:
                    {
                        Bundle data = message.getData();
                        if (data != null) {
                            String text = data.getString("MSG_ID");
                            if (text != null) {
                                // The values 1 and 0 are Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
                                Toast.makeText(TDActivity.this, text, message.what == 2 ? 1 : 0).show();
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    };
    private Vibrator vibrator = null;
    /**
     * At most four tasks run at once. Further submissions wait in the pool's queue.
     * Each instance owns four worker threads, and address lookups are queued on them.
     */
    ExecutorService executor = Executors.newFixedThreadPool(4);
    private final CrashHandler crashHandler = new CrashHandler(this);

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * messageList must already be set, since it starts as null. lastStatus is raised with each add
     * so it tracks the list size, and the list is saved after every change.
     */
    private void addMessage(String message) {
        lastStatus++;
        messageList.add(message);
        savePreferences2();
    }

    public static void setConnectedFlag(boolean b) {
        connectedFlag = b;
    }

    public static boolean isStopUnlocateByMeters() {
        return filterKeyForDistance;
    }

    public static void setButtonHeight(int tmp) {
        codeW = tmp;
    }

    private void endService2(String serviceId) {
        DebugLog.debug(TAG, "endService() " + serviceId);
        // Only states 5, 8 and 10 send anything. States 5 and 10 send (1, 2) and state 8 sends (1,
        // 6). Any other state ignores the call.
        switch (currentState) {
            case 5:
                sendToBravoService(1, 2, serviceId, 0);
                break;
            case 8:
                sendToBravoService(1, 6, serviceId, 0);
                break;
            case 10:
                sendToBravoService(1, 2, serviceId, 0);
                break;
        }
    }

    public static void setTrackingChanged(boolean value) {
        trackingEnabled = value;
    }

    public static boolean isZoneUnlocateNeedsKey() {
        return filterKeyZone;
    }

    /**
     * This is a no-op until the options menu has been created and stored.
     */
    private void hideMenuGroup(int groupId) {
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(groupId, false);
        }
    }

    /**
     * Pending state, layout and zone info screen are cleared first, and the dispatch flags are set
     * before the routing decision. The notification path and the direct path therefore see the
     * same state.
     */
    private void showWithDispatch(final String str) {
        finishActivityIfOpen(getFareType());
        closeLayout();
        finishInfoZonasActivity();
        dispatchHandled = false;
        setDispatchPending(true);
        setDispatchStarted(true);
        // This is stored before the branch, so the request id is set whichever path is taken
        // below.
        TDActivity.dispatchDialogText = str;
        // The dispatch screen opens directly only when the service is bound, the activity is not
        // stopped and it is in the foreground. In every other case the driver gets a notification
        // and the main screen is restored.
        if (!serviceBound) {
            DebugLog.debug(TAG, "showTieneDespacho() !mBound ");
            showDispatchNotification(str);
            restoreMainScreen();
        } else {
            if (stopped) {
                DebugLog.debug(TAG, "showTieneDespacho() mStopped ");
                showDispatchNotification(str);
                restoreMainScreen();
            } else if (!isEnPrimerPlano()) {
                DebugLog.debug(TAG, "showTieneDespacho() !mEstoyEnPrimerPlano ");
                showDispatchNotification(str);
                restoreMainScreen();
            } else {
                DebugLog.debug(TAG, "showTieneDespacho() mBound ");
                startDispatchActivity(str);
            }
        }
    }

    public static void setFallbackFlag(boolean eS) {
        fallbackFlag = eS;
    }

    public static boolean isZoneUnlocateByMeters() {
        return filterKeyZoneDist;
    }

    public static int getPauseSeconds() {
        return pauseSeconds;
    }

    /**
     * This is a no-op until the options menu has been created and stored.
     */
    private void showMenuGroup(int groupId) {
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(groupId, true);
        }
    }

    /**
     * This has the same flow as showWithDispatch with three differences. It marks the dispatch as
     * shown, leaves auto mode untouched and does not close the zone info screen. It ends in the
     * predispatch screen.
     */
    private void showWithPredispatch(final String str) {
        finishActivityIfOpen(getFareType());
        closeLayout();
        dispatchHandled = false;
        isDispatchShown = true;
        setDispatchStarted(true);
        TDActivity.dispatchDialogText = str;
        if (!serviceBound) {
            DebugLog.debug(TAG, "showTienePredespacho() !mBound ");
            showDispatchNotification(str);
            restoreMainScreen();
        } else {
            if (stopped) {
                DebugLog.debug(TAG, "showTienePredespacho() mStopped ");
                showDispatchNotification(str);
                restoreMainScreen();
            } else if (!isEnPrimerPlano()) {
                DebugLog.debug(TAG, "showTienePredespacho() !mEstoyEnPrimerPlano ");
                showDispatchNotification(str);
                restoreMainScreen();
            } else {
                DebugLog.debug(TAG, "showTienePredespacho() mBound ");
                startPredispatchActivity(str);
            }
        }
    }

    public static void setConnected(final boolean b) {
        connected = b;
    }

    public static int getShortPauseSeconds() {
        return shortPauseSeconds;
    }

    /**
     * An out-of-range id is only logged, and both the list and lastStatus stay unchanged.
     */
    private void removeMessage(int id) {
        if ((id >= 0) && (id < messageList.size())) {
            // Because id is an int, List.remove(int) removes by position, not by value.
            messageList.remove(id);
            lastStatus--;
            savePreferences2();
        } else {
            DebugLog.error(TAG, "ERROR: erasing unexisting message " + id);
        }
    }

    private void startDispatchActivity(final String requestId) {
        // This does nothing while there is no current dispatch. The callers have then already set
        // the state flags, and no screen appears.
        if (BravoService.currentDispatch != null) {
            DebugLog.debug(TAG, "startActivityDispatch()");
            Intent actIn = new Intent(this, DispatchActivity.class);
            actIn.putExtra("DISPATCH", requestId);
            // String concatenation turns a null street or number into the text "null" rather than
            // failing.
            String addrStr2 = BravoService.pendingDispatch.getStreet() + " " + BravoService.pendingDispatch.getStreetNumber();
            actIn.putExtra("TEXT2", addrStr2);
            String pickup = EMPTY_VALUE;
            // With addFlag off, TEXT3 is sent as an empty string.
            if (addFlag) {
                String despType = BravoService.pendingDispatch.getDispatchType();
                // With addFlag on, getDispatchType() must not return null, since equals is called
                // on it. Type "1" shows the stop name. Any other type shows zone code and zone
                // name, e.g. "12 Centre".
                if (despType.equals("1")) {
                    pickup = pickup + BravoService.pendingDispatch.getStopName();
                } else {
                    pickup = pickup + BravoService.pendingDispatch.getZoneCode();
                    pickup = pickup + " " + BravoService.pendingDispatch.getZoneName();
                }
            }
            actIn.putExtra("TEXT3", pickup);
            actIn.putExtra("TEXT4", BravoService.pendingDispatch.getRemarks());
            actIn.putExtra("DISP_NUMBER", BravoService.pendingDispatch.getDispatchNumber());
            int value3 = 0;
            // PREDISPATCH is sent as an int, so the receiver must read it with getIntExtra.
            // getStringExtra would return null.
            actIn.putExtra("PREDISPATCH", value3);
            String autoaccept = BravoService.pendingDispatch.getAutoAccept();
            // A missing value defaults to "0", so AUTOACCEPT and CAN_REJECT always carry a
            // non-null string.
            if (autoaccept == null) autoaccept = "0";
            actIn.putExtra("AUTOACCEPT", autoaccept);
            String canReject = BravoService.pendingDispatch.getCanReject();
            if (canReject == null) canReject = "0";
            actIn.putExtra("CAN_REJECT", canReject);
            int value4 = 2;
            // Auto mode is cleared before the screen starts, so nothing keeps treating this
            // dispatch as pending automatic handling once it is shown.
            setDispatchPending(false);
            // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT (0x20000). If a DispatchActivity is
            // already in the task, it is brought forward instead of a second one being stacked.
            actIn.setFlags(131072);
            // Request code 2 is the value onActivityResult receives when this dispatch screen
            // returns.
            startActivityForResult(actIn, value4);
            wakeScreen();
        }
    }

    public static void setNavFlag(boolean fq) {
        navFlag = fq;
    }

    /**
     * This uses the application context, not this activity, when loading the drawable.
     */
    private StateListDrawable getIconDrawable(int resId) {
        return ifac.td.taxi.helper.AppUtils.getButtonDrawable(resId, getAppContext());
    }


    public static final int CODE_CONTADO_FECHA = 45;

    public static final int CODE_ABONADO_FECHA = 49;
    public static final int CODE_ABONADO_NUMBER = 50;

    public static final int CODE_LOAD_ABONADO = 32;

    public static final int CODE_TTS = 1;

    public static final int CODE_SECOND_STEP = 2;
    public static boolean testMode = false;

    private static boolean printerReady = false;

    public static int refreshInterval = 60;

    private static boolean cardPaymentAllowed = false;
    private static boolean ticketsAllowed = true;
    private static boolean autoDispatchAllowed = true;

    private static int currentTariff = 0;
    private static boolean tariffEnabled = true;
    private static boolean meterConnected = true;

    private static int maxRetries = 0;
    private static int pollInterval = 0;
    private static boolean fastMode = true;

    private static int lastErrorCode = 0;

    private static boolean invoiceEnabled = false;
    private static String invoiceUrl = null;
    private static String bravoRestUrl = null;

    /**
     * ISO 4217 numeric currency code; 978 is the euro.
     */
    public static String CURRENCY_CODE = "978";

    public static String appVersionLabel = "";
    public static String lastMessage = "";
    public static String bravoCfgDefault = "000";

    // Ultima version instalada en el telefono
    public static String lastVersionCode = "000";

    public static boolean flagK = true;
    public static boolean autoPrint = true;
    /**
     * isLargeScreen overwrites this with the shorter screen side in pixels.
     */
    public static int pauseLimit = 480;
    /** Current screen height in pixels. */
    public static int screenHeight = 800;
    public static String deviceManufacturer = "";

    public static String androidRelease = "";
    public static int codeW = 236;

    public static String cancelMessage = "";
    public static String dialogExtraCo = "";
    public static String detailMessage = "";
    public static int pendingAction = 0;
    private static Notification dispatchNotification = null;

    /**
     * Does nothing while BravoService has no current dispatch. The result comes back under
     * CODE_SECOND_STEP.
     */
    private void startPredispatchActivity(String dispatch) {
        if (BravoService.currentDispatch != null) {
            DebugLog.debug(TAG, "startActivityPredispatch()");
            Intent intent = new Intent(this, DispatchActivity.class);
            intent.putExtra("DISPATCH", dispatch);
            intent.putExtra("TEXT2", BravoService.currentDispatch.getHeaderFirst() + " " + BravoService.currentDispatch.getHeaderSecond());

            String text = "";
            // TEXT3 stays empty when addFlag is false. The middle detail is included only when its
            // flag is exactly "1".
            if (addFlag) {
                text += BravoService.currentDispatch.getDetailFirst() + " ";
                if (BravoService.currentDispatch.getDetailMiddleFlag().equals("1")) {
                    text += BravoService.currentDispatch.getDetailMiddle() + " ";
                }
                text += BravoService.currentDispatch.getDetailLast();
            }
            intent.putExtra("TEXT3", text);
            intent.putExtra("TEXT4", BravoService.currentDispatch.getFooterText());
            intent.putExtra("DISP_NUMBER", BravoService.preDespacho.getField0());
            intent.putExtra("PREDISPATCH", 1);
            intent.putExtra("AUTOACCEPT", "0");
            // This is reset before launching so the shown state is set again by the new screen.
            isDispatchShown = false;
            startActivityForResult(intent, CODE_SECOND_STEP);
        }
    }

    public static void setPredispatchActive(boolean value) {
        predispatchActive = value;
    }

    public static boolean getCardPaymentAllowed() {
        // On first run, card payment stays off until BravoService reports it configured, whatever
        // cardPaymentAllowed says.
        if (isFirstRun() && !BravoService.isCardPaymentConfigured()) return false;
        return cardPaymentAllowed;
    }

    /**
     * Providers are tried in a fixed order: Ingenico, then the Lorlavan pinpad, then payment
     * provider 2. If none applies, the pending action is handled instead. Only the PaymentManager
     * branch converts amount using the configured decimal count.
     */
    private void startPaymentByCard(int amount) {
        DebugLog.debug(TAG, "paymentByCardSelected() " + amount);
        int fixedSize = 10;
        String format = "%d";
        String temp = String.format(Locale.US, format, amount);
        String value = TicketManager.formatField(9, fixedSize, temp);
        value = value.trim();
        if (isIngenicoPresent()) {
            payWithIngenico(value);
        } else if (ValidationUtils2.isPinPadReady()) {
            // The choice between the two pinpad sale calls depends on isFucEmpty(). Both pass 30
            // and the same amount.
            if (PinPadLorlavan.isFucEmpty()) {
                startPinpadSale(30, amount);
            } else {
                sendToBravoService(30, 1, "", amount);
            }
        } else if (getPinpadType() == 2) {
            new PaymentManager(this, ConversionUtils.toDecimal(amount, BravoService.getAmountDecimals()));
        } else {
            handlePendingAction();
        }
    }

    private void showStopDetected(String message) {
        DebugLog.debug(TAG, "showParadaDetectada " + message);

        // Any activity still open for the current fare type is closed first, so the stop dialog is
        // not drawn under it.
        finishActivityIfOpen(getFareType());

        setLastStop(message);
        TDActivity.cancelMessage = message;
        dialogExtraCo = getString(R.string.strParadaDetectada);
        detailMessage = "";
        screenState = 6;
        // Locale.US keeps the lowercase mapping independent of the device language before the text
        // is spoken.
        if (isAbonadoFechaActive()) sendIfServiceActive(dialogExtraCo.toLowerCase(Locale.US) + " " + message.toLowerCase(Locale.US));
        loadLayoutOkCancel2(true, true);
    }

    public static void setDispatchCancelled(boolean value){
        dispatchCancelled = value;
    }

    public static boolean getReceiptAllowed() {
        // A printing flag of "0" overrides devolverDespacho. With no config, the field alone
        // decides.
        if (BravoService.currentDispatch != null && BravoService.currentDispatch.getTicketCode().equals("0")) return false;
        return devolverDespacho;
    }

    private void showPrintMenu(int code) {
        gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
        gridAdapter2.useButtons = true;
        gridAdapter2.setItemCount(3);

        gridAdapter2.setItem(0, createButtonDrawable(2), R.drawable.imprimir, getString(R.string.strImprimir));
        gridAdapter2.setItem(1, createButtonDrawable(code), R.drawable.imprimir_2, getString(R.string.tickets_list));
        gridAdapter2.setItem(2, createButtonDrawable(1), R.drawable.cerrar, getString(R.string.strClose));

        gridView2 = new GridView(getApplicationContext());
        gridView2 = (GridView) findViewById(R.id.gridviewokcancel);
        gridView2.setNumColumns(3);
        gridView2.setAdapter(gridAdapter2);
    }

    /**
     * Null or empty messages are ignored. The text goes through handler with id 2 rather than
     * being shown here.
     */
    private void showToast4(String message) {
        if ((message != null) && (message.length() > 0)) {
            DebugLog.debug(TAG, "showToast() " + message);
            AppUtils.sendStringMessage(toastHandler, message, "MSG_ID", 2);
        }
    }

    public static void setWaitingForPayment(boolean value){
        trainingMode = value;
    }

    public static boolean getInvoiceAllowed() {
        // A printing flag of "0" overrides noHayClienteOcupado. With no config, the field alone
        // decides.
        if (BravoService.currentDispatch != null && BravoService.currentDispatch.getTicketCode().equals("0")) return false;
        return noHayClienteOcupado;
    }

    private void showPrintMenuWithInvoice(int code) {
        gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
        gridAdapter2.useButtons = true;
        gridAdapter2.setItemCount(4);
        gridAdapter2.setItem(0, createButtonDrawable(2), R.drawable.imprimir, getString(R.string.strImprimir));
        gridAdapter2.setItem(1, createButtonDrawable(code), R.drawable.imprimir_2, getString(R.string.tickets_list));
        gridAdapter2.setItem(2, createButtonDrawable(2), R.drawable.generate_invoice, getString(R.string.generate_invoice_option));
        gridAdapter2.setItem(3, createButtonDrawable(1), R.drawable.cerrar, getString(R.string.strClose));
        gridView2 = new GridView(getApplicationContext());
        gridView2 = (GridView) findViewById(R.id.gridviewokcancel);
        // Four buttons fit in one row in landscape and two rows of two in portrait.
        if(DisplayUtils.isLandscape(this)) {
            gridView2.setNumColumns(4);
        } else {
            gridView2.setNumColumns(2);
        }
        // defaultCols is 2, which is the index of the invoice item set above. Changing that field
        // or the item order changes which button gets disabled.
        if(!new MapController().getCurrent().isGenerateInvoiceEnabled()) {
            gridAdapter2.disableItem(defaultCols);
        }
        gridView2.setAdapter(gridAdapter2);
    }

    /**
     * The notification is built once and cached in a static field. Later calls re-post the same
     * object, so its text, time and intent stay as they were on the first build. Using the fixed
     * id 10070 replaces the shown notification instead of adding another one.
     */
    private void showDispatchNotification(String message) {
        DebugLog.debug(TAG, "showDispatchNotification()");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (dispatchNotification == null) {
            // When serviceBound is true, the tap reopens with this activity's own launching
            // intent. Otherwise a fresh intent for TDActivity is used.
            Intent notificationIntent = serviceBound ? getIntent() : new Intent(getApplicationContext(), TDActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            dispatchNotification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.tieneDespacho))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .build();
                dispatchNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                dispatchNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                dispatchNotification.defaults |= Notification.DEFAULT_VIBRATE;
                dispatchNotification.defaults |= Notification.DEFAULT_LIGHTS;
        }
        notificationManager.notify(10070, dispatchNotification);
    }

    public static void setPaymentDone(boolean value) {
        demoMode = value;
    }

    public static boolean getPrinterAvailable() {
        return devolverOcupado;
    }

    /**
     * Pads each line shorter than 24 chars with spaces to exactly 24 before its '\n'. "AB\n"
     * becomes "AB" plus 22 spaces plus "\n". Empty lines, lines of 24 or more, and a last line
     * with no '\n' are left as they are.
     */
    private String padToLineWidth(String text) {

        final int lineLength = 24;
        StringBuilder sb = new StringBuilder();
        int lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                if (lineCount > 0 && lineCount < lineLength) {
                    for (int j = 0; j < lineLength - lineCount; j++) {
                        sb.append(' ');
                    }
                }
                lineCount = 0;
                sb.append(c);
                continue;
            }
            lineCount++;
            sb.append(c);
        }
        return sb.toString();
    }

    private void loadDisplayText(int dFecha) {
        String dFechaString = "%d";
        String sFecha = String.format(Locale.US, dFechaString, dFecha);
        String text = TicketManager.formatField(1, 13, sFecha);
        final String goodExparado = text.trim();
        displayText = goodExparado.subSequence(0, goodExparado.length());
    }

    public static void setXmppCredentialsChanged(boolean value) {
        if (alarmActive != value) {
            DebugLog.debug(TAG, "set_credentialsXMPPChanged() " + (value ? "true" : "false"));
            alarmActive = value;
        }
    }

    public static boolean getTicketsAllowed() {
        return ticketsAllowed;
    }

    /**
     * Returns 0 for null, empty or unparseable input, so a real "0" and bad input look the same to
     * callers.
     */
    private static int parseIntSafe(String value) {
        int r = 0;
        if ((value != null) && (value.length() > 0)) {
            try {
                r = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                DebugLog.error(TAG, "myAtoi() NumberFormatException:" + ex);
            }
        }
        return r;
    }

    /**
     * Writes only when the code differs from the value getFareType() returns.
     */
    private static void setActiveRequestCode(int code) {
        int current = getFareType();
        if (current != code) {
            DebugLog.debug(TAG, "set_ActivityOpened(" + code + ") old_RequestCode=" + current);
            activeRequestCode = code;
        }
    }

    public static void setDispatchStarted(boolean value) {
        if (dispatchStarted != value) {
            DebugLog.debug(TAG, "set_ActivityDispatchStarted() " + (value ? "true" : "false"));
            dispatchStarted = value;
        }
    }

    public static boolean getDispatchAllowed() {
        return detalleServicios;
    }

    /**
     * A code of 0 or below never finishes anything. The tracked code is cleared before
     * finishActivity so the state already reads as closed.
     */
    private void finishActivityIfOpen(int code) {
        if ((code > 0) && (getFareType() == code)) {
            DebugLog.debug(TAG, "finishActivity(" + code + ")");
            setActiveRequestCode(0);
            finishActivity(code);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
     * failure is logged and shown as a toast.
     */
    private void dialPhone(String phone) {
        String result = "";
        if (AppUtils.isSimReady(this)) {
            String data = "tel:" + phone.trim();
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            } catch (Exception ex) {
                result = "ERROR: Telephone not enabled";
            }
        } else {
            result = "ERROR: SIM not ready";
        }
        if ((result != null) && (result.length() > 0)) {
            DebugLog.error(TAG, result);
            showToast4(result);
        }
    }

    public static void setDispatchPending(boolean value) {
        if (autoMode != value) {
            DebugLog.debug(TAG, "set_ActivityDispatchPending() " + (value ? "true" : "false"));
            autoMode = value;
        }
    }

    public static boolean getGpsAllowed() {
        return modificarImportesAbonado;
    }

    public static void setKioskMode(boolean value) {
        firstRun = value;
    }

    public static boolean getAutoDispatchAllowed() {
        return autoDispatchAllowed;
    }

    // Launches the Ingenico payment screen
    private boolean payWithIngenico(String textoMultiPropuesto) {

        ingenicoPresent = isIngenicoInstalled();
        if (isIngenicoPresent()) {
            final Intent intent = new Intent();
            intent.setClassName("com.ingenico.pos", "com.ingenico.pos.PayActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.ingenico.pos.amount", textoMultiPropuesto);
            intent.putExtra("com.ingenico.pos.function", 500);

            String message = getString(R.string.solicitandoAutorizacion) + "\n" + textoMultiPropuesto + getCurrencySymbol();
            showToast4(message);
            DebugLog.debug(TAG, message);
            DebugLog.debug(TAG, "invocaIngenico()");
            // The result comes back with request code 13, and the result handling must match that
            // number.
            startActivityForResult(intent, 13); // The request code to distinguish the activity
        }
        return ingenicoPresent;
    }

    public static int getCurrentTariff() {
        return currentTariff;
    }

    private void loadLayoutWaitPinpad(String digits) {
        DebugLog.debug(TAG, "loadLayoutWaitDatosLorlaVan()");
        TDActivity.cancelMessage = getString(R.string.pinpadLorlavan);
        dialogExtraCo = digits;
        detailMessage = "";
        screenState = 22;
        loadLayoutOkCancel2(true,false);
    }

    public static void setScreenLocked(boolean value){
        logAllowed = value;
    }

    private void showPinpadExpired(String digits) {
        DebugLog.debug(TAG, "loadLayoutLorlaVanCaduca()");
        TDActivity.cancelMessage = getString(R.string.pinpadLorlavan);
        dialogExtraCo = digits;
        detailMessage = "";
        screenState = 40;
        loadLayoutOkCancel2(true, false);
    }

    public static void setTicketPending(boolean value) {
        ticketPending = value;
    }

    public static boolean getTariffEnabled() {
        return tariffEnabled;
    }

    public static int getPendingRequests() {
        return pendingRequests;
    }

    public static void setDevMode(boolean value) {
        devMode = value;
    }

    private static boolean isDevAccount(String value) {
        String keyword = "@dev";
        boolean r = false;
        // Needs at least one char beyond the 4-char keyword, and null gives false. The same
        // applies to isTestAccount.
        if ((value != null) && (value.length() >= 5)) {
            r = value.contains(keyword);
        }
        return r;
    }

    public static void setTestMode(boolean value) {
        testMode = value;
    }

    public static boolean getMeterConnected() {
        return meterConnected;
    }

    private static boolean isTestAccount(String value) {
        String keyword = "@tst";
        boolean r = false;
        if ((value != null) && (value.length() >= 5)) {
            r = value.contains(keyword);
        }
        return r;
    }

    public static int getMaxRetries() {
        return maxRetries;
    }

    // Parses a decimal amount into an integer scaled by the configured number of decimals
    private int parseScaledAmount(String amountText) {
        int r = 0;
        if ((amountText != null) && (amountText.length() > 0)) {
            int pos = amountText.indexOf('.');
            // A dot wins over a comma. With neither, pos is the length, so the whole text is the
            // integer part and the fraction step below is skipped.
            if (pos == -1) pos = amountText.indexOf(',');
            if (pos == -1) pos = amountText.length();

            final String text = amountText.substring(0, pos);
            r = parseIntSafe(text);
            for (int i = 0; i < BravoService.getAmountDecimals(); i++) {
                r *= 10;
            }

            if (amountText.length() > pos) {
                // Here end is pulled back to the text length, so a short fraction such as "5" is
                // read as is and then right-padded to "50".
                int end = pos + 1 + BravoService.getAmountDecimals();
                while (end > amountText.length()) {
                    end -= 1;
                }
                final String fraction = amountText.substring(pos + 1, end);
                String fractionScaled = fraction;
                while (fractionScaled.length() < BravoService.getAmountDecimals()) {
                    fractionScaled += "0";
                }
                final int length = parseIntSafe(fractionScaled);
                r = r + length;
            }
        }
        return r;
    }

    public static void setPrinterReady(boolean value) {
        printerReady = value;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    /**
     * Speaks only in one of the three abonado modes. Otherwise it returns false and says nothing.
     */
    private boolean sendIfServiceActive(String value) {
        boolean result = true;
        if (!isAbonadoFechaActive() && !isAbonadoNumberActive() && !isCode51Active()) {
            result = false;
        } else {
            BravoService.setTtsRequest(true, value);
        }
        return result;
    }

    public static int getPollInterval() {
        return pollInterval;
    }

    public static boolean getFastMode() {
        return fastMode;
    }

    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    public static void setNotificationShown(boolean value){
        notificationShown = value;
    }

    public static boolean getPinpadPresent() {
        return mostrarDireccionTckSrv;
    }

    public static void setWarnedDownloadCfg(boolean value) {
        if (warnedDownloadCfg != value) {
            DebugLog.debug(TAG, "set_warnedDownloadCfg=" + value);
            warnedDownloadCfg = value;
        }
    }

    public static boolean isInvoiceEnabled() {
        return invoiceEnabled;
    }

    public static String getInvoiceUrl() {
        return invoiceUrl;
    }

    public static String getBravoRestUrl() {
        return bravoRestUrl;
    }

    /**
     * 1250 gives "12.50€. \n ". DecimalFormat takes its decimal separator from the default locale.
     */
    public static String formatCents(int value) {
        String format = "0.00";
        String result = new DecimalFormat(format).format((double) value / 100) + "€. \n ";
        return result;
    }

    /**
     * 125 gives "2:05" and 3725 gives "62:05", since minutes are not folded into hours. Zero or
     * negative input gives "".
     */
    private String formatElapsed(long elapsedSeconds) {
        String format = "";

        long minutes;
        long seconds;
        if (elapsedSeconds > 0) {
            minutes = elapsedSeconds / 60;
            seconds = elapsedSeconds % 60;
            format = "%01d:%02d";
            format = String.format(format, minutes, seconds);
        }
        return format;
    }

    /**
     * Returns "" when username is null or empty. Host checks run in order (VRF tag, then dev, then
     * test), so the first match wins. Parameters are appended without encoding, a null adds no
     * '?', and an empty string leaves a trailing '?'.
     */
    public static String buildApiUrl(String username, String method, String parameters) {
        String result = "";
        if ((username != null) && (username.length() > 0)) {
            String coreUrl = "https://api.example/api/";
            if (isVrfTag(username)) coreUrl = "https://cloud.api.example/api/";
            else if (isDevAccount(username)) coreUrl = "https://dev.api.example/api/";
            else if (isTestAccount(username)) coreUrl = "https://test.api.example/api/";
            if (prefs != null) coreUrl = prefs.getString("API_URL", coreUrl);

            String status = coreUrl + method;
            StringBuffer s = new StringBuffer(status);
            if (parameters != null) {
                s.append('?');
                s.append(parameters);
            }
            result = s.toString();
        }
        return result;
    }

    // Returns the latitude (pair == false) or the longitude (pair == true) in degrees/minutes notation
    private String formatCoordinate(boolean pair, String coordinate) {
        String result = null;

        if ((coordinate != null) && (coordinate.length() >= 21)) {
            final String coordinate0 = "0000.0000";
            final String coordinate1 = "00000.0000";

            if (coordinate.substring(0, 9).equals(coordinate0) && coordinate.substring(10, 20).equals(coordinate1)) {
                result = "";
            } else {
                int gradesLenght = 2;
                int leftIndex = 0;
                int rightIndex = gradesLenght;
                if (coordinate.charAt(0) == '0') {
                    leftIndex = 1;
                    rightIndex = 2;
                }
                // (char) 176 is the degree sign. A single leading zero is dropped from the
                // degrees, so "4123.4567N" gives 41°23.4567'N and "0523.4567N" gives 5°23.4567'N.
                final String grades = coordinate.substring(leftIndex, rightIndex) + (char) 176;

                leftIndex = 2;
                rightIndex = leftIndex + 7;
                final String minutes = coordinate.substring(leftIndex, rightIndex) + "'";
                final char secondsLetter = coordinate.charAt(9);
                final String gradesMinutesSeconds = grades + minutes + secondsLetter;

                leftIndex = 10;
                // Up to two leading zeros of the three longitude degree digits are skipped, so
                // "00210.1234E" gives 2°10.1234'E.
                if (coordinate.charAt(leftIndex) == '0') {
                    leftIndex += 1;
                    if (coordinate.charAt(leftIndex) == '0') leftIndex += 1;
                }
                rightIndex = 13;
                final String grades0 = coordinate.substring(leftIndex, rightIndex) + (char) 176;

                leftIndex = rightIndex;
                rightIndex = leftIndex + 7;
                final String minutes0 = coordinate.substring(leftIndex, rightIndex) + "'";
                final char seconds0Letter = coordinate.charAt(rightIndex);
                final String gradesMinutesSecs0 = grades0 + minutes0 + seconds0Letter;

                result = pair ? gradesMinutesSecs0 : gradesMinutesSeconds;
            }
        } else {
            result = null;
        }
        return result;
    }

	/**
	 * This has the same value as CODE_34, so the two cannot be told apart by value or used as
	 * separate cases in one switch.
	 */
	public static final int CODE_34B = 34;

    public static final int MSG_TIME_LEFT = 58;
    public static final int MSG_STOP_CHECK = 16;

    public static boolean enabledFlag = true;
    public static boolean activeFlag = false;

    public static int numStoredTxs = 0;
    public static int defaultWidth = 480;

    public static String txsIsAvisado = "";
    public static boolean importesPending = false;
    public static boolean importesOpen = false;

    private int pendingTypeA = 0;

    /**
     * Builds the receipt as one string with '\r' as the line separator. When printing is enabled,
     * only the date, the STORNO banner and the amount are written, and the configured header and
     * footer lines are skipped.
     */
    private String buildReceiptText(boolean tipoRec, String date, String comercio, String aiic, String num_op, String num_serie,
    	String comp_esc, String caducidad, String stan_string, String num_aut, String mod_on_string, String importe, String muestraCorteNoFirma) {
    
    	String recibo = "";
    	String[] recAdic = new String[8];
    	
    	// Header lines come from the parameter table. A line is used only if it is present and
    	// parseTicketFlag gives non-zero, so missing entries leave no blank line.
    	if (BravoService.dataStore != null && !isPrintingEnabled()) {
    		recAdic[0] = BravoService.dataStore.getText(5, 152);
    		if (recAdic[0] != null && TicketManager.parseTicketFlag(recAdic[0]) != 0) {
    		    recibo += recAdic[0];
    		    recibo += '\r';
    		}
    		recAdic[1] = BravoService.dataStore.getText(5, 153);
    		if (recAdic[1] != null && TicketManager.parseTicketFlag(recAdic[1]) != 0) {
    		    recibo += recAdic[1];
    		    recibo += '\r';
    		}
            recAdic[2] = BravoService.dataStore.getText(5, 154);
            if (recAdic[2] != null && TicketManager.parseTicketFlag(recAdic[2]) != 0) {
                recibo += recAdic[2];
                recibo += '\r';
            }
            recAdic[3] = BravoService.dataStore.getText(5, 245);
            if (recAdic[3] != null && TicketManager.parseTicketFlag(recAdic[3]) != 0) {
                recibo += recAdic[3];
                recibo += '\r';
            }
            recAdic[4] = BravoService.dataStore.getText(5, 246);
            if (recAdic[4] != null && TicketManager.parseTicketFlag(recAdic[4]) != 0) {
                recibo += recAdic[4];
                recibo += '\r';
            }
            recAdic[5] = BravoService.dataStore.getText(5, 247);
            if (recAdic[5] != null && TicketManager.parseTicketFlag(recAdic[5]) != 0) {
                recibo += recAdic[5];
                recibo += '\r';
            }

            // Separador ficticio
            recibo += '\r';
    	}
    	
		if (!isPrintingEnabled()) {
    	    if (comercio != null && comercio.length() > 0) {
    		    recibo += "Eserc.   ";
    		    recibo += TicketManager.formatField(0, 15, comercio);
    	        recibo += '\r';
    	    }
    	    if (aiic != null && aiic.length() > 0) {
    	        recibo += "A.I.I.C.     ";
    	        recibo += TicketManager.formatField(0, 11, aiic);
    	        recibo += '\r';
    	    }
	    }

	    // Dates shorter than 10 characters are left out entirely. The first ten are split into
	    // pairs: "1209171530" gives "Data 12/09/17  Ora 15:30".
	    if (date != null && date.length() >= 10) {
	        String fecha = "Data ";
    		fecha += date.substring(0, 2);
    	    fecha += "/";
    		fecha += date.substring(2, 4);
    	    fecha += "/";
    		fecha += date.substring(4, 6);
    		fecha += "  Ora ";
    		fecha += date.substring(6, 8);
    	    fecha += ":";
    		fecha += date.substring(8, 10);
    	    recibo += TicketManager.formatField(0, 24, fecha);
	        recibo += '\r';
	    }

	    if (!isPrintingEnabled()) {
    		if (num_serie != null && num_serie.length() > 0) {
    			recibo += "TML ";
    			recibo += num_serie;
    		    if (stan_string != null && stan_string.length() > 0) {
        		    recibo += " STAN ";
                    recibo += stan_string;
                }
    			recibo += '\r';
    		}

            // For a normal sale the AUT line goes here. For a reversal it is written after this
            // block, just before the STORNO banner, so it appears once in either case.
            if (!tipoRec) {
                if (mod_on_string != null && mod_on_string.length() > 0) {
                    recibo += "Mod. Online     B.C. ";
                    recibo += mod_on_string;
                    recibo += '\r';
                }

                if (num_aut != null && num_aut.length() > 0) {
                    recibo += "AUT. ";
                    recibo += num_aut;
                    if (num_op != null && num_op.length() > 0) {
                        recibo += " OPER. ";
                        recibo += num_op;
                    }
                    recibo += '\r';
                }
            }

	    	if (comp_esc != null && comp_esc.length() > 0) {
    			recibo += "PAN ";
                recibo += TicketManager.formatField(22, 20, comp_esc);
    			recibo += '\r';
    		}

            if (caducidad != null && caducidad.length() > 0) {
                recibo += "SCAD ";
                recibo += TicketManager.formatField(22, 19, caducidad);
                recibo += '\r';
            }
	    }
	    
	    if (tipoRec) {
			if (!isPrintingEnabled() && num_aut != null && num_aut.length() > 0) {
				recibo += "AUT. ";
				recibo += num_aut;
				if (num_op != null && num_op.length() > 0) {
				    recibo += " OPER. ";
					recibo += num_op;
				}
				recibo += '\r';
			}
            recibo += "  ------ STORNO ------  ";
            recibo += '\r';
        }
	    
        if (importe != null && importe.length() > 0) {
    	    recibo += '\r';
    	    // When printing is enabled, one extra blank line is added before the amount.
    	    if (isPrintingEnabled()) recibo += '\r';
    	    recibo += "IMPORTO EUR ";
            recibo += TicketManager.formatField(22, 12, importe);
            recibo += '\r';
            recibo += '\r';
    	}

	    if (!isPrintingEnabled()) {
    	    recibo += "    TRANS. ESEGUITA";
    		recibo += '\r';
    	    // muestraCorteNoFirma must not be null, since equals is called on it. The value "2"
    	    // leaves out the signature block and its cut line.
    	    if (!muestraCorteNoFirma.equals("2")) {
                if (tipoRec)
                    recibo += "- FIRMA DELL'ESERCENTE -";
                else
                    recibo += "-- FIRMA DEL TITOLARE --";
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += '\r';
    	    	recibo += "------------------------";
    			recibo += '\r';
    	    }

            // Pie del ticket
            if (BravoService.dataStore != null) {
                recibo += '\r';
                // The recAdic slots are reused for the footer texts, overwriting the header values
                // read above.
                recAdic[0] = BravoService.dataStore.getText(5, 155);
                if (recAdic[0] != null && TicketManager.parseTicketFlag(recAdic[0]) != 0) {
                    recibo += recAdic[0];
                    recibo += '\r';
                }
                recAdic[1] = BravoService.dataStore.getText(5, 156);
                if (recAdic[1] != null && TicketManager.parseTicketFlag(recAdic[1]) != 0) {
                    recibo += recAdic[1];
                    recibo += '\r';
                }
                recAdic[2] = BravoService.dataStore.getText(5, 157);
                if (recAdic[2] != null && TicketManager.parseTicketFlag(recAdic[2]) != 0) {
                    recibo += recAdic[2];
                    recibo += '\r';
                }
                recAdic[3] = BravoService.dataStore.getText(5, 158);
                if (recAdic[3] != null && TicketManager.parseTicketFlag(recAdic[3]) != 0) {
                    recibo += recAdic[3];
                    recibo += '\r';
                }
                recAdic[4] = BravoService.dataStore.getText(5, 159);
                if (recAdic[4] != null && TicketManager.parseTicketFlag(recAdic[4]) != 0) {
                    recibo += recAdic[4];
                    recibo += '\r';
                }
                recAdic[5] = BravoService.dataStore.getText(5, 92);
                if (recAdic[5] != null && TicketManager.parseTicketFlag(recAdic[5]) != 0) {
                    recibo += recAdic[5];
                    recibo += '\r';
                }
                recAdic[6] = BravoService.dataStore.getText(5, 93);
                if (recAdic[6] != null && TicketManager.parseTicketFlag(recAdic[6]) != 0) {
                    recibo += recAdic[6];
                    recibo += '\r';
                }
                recAdic[7] = BravoService.dataStore.getText(5, 94);
                if (recAdic[7] != null && TicketManager.parseTicketFlag(recAdic[7]) != 0) {
                    recibo += recAdic[7];
                    recibo += '\r';
                }
            }
	    }
	    
	    return recibo;
	}

	// -------------------------------------------------------------------------------------------------------------------
	// Metodes auxiliars
	// -------------------------------------------------------------------------------------------------------------------
	
	private void openPinpadConfig(int param1, int param2) {
		// Configuracio parametres pinpad
		Intent intent = new Intent(this, PinpadConfigActivity.class);
        intent.putExtra("USUARIO", PinPadLorlavan.getRefundId());
        intent.putExtra("PASSWORD", "");
        intent.putExtra("FUNCTION", param1);
        intent.putExtra("AMOUNT", param2);
        // The result comes back under REQUEST_CODE_15, with FUNCTION and AMOUNT passed through
        // unchanged from the arguments.
        startActivityForResult(intent, REQUEST_CODE_15);
	}

	/**
	 * The amounts screen opens only when the service is bound, the activity is not stopped and it
	 * is in the foreground. Otherwise the request is parked in importesPending with pendingAction set to the
	 * timeout, and the main screen is restored.
	 */
	private void openImportes(int amountValue, int paymentType, int paymentLabel, int abonadoButtons, int cardDetected) {
		DebugLog.debug(TAG, "abrirPantallaImportes()");
		// Cleared first so that a deferred open does not leave an amount from an earlier screen.
		printAmount = 0;
		if (!serviceBound) {
			DebugLog.debug(TAG, "abrirPantallaImportes() !mBound ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
		else if (stopped) {
			DebugLog.debug(TAG, "abrirPantallaImportes() mStopped ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
        else if (!isEnPrimerPlano()) {
        	DebugLog.debug(TAG, "abrirPantallaImportes() !mEstoyEnPrimerPlano ");
        	pendingAction = timeoutSeconds;
            importesPending = true;
            restoreMainScreen();
        }
		else {
			closeLayout();
			DebugLog.debug(TAG, "abrirPantallaImportes() mBound ");
			
			cancelDispatch();
			finishActivityIfOpen(getFareType());
			importesPending = false;
			importesOpen = true;
			
		  	// Inicio MENU IMPORTES
			startImportesActivity(amountValue, paymentType, paymentLabel, abonadoButtons, cardDetected);
		}
    }

	private void processImportesResult(int retornAmount, int result, int mainAmount, int extraAmount, int otherAmount, int tollAmount, int printVal, int screenType) {
		DebugLog.debug(TAG, "endActivityImportes() carrera=" + mainAmount);
		
		importesPending = false;
		importesOpen = false;
		if (BravoService.meterAmount != mainAmount) {
			DebugLog.debug(TAG, "Importe modificado " + BravoService.meterAmount + " -> " + mainAmount);
		    BravoService.meterAmount = mainAmount;
		}
		if (BravoService.meterExtraAmount != extraAmount) {
			DebugLog.debug(TAG, "Extras modificados " + BravoService.meterExtraAmount + " -> " + extraAmount);
		    BravoService.meterExtraAmount = extraAmount;
		}
		// Unlike the ride and extras amounts, which are overwritten whenever they differ (even
		// with zero), other and toll amounts are only taken when positive, so a zero here keeps
		// the previous value.
		if (BravoService.variousAmount != otherAmount && otherAmount > 0) {
			DebugLog.debug(TAG, "Varios modificados " + BravoService.variousAmount + " -> " + otherAmount);
		    BravoService.variousAmount = otherAmount;
		    BravoService.meterExtraAmount += otherAmount;
		}
		if (BravoService.tollsAmount != tollAmount && tollAmount > 0) {
			DebugLog.debug(TAG, "Peajes modificados " + BravoService.tollsAmount + " -> " + tollAmount);
		    BravoService.tollsAmount = tollAmount;
		    BravoService.meterExtraAmount += tollAmount;
		}
		printAmount = printVal;
		loadDisplayText(printVal);		// Carga datos de Importes
		refreshTexts();
		
		// Resultado de la pantalla de Importes es OK
		if (result == RESULT_OK) {				
			// A return amount takes precedence over the chosen payment type. A card choice with a
			// zero amount starts nothing and does not end the service.
			if (retornAmount > 0) {
			    DebugLog.debug(TAG, "RETORNO A DESPACHADO");
				sendToBravoService(1, 3, "RETORNO", 0);
			}
			// TARJETA SELECCIONADA
			else if (screenType == 1) {
				// IMPORTE DIFERENTE DE CERO
				if (printVal > 0) 
				    startPaymentByCard(printVal);
			}
			// CONTADO seleccionado
			else {
				endService2("CONTADO");
			}
		}			
		// Resultado de la pantalla de Importes es KO
		else {
		    // El abonado se paga en la calle
			if (pendingTypeA == 2) {
			    DebugLog.debug(TAG, "ABONADO CALLE");

                // The layout is loaded only when invokeIngenicoPrivativa returns false.
                if(!invokeIngenicoPrivativa()) {
                    loadLayoutAbonadoCalle2();
                }
			}
			// El abonado se paga de otra manera
			else if (BravoService.flagWaitingOpen && BravoService.currentDispatch != null) {
				// caso especial de retorno a despachado
				if (retornAmount > 0) {
				    DebugLog.debug(TAG, "RETORNO A DESPACHADO");
					sendToBravoService(1, 3, "RETORNO", 0);
				}
				// Es abonado
				else {
					// currentDispatch is non-null here because the enclosing condition checks it.
					int abType = parseIntSafe(BravoService.currentDispatch.getBillingType());
					DebugLog.debug(TAG, "ABONADO DESPACHO tipoCliente=" + abType);
					if (BravoService.isCardClientType(abType)) {
						boolean wasPending = invokeIngenicoPrivativa();
						if (!wasPending) {
							loadLayoutAbonadoTarjeta2();
						}
					}
					else if (BravoService.isTotalsClientType(abType)) {
						openTotalsActivity();
					}
					else {
						endService2("ABONADO");
					}
				}
			}
		}
		// Cierre menu de importes
		closeImportesActivity();
	}

	private void onAbonadoResult(int resultCode, Intent data) {
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		String rcLabelOut = data.getStringExtra("subscriber");
		// The name is stored before the numbers are compared, so it is kept even when the
		// subscriber turns out not to match.
		BravoService.setSubscriberName(data.getStringExtra("name"));

		int t1;
		int t2;
		try {
			t1 = Integer.parseInt(BravoService.currentDispatch.getSubscriber());
			t2 = Integer.parseInt(rcLabelOut);
		}
        catch (NumberFormatException e) {
			// An unparsable number on either side forces 0 against 1, so a parse failure always
			// takes the mismatch path. Numbers are compared as integers, so "007" and "7" match.
			t1 = 0;
			t2 = 1;
		}

        if (t1 == t2) {
            BravoService.subscriberChecked = true;
            handleScreenState();
        }
		else {
		    String msg1 = "ERROR, EL NUMERO DE ABONADO DE LA TARJETA NO COINCIDE CON EL DE CENTRAL";
            String msg2 = "ABONADO INCORRECTO";
        	showNeutralDialog(msg1, msg2, false);
			screenState = 0;
			appInit();
		}
	}

    // -------------------------------------------------------------------------------------------------------------------
    // funcio: guarda el valor de la transaccio segons el tipus
    // -------------------------------------------------------------------------------------------------------------------
    public static void storeSlotPayload(int type, String value) {
        // Null or empty values and types other than 0, 1 and 4 are ignored. Any stored value sets
        // nifValid.
        if (value != null && value.length() > 0) {
            if (type == 0) {
                txsImportAb = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_IMPORT_AB) " + value);
            } else if (type == 1) {
                txsImportServei = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_IMPORT_SERVEI) " + value);
            } else if (type == 4) {
                txsAcceptDispatch = value;
                nifValid = true;
                DebugLog.debug(TAG, "storePersistTx(TD_ACEP_DESP_V2) " + value);
            }
        }
    }

    private void launchIntent(Intent txIntent, int rxCode) {
    	// A request code of zero or less starts nothing and leaves any open fare activity in
    	// place.
    	if (rxCode > 0){
    		int fType = getFareType();
    		// The open fare activity is closed before the new one is launched, and the request
    		// code is recorded before startActivityForResult.
    		if (fType > 0) finishActivityIfOpen(fType);
            DebugLog.debug(TAG, "myOpenActivityForResult(" + rxCode + ")");
    		setActiveRequestCode(rxCode);
    		startActivityForResult(txIntent, rxCode);
    	}
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Parametros por defecto
    // -------------------------------------------------------------------------------------------------------------------
    private void applyPreferences(SharedPreferences prefs) {
    	// A null argument falls back to the "tdconfig" preferences.
    	if(prefs == null) {
			prefs = getSharedPreferences("tdconfig", MODE_PRIVATE);
		}
		if(prefs != null) {
			// Stored texts only fill in values that are empty. Newlines are turned into '\r' to
			// match the receipt line separator.
			if ((BravoService.pendingDestination == null || BravoService.pendingDestination.length() == 0)
				&& prefs.contains("RECIBO")) {
        		BravoService.pendingDestination = prefs.getString("RECIBO", "");
            	BravoService.pendingDestination = BravoService.pendingDestination.replaceAll("\n", "\r");
            }
			if ((BravoService.dispatchText == null || BravoService.dispatchText.length() == 0)
				&& prefs.contains("RESUMEN")) {
        		BravoService.dispatchText = prefs.getString("RESUMEN", "");
            	BravoService.dispatchText = BravoService.dispatchText.replaceAll("\n", "\r");
            }
		} 
    }

    public static void setRingtoneUri(Uri newUri) {
    	// URIs are compared by their string form, so setting an equal URI again neither replaces
    	// it nor logs. Null always clears it.
    	if (newUri == null) {
    		photoUri = null;
            DebugLog.debug(TAG, "set_ringtoneUri() = null");
    	}
    	else if (photoUri == null) {
    		photoUri = newUri;
            DebugLog.debug(TAG, "set_ringtoneUri() " + newUri.toString());
    	}
    	else if (!photoUri.toString().equals(newUri.toString())) {
    		photoUri = newUri;
            DebugLog.debug(TAG, "set_ringtoneUri() " + newUri.toString());
    	}
    }


    /**
     * Some what codes are shared: MSG_NO_ACKS and MSG_NO_INTERNET are both 50, MSG_PARADA and
     * MSG_STOP_DETECTED are both 16, and MSG_RING_MESSAGE and MSG_SCREEN_RING are both 25. The
     * handler cannot tell these aliases apart.
     */
    public static final int MSG_DOOR_NOTICE = 20;
    public static final int MSG_NOTICE = 22;
    public static final int MSG_REFRESH = 23;
    public static final int MSG_RING_MESSAGE = 25;
    public static final int MSG_NO_ACKS = 50;
    public static final String TXS_PREFIX = "TXS_";
    public static final String KEY_LIGHT_ON = "LIGHT_ON";
    public static final int MSG_BRAVO_CONFIG = 49;
    public static final int MSG_NO_INTERNET = 50;
    public static final int MSG_PENDING_AMOUNT = 51;
    public static final int MSG_PENDING_TEXT = 53;
    public static final String KEY_CONFIG_COURTESY = "CONFIG_COURTESY";
    public static final int MSG_EHAIL_AMOUNT = 10;
    public static final int MSG_TITLE = 12;
    public static final int MSG_PARADA = 16;
    public static final int MSG_CHANGE_STATE = 1;
    public static final int MSG_SYNC_REQUEST = 29;
    public static final int MSG_SYNC_REPLY = 30;
    public static final int MSG_CANCEL_MESSAGE = 32;
    public static final int MSG_DISPATCH = 3;
    public static final int MSG_SUBASTA = 4;
    public static final int MSG_MENSAJE = 5;
    public static final String KEY_MINUTES_BEFORE_WARNING = "MINUTES_BEFORE_WARNING";
    public static final int SERVICE_TYPE_CENTRAL = 1;
    public static final int SERVICE_TYPE_STREET = 2;

    public static final int MSG_TRIP_CANCELED = 6;
    public static final int MSG_DISPATCH_TIMEOUT = 7;
    public static boolean extendedMode = false;

    public static int stateCounter = 0;

    private boolean enteredFromSkyglass;


    public static final int MSG_STOP_DETECTED = 16;
    public static final int MSG_DIRECTIVE = 41;
    public static final int MSG_SCREEN_MESSAGE = 24;
    public static final int MSG_SCREEN_RING = 25;
    public static final int MSG_SERVICE_START = 57;

    private static int minutesLeft;
    public static TaxiSettings settings = new TaxiSettings();
    public static boolean compactMode = false;
    public static String lastInfoText = "";
    public static String zoneCode = "000";
    public static String stopCode = "000";
    public static boolean screenLocked = false;
    public static boolean nightMode = false;
    public static boolean vibrationEnabled = true;
    public static int screenWidth = 480;
    public static TaxiSettings previousSettings = null;
    public static int selectedStop = 0;
    public static ArrayList<String> stopList = null;
    public static int stopCount = 0;
    public static int layoutWidth = 480;

    private static String taxiStatus = "?";
    public static boolean btSettingsOpen = false;
    private static int carreraScreen = 0;
    private static int extrasAmount = 0;

    private static int savedFlagA = 0;
    private static int savedFlagB = 0;
    private static int savedFlagC = 0;
    public static String dispatchText = "";
    public static String centralText = "";

    public static boolean alertPending = false;

    private static String auctionText = "";
    private static boolean auctionActive = false;

    private static int pinpadAmount = 0;
    private static int pinpadOperation = 0;

    private static boolean dispatchAckReceived = false;

    public static String primaryNotice = "";
    public static String secondaryNotice = "";
    public static String screenMessage = "";

    private boolean timeWarningActive;
    private int pendingTypeB = 0;

    /**
     * Handles incoming messages.
     * 
     * @param msg
     */
    private void handleServiceMessage(Message msg) {

        // A null message is ignored entirely, including the trace at the end.
        if (msg != null) {
            Bundle data = msg.getData();

            switch (msg.what) {

            case 1:
                // Service state has changed.
                if (data != null && data.containsKey("STATE")) {
                    int state = data.getInt("STATE");

                    // The side effects of a state change run only when the state really differs.
                    // The summary check and refreshTexts below run for every state message, even a
                    // repeated one.
                    if (state != currentState) {

                        LocationTracker.resetMessage();

                        DebugLog.debug(TAG, "WHAT_CHANGE_STATE " + state);
                        auctionActive = false;
                        createServiceConnection = "";
                        
                        // This switch reads the state being left, and the switch below reads the
                        // state being entered. Both depend on currentState still holding the old
                        // value, so it must only be assigned after them. Leaving state 1 falls
                        // through, so it clears the dispatch and also drops any stored Ingenico
                        // ticket, as leaving 4, 7 or 9 does.
                        switch (currentState) {
                        case 1:
                            cancelDispatch();
                        case 4:
                        case 7:
                        case 9:
                            if (ingenicoTicket.length() > 0) {
                                DebugLog.debug(TAG, "Delete Ingenico Ticket");
                                ingenicoTicket = "";
                            }
                            break;
                        default:
                            break;
                        }
                        
                        switch (state) {
                        case 1:
                            stopStatusTimer();
                            cancelDispatch();
                            closeLayout();
                            finishInfoZonasActivity();
                            btSettingsOpen = false;
                            if (isBravoServiceActive()) {
                                disableService();
                            }
                            break;
                        // Entering state 2 closes dialogs, turns location on, and then falls
                        // through into the state 6 check. Coming from 5, 8 or 10 with a mandatory
                        // ticket, a pending receipt is printed (result 1) or confirmed virtually
                        // (result 2).
                        case 2:
                            closeLayout();
                            setLocationEnabled(true);
                        case 6:
                            switch (currentState) {
                            case 5:
                            case 8:
                            case 10:
                                if (MeterConfig.getTicketOptional() == 0) {
                                    switch (checkTicketPending(false)) {
                                    case 1:
                                        printReceipt(false);
                                        break;
                                    
                                    case 2:
                                        printTicketByAmount();
                                        break;

                                    default:
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 4:
                        case 7:
                        case 9:
                            // Printing is cancelled only in mode 3, but the print timer is
                            // cancelled for every entry into 4, 7 or 9.
                            if (currentMode == 3) {
                                stopStatusTimer();
                            }

                            stopStatusTimer();
                            ImportesActivity.resetCounters();
                            // Only these screens are rebuilt when entering 4, 7 or 9; any other
                            // screen is left as it is.
                            switch (screenState) {
                            case 2:
                            case 3:
                            case 10:
                            case 14:
                            case 15:
                            case 16:
                            case 19:
                            case 20:
                            case 25:
                            case 26:
                            case 34:
                            case 35:
                            case 41:
                            case 42:
                                appInit();
                                break;
                            default:
                                break;
                            }
                            
                            finishInfoZonasActivity();
                            break;
                        case 5:
                        case 8:
                        case 10:
                            // Entering 5, 8 or 10 marks the screen as not ready.
                            screenReady = false;
                            break;
                        default:
                            break;
                        }

                        // This is assigned only after both switches have run, because they read
                        // the previous state. Moving it earlier would break the fall-through
                        // checks on currentState 5, 8 and 10.
                        currentState = state;
                    }

                    // An open amount summary is closed unless the service is in 5, 8 or 10. It is
                    // closed with the stored trip and supplement amounts, and importeMode above 0
                    // is passed as -1.
                    if (importesPending) {
                        switch (BravoService.currentState) {
                        case 5:
                        case 8:
                        case 10:
                            break;
                        default:
                            DebugLog.debug(TAG, "cerramos pantalla ImportesActivity sin haberla abierto");
                            processImportesResult(0, importeMode > 0 ? -1 : 0, carreraScreen, extrasAmount, 0, 0, carreraScreen + extrasAmount, 0);
                            break;
                        }
                    }

                    refreshTexts();
                    autoSaveEnabled = true;
                }

                break;

            case 2:
                if (data != null) {
                    // Received printer status
                    String status = data.getString("STATUSLPT");
                    // The printer status is only acted on when it changed. Screens 9, 12, 14 and
                    // 26 are rebuilt with the current back and cancel permissions.
                    if (!status.equals(getLptStatus())) {
                        DebugLog.debug(TAG, "STATUS_LPT " + getLptStatus() + " -> " + status);
                        setLptStatus(status);
                        savePreferences2();
                        refreshTexts();

                        switch (screenState) {
                        case 9:
                        case 12:
                        case 14:
                        case 26:
                            loadLayoutOkCancel2(allowBack, allowCancel);
                            break;
                        default:
                            break;
                        }
                    }
                }

                break;

            case 3:
                // The block and ack flags are reset for every dispatch message, even one without a
                // DISPATCH payload, so a new dispatch starts unacknowledged.
                dispatchBlocked = false;
                dispatchAckReceived = false;
                // Dispatch or reservation.
                if (data != null && data.containsKey("DISPATCH")) {
                    DebugLog.debug(TAG, "WHAT_DISPATCH");
                    showWithDispatch(data.getString("DISPATCH"));
                }
                break;

            case 4:
                if (data != null && data.containsKey("SUBASTA")) {
                    String msgSubasta = data.getString("SUBASTA");
                    if (msgSubasta != null && msgSubasta.length() > 0) {
                        DebugLog.debug(TAG, "WHAT_SUBASTA");
                        auctionText = msgSubasta;
                        showSubasta(auctionText);
                    }
                }
                break;

            case 5:
                // Message (show and keep)
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE");
                    dispatchMessage = data.getString("MENSAJE");
                    addMessage("(M)" + dispatchMessage);
                    setSelectedIndex(getDefaultValue());
                    appInit();
                    String part = "";
                    // Only the text after the first 17 characters is spoken. A message of 17
                    // characters or fewer speaks just the spoken prefix with an empty part.
                    if (dispatchMessage != null && dispatchMessage.length() > 17) {
                        part = dispatchMessage.substring(17);
                    }
                    updateScreen();

                    if (isTtsEnabled()) {
                        speak(getString(R.string.tts_received_message) + ": " + 
                                    ConversionUtils.normalizeText(part));
                    }
                }

                break;

            case 6:
                cancelNotification();
                cancelDispatch();
                if (isTtsDispatchEnabled() || isTtsEnabled() || isTtsMsgEnabled()) {
                    speak(getString(R.string.tts_trip_canceled));
                }
                cancelMessage = getString(R.string.strDespachoAnuladoPorCentral);
                dialogExtraCo = "";
                detailMessage = "";
                // A cancelled trip shows screen 7 with cancel allowed and back not allowed.
                screenState = 7;
                loadLayoutOkCancel2(false, true);
                break;

            case MSG_DISPATCH_TIMEOUT:
                DebugLog.debug(TAG, "WHAT_DISPATCH_TIMEOUT");
                cancelNotification();
                cancelDispatch();

                break;

            // A trip-finished message while logged off (state 1) is only logged. Otherwise it
            // falls through into the same handling as 10, and msg.what is checked there to tell
            // the two apart.
            case 8:
                if (currentState == 1) {
                    DebugLog.warn(TAG, "Meter trip finished while app Logged OFF");
                    break;
                }
            case 10: {
                if (data != null) {
                    // This is a chained assignment. carrera keeps the raw meter amount from
                    // CARRERA before any central override replaces tripAmount, and the
                    // amount-modification check below relies on that raw value.
                    int carrera = BravoService.meterAmount = data.getInt("CARRERA");
                    BravoService.meterExtraAmount = data.getInt("SUPL");
                    serviceType = data.getInt("TIPSERV");
                    int importeCentral = data.getInt("IMPORTE_CENTRAL");
                    int siempreImporteDeCentralSinCoplementoDespacho = data
                            .getInt("CARRERA_MINIMA_DESPACHO");
                    int siempreImporteDeCentralSinCoplementoAeropuerto = data
                            .getInt("CARRERA_MINIMA_AEROPUERTO");
                    pendingTypeB = data.getInt("MODIFICAR");

                    // The order of precedence is: a central amount replaces the trip and drops the
                    // supplement, then the airport value, then the dispatch value, and otherwise
                    // the meter amount stays. For example, CARRERA 1250, SUPL 200, central 0,
                    // airport 0 and dispatch 1500 give tripAmount 1500 and a displayed total of
                    // 1700. The airport and dispatch values replace the trip amount even when they
                    // are lower.
                    if (importeCentral > 0) {
                        BravoService.meterAmount = importeCentral;
                        BravoService.meterExtraAmount = 0;
                    } else {
                        if (siempreImporteDeCentralSinCoplementoAeropuerto > 0) {
                            BravoService.meterAmount = siempreImporteDeCentralSinCoplementoAeropuerto;
                        } else {
                            if (siempreImporteDeCentralSinCoplementoDespacho > 0) {
                                BravoService.meterAmount = siempreImporteDeCentralSinCoplementoDespacho;
                            }
                        }
                    }

                    loadDisplayText(BravoService.meterAmount + BravoService.meterExtraAmount);

                    refreshTexts();

                    // Service type 1 forces importeMode 0 and replaces the MODIFICAR value with
                    // the GPS permission. Other types keep MODIFICAR and only get pendingTypeA 2
                    // when bit 2 of the subscriber permits is set.
                    if (serviceType == 1) {
                        pendingTypeA = 1;
                        importeMode = 0;
                        pendingTypeB = getGpsAllowed() ? 1 : 0;
                    } else {
                        pendingTypeA = (MeterConfig.getPermitsSubscriber() & 2) != 0 ? 2 : 0;
                        importeMode = 1;
                    }
                    // These copies are kept for later. The change-state handler uses them to close
                    // the amount summary with the same trip and supplement values.
                    carreraScreen = BravoService.meterAmount;
                    extrasAmount = BravoService.meterExtraAmount;
                    savedFlagA = pendingTypeA;
                    savedFlagB = importeMode;
                    savedFlagC = pendingTypeB;

                    // Modification is forced on when MODIFICAR gave 0, either for message 10 or
                    // when the meter showed 0 and the dispatch value was the one applied.
                    if (savedFlagC == 0) {
                        if (msg.what == 10) {

                            savedFlagC = 1;

                        } else if (carrera == 0 && siempreImporteDeCentralSinCoplementoDespacho > 0
                                && BravoService.meterAmount == siempreImporteDeCentralSinCoplementoDespacho) {
                            DebugLog.debug(TAG, "Amount modification allowed");
                            savedFlagC = 1;
                        }
                    }

                    finishInfoZonasActivity();
                    setSelectedIndex(getDefaultValue());
                    dispatchReceived = false;
                    appInit();
                    startStatusTimer();
                    openImportes(carreraScreen, extrasAmount, savedFlagA, savedFlagB, savedFlagC);
                }
                break;
            }
            
            case 9:
                if (data != null) {
                    BravoService.meterAmount = data.getInt("CARRERA");
                    BravoService.meterExtraAmount = data.getInt("SUPL");
                    TDActivity.taxiStatus = data.getString("ST");
                    loadDisplayText(BravoService.meterAmount + BravoService.meterExtraAmount);
                    refreshTexts();
                }
                break;

            case 11:
                if (data != null) {
                    // The previous status is captured before it is overwritten, so onTaxiOccupied
                    // fires only on a Libre to Ocupado transition and never on a repeated Ocupado.
                    // The starting value "?" never matches Libre.
                    boolean libre1 = TDActivity.taxiStatus.equalsIgnoreCase("Libre");
                    TDActivity.taxiStatus = data.getString("ST");
                    boolean ocupado = TDActivity.taxiStatus.equalsIgnoreCase("Ocupado");
                    String status = TDActivity.taxiStatus;

                    if (libre1 && ocupado) {
                        sendPickupInfo();
                    }
                    
                    refreshTexts();
                }
                break;

            case 12:
                if (data != null && data.containsKey("TITLE")) {
                    String text = data.getString("TITLE");
                    displayText = text.subSequence(0, text.length());
                    refreshTexts();
                }
                break;

            case 13:
                if (data != null) {
                    createServiceConnection = data.getString("LIBRESUFFIX");
                    refreshTexts();
                }
                break;

            case 14:

                if (screenState == 8) {
                    showDispatchDetails();
                } else if (screenState == 41) {
                    showCentral();
                } else {
                    refreshTexts();
                }

                break;

            case 15:
                if (data != null) {
                    dispatchText = data.getString("DISPATCH");
                    addMessage("(D)" + dispatchText);
                    dispatchReceived = true;
                    refreshTexts();
                }
                break;

            case MSG_STOP_DETECTED:
                if (data != null && data.containsKey("PARADA")) {
                    String aux = data.getString("PARADA");
                    // An empty value or "*" clears the stop. A real stop is only shown while no
                    // zone is set; with a zone set it is cleared too.
                    if (aux != null && aux.length() >= 1 && !aux.equals("*")) {
                        if (!LocationTracker.isZoneSet()) {
                            DebugLog.debug(TAG, "WHAT_PARADA_DETECTADA " + aux);
                            setStopDetected(aux);
                            setSelectedIndex(getDefaultValue());
                            appInit();
                            updateScreen();
                        } else {
                            lastStop = "";
                            setStopDetected("");
                            refreshTexts();
                        }
                    } else {
                        lastStop = "";
                        setStopDetected("");
                        refreshTexts();
                    }
                }
                break;

            case 17:
                DebugLog.debug(TAG, "WHAT_DESACTIVAR_UBICACION");
                if (isLocationEnabled() && BravoService.isLocationAllowedByCentral()) {
                    setLocationEnabled(false);
                    screenMessage = getString(R.string.ubDesactivadaPorNoAceptarDespachos);
                    updateScreen();
                }
                break;

            case 20:
                // A door notice marks the dispatch as blocked. Only messages 3 and 34 reset this
                // flag.
                dispatchBlocked = true;
                updateScreen();
                showToast4(getString(R.string.strAvisoPuertaTransmitido));
                if (screenState == 8) {
                    showDispatchDetails();
                } else {
                    refreshTexts();
                }

                break;

            case 21:
                if (data != null && data.containsKey("MENSAJE")) {
                    secondaryNotice = data.getString("MENSAJE");
                }
                break;

            case 22:
                if (data != null && data.containsKey("MENSAJE")) {
                    primaryNotice = data.getString("MENSAJE");
                }
                break;

            case 23:
                refreshTexts();
                break;

            case 24:
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE_SOLO_PANTALLA");
                    screenMessage = data.getString("MENSAJE");
                    setSelectedIndex(getDefaultValue());
                    appInit();
                    speak(ConversionUtils.normalizeText(screenMessage));
                }
                break;

            case 25:
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE_SOLO_PANTALLA_RING");
                    screenMessage = data.getString("MENSAJE");
                    setSelectedIndex(getDefaultValue());
                    appInit();
                    updateScreen();
                    if (isTtsEnabled()) {
                        speak(ConversionUtils.normalizeText(screenMessage));
                    }
                }
                break;

            case 26:
                savePreferences2();
                break;

            // 31 refreshes the screen and then falls through to the same alert handling as 27.
            case 31:
                updateScreen();
            case 27:
                if (data != null && data.containsKey("ALERT")) {
                    String alert = data.getString("ALERT");
                    if (alert != null && alert.length() > 0) {
                        updateScreen();
                        showNeutralDialog("", alert, false);
                    }
                }
                break;

            case 28:
                showCheckScreen();
                break;

            case 32:
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE_SOLO_PANTALLA_CANCEL");
                    cancelScreenMessage = data.getString("MENSAJE");
                    setSelectedIndex(getDefaultValue());
                    appInit();
                    speak(ConversionUtils.normalizeText(cancelScreenMessage));
                }
                break;

            case 33:
                if (data != null && data.containsKey("TURNOS")) {
                    String turnos = data.getString("TURNOS");
                    if (turnos != null && turnos.length() > 0) {
                        showTurnos(turnos);
                    }
                }
                break;
                
            case 34:
                // This is reset the same way as a dispatch, so a predispatch also starts unblocked
                // and unacknowledged.
                dispatchBlocked = false;
                dispatchAckReceived = false;
                // Previous dispatch.
                if (data != null && data.containsKey("PREDISPATCH")) {
                    DebugLog.debug(TAG, "WHAT_PREDISPATCH");
                    showWithPredispatch(data.getString("PREDISPATCH"));
                }
                break;

            case 35:
                showToast4("VENTA AUTORIZADA");
                loadLayoutLorlaVan("VENTA AUTORIZADA", 21, false);
                endService2("TARJETA");
                sendToBravoService(31, 1, "", 0);
                break;

            case 36:
                if (data != null && data.containsKey("MSG")) {
                    String text = data.getString("MSG");
                    // Screen 28 is not replaced by these status texts.
                    if (screenState != 28) {
                        loadLayoutLorlaVan(text, 21, false);
                    }
                }
                break;

            case 37:
                if (data != null && data.containsKey("MSG")) {
                    String text = data.getString("MSG");
                    if (text != null && text.length() > 0) {
                        showLorlavanOperations(text);
                    }
                }
                break;

            case 38:
                if (data != null && data.containsKey("MSG")) {
                    String text = data.getString("MSG");
                    // A non-empty text with no pinpad error counts as success and resumes a
                    // pending operation when pinpadOperation is above 0. Otherwise an expired
                    // password gets its own message, and anything else shows the generic
                    // merchant-data error.
                    if (text != null && text.length() > 0 && !PinPadLorlavan.hasError()) {
                        loadLayoutWaitPinpad(text);
                        if (pinpadOperation > 0) {
                            sendToBravoService(pinpadOperation, 1, "", pinpadAmount);
                        }
                        break;
                    }
                    if (PinPadLorlavan.isPasswordExpired()) {
                        showPinpadExpired("CONTRASE\u00d1A CADUCADA");
                        break;
                    }
                    loadLayoutWaitPinpad("ERROR EN LA OBTENCI\u00d3N DE LOS DATOS DE COMERCIO");
                }
                break;

            case 39:
                if (data != null && data.containsKey("MSG")) {
                    loadLayoutLorlaVan(data.getString("MSG"), 23, false);
                }
                break;

            case 40:
                // The service's one-second timer: a parked amounts request counts down, and an
                // approved sale waiting for the holder's signature opens the signature screen once.
                checkImporteTimeout();
                if (!firmaShown && PinPadLorlavan.isSignaturePending()) {
                    openFirmaActivity();
                }
                break;

            case MSG_DIRECTIVE:
                handlePinpadResult();
                break;

            case 42: {
                String result = PinPadLorlavan.describeResult(PinPadLorlavan.getResultCode(), PinPadLorlavan.getOperationType());
                showToast4(result);
                loadLayoutLorlaVan(result, 21, false);
                break;
            }

            case 43:
                if (data != null && data.containsKey("MSG")) {
                    loadLayoutLorlaVan(data.getString("MSG"), 27, true);
                }
                break;

            case 44:
                showToast4("DEVOLUCION AUTORIZADA");
                loadLayoutLorlaVan("DEVOLUCION AUTORIZADA", 23, false);
                sendToBravoService(33, 1, "", 0);
                break;

            case 45:
                showToast4("DEVOLUCI\u00d3N DENEGADA");
                loadLayoutLorlaVan("DEVOLUCI\u00d3N DENEGADA", 23, false);
                break;

            case 46:
                if (data != null && data.containsKey("BUF")) {
                    printTicket(data.getString("BUF"), true);
                }
                break;

            case 47:
                if (data != null && data.containsKey("BUF")) {
                    printTicket(data.getString("BUF"), false);
                }
                break;

            case 48:
                loadTicketFromService(true);
                break;

            case 49: {
                DebugLog.debug(TAG, "WHAT_RECEIVED_BRAVO_CFG");
                String text = "Bravo " + getString(R.string.strConfiguracionOK);
                // The confirmation is kept as a screen message while another screen is active, and
                // shown as info only on screen 0.
                if (screenState != 0) {
                    screenMessage = text;
                } else {
                    refreshTexts();
                    showToast4(text);
                }
                updateScreen();
                savePreferences2(); // keeps what the centre just sent before reloading the settings
                restorePreferences2();
                break;
            }

            case 50:
                DebugLog.debug(TAG, "WHAT_DESACTIVAR_UBICACION_NO_ACKS");
                screenMessage = getString(R.string.ubDesactivadaPorNoInternet);
                updateScreen();
                break;

            case 51:
                if (bravoService != null && data != null) {
                    int pendingAmount = parseScaledAmount(data.getString("value"));
                    // The second argument is true once the dispatch status is 3 or higher.
                    bravoService.sendDispatchMessage(0, BravoService.getStateGroup() >= 3, pendingAmount, 0,
                            bravoService.getTripId(), BravoService.getCurrentDispatchNumber(),
                            BravoService.currentDispatch.getPickup(), BravoService.currentDispatch.getPickupDetail(),
                            BravoService.currentDispatch.getDestination(),
                            BravoService.currentDispatch.getDestinationDetail());
                    // The amount is in cents and is printed as units, a dot and two digits. For
                    // example, 1234 becomes "12.34" and 5 becomes "0.05".
                    String text = BravoService.getCurrentDispatchNumber() + " -" + BravoService.getStateGroup() + "- "
                            + pendingAmount / 100 + "." + String.format("%02d", pendingAmount % 100);
                    DebugLog.debug(TAG, "WHAT_AMOUNT_PENDING_DISPATCH " + text);
                    showToast4(text);
                    if (BravoService.needsReload("", 0)) {
                        restorePreferences2();
                    }
                }
                break;

            case 52:
                // The dispatch acknowledgement is recorded before redrawing, so the dispatch screen
                // (8) shows it.
                dispatchAckReceived = true;
                if (screenState == 8) {
                    showDispatchDetails();
                } else {
                    refreshTexts();
                }
                updateScreen();
                break;

            case 53: {
                String pending = BravoService.currentDispatch.getPendingText();
                // Pending text is shown only when it is longer than one character.
                if (pending != null && pending.length() > 1) {
                    showPendingText(pending);
                }
                break;
            }

            case 54:
                if (data != null && data.containsKey("MSG")) {
                    String text = data.getString("MSG");
                    if (text != null && text.length() > 0) {
                        loadLayoutWaitPinpad(text);
                    }
                }
                break;

            case 55:
                enteredFromSkyglass = true;
                break;

            case 56: {
                // LIGHT_ON is always written and defaults to false when missing. The other values
                // are written only when present, under preference keys that differ from the bundle
                // keys.
                boolean lightOn = data != null && data.containsKey("LIGHT_ON") ? data.getBoolean("LIGHT_ON") : false;
                PrefsHelper.putBoolean(getApplicationContext(), lightOn, "LIGHT_ON");
                if (data != null && data.containsKey("CONFIG_COURTESY")) {
                    int courtesy = data.getInt("CONFIG_COURTESY");
                    PrefsHelper.putInt(getApplicationContext(), courtesy, "CONFIG_COURTESY");
                }
                if (data != null && data.containsKey("SKYGLASS_VOLUME")) {
                    int volume = data.getInt("SKYGLASS_VOLUME");
                    PrefsHelper.putInt(getApplicationContext(), volume, "VOLUME_KEY");
                }
                if (data != null && data.containsKey("SKYGLASS_INTENSITY")) {
                    int intensity = data.getInt("SKYGLASS_INTENSITY");
                    PrefsHelper.putInt(getApplicationContext(), intensity, "DISPLAY_INTENSITY_KEY");
                }
                break;
            }

            case 57:
                BravoService.resetTimeLimit();
                if (refreshTimer == null) {
                    BluetoothLink.postRefreshEvent();
                }
            // 57 resets the time limit, prepares the alert only while no timer exists, and then
            // falls through to read the minutes like 58. The timer starts once, only when none
            // exists and the minutes are zero or more.
            case 58:
                if (data != null && data.containsKey("LEFT_TIME_IN_MINUTES")) {
                    minutesLeft = data.getInt("LEFT_TIME_IN_MINUTES");
                    if (refreshTimer == null && minutesLeft >= 0) {
                        startRefreshTimer();
                    }
                    // The warning applies only with minutes left between 1 and the configured
                    // warning minutes. For example, with 10 warning minutes, 5 left warns, while 0
                    // or 11 do not. Event 44 is sent only when not logged off.
                    timeWarningActive = minutesLeft > 0 && minutesLeft <= BravoService.getMinutesBeforeWarning();
                    if (timeWarningActive && currentState != 1) {
                        bravoService.sendEvent(44);
                    }
                    refreshTexts();
                }
                break;

            default:
                break;
            }

            // Messages 1, 2, 9, 11 and 13 are left out of this generic trace; every other what
            // value, handled or not, is logged.
            if (msg.what != 9
                    && msg.what != 11
                    && msg.what != 2
                    && msg.what != 13
                    && msg.what != 1) {
                DebugLog.debug(TAG, "what=" + msg.what);
            }
        }
    }

	public static final int LAYOUT_CANCEL_ONLY = 17;
	public static final int LAYOUT_18 = 18;
	public static final int LAYOUT_19 = 19;
	public static final int LAYOUT_CHECK = 20;
	public static final int LAYOUT_21 = 21;
	public static final int LAYOUT_22 = 22;
	public static final int LAYOUT_23 = 23;
	public static final int LAYOUT_24 = 24;
	public static final int LAYOUT_TICKET_LIST = 25;
	public static final int LAYOUT_PRINT_REFUND_CLOSE = 26;
	public static final int LAYOUT_27 = 27;
	public static final int LAYOUT_CURRENCY_CHOICE = 28;
	public static final int LAYOUT_CONDUCTOR = 31;
	public static final int LAYOUT_ABONADO_CALLE = 32;
	public static final int LAYOUT_ABONADO_TARJETA = 33;
	public static final int LAYOUT_ASK_NIF = 34;
	public static final int LAYOUT_35 = 35;
	public static final int LAYOUT_REFUND = 36;
	public static final int LAYOUT_OCCUPIED_LIGHT = 37;
	public static final String KEY_LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";

	public static int firstTimeout = 60;
	public static int startCount = 0;
	public static int secondTimeout = 60;
	public static int maxCount = 99;
	public static boolean defaultFlag = true;
	public static int[] slots = new int[8];

	public static TaxiSettings device = new TaxiSettings();

	public static String extraLabel = "";

	public static String defaultCode = "000";

	public static String title = "";

	public static int selectedOption = 0;

	public static int getCpdName = 800;

	public static String message = "";

	public static String firstLine = "";
	public static String secondLine = "";
	public static String thirdLine = "";

	public static int signalState = 4;

    private static int gpsState = 4;

	public static int linkState = 4;

	private static String currencyAmount = "10.00";
	private static String currencyCode2 = "978";
	private static String currencyCodeAlt = "840";
	private static String currencyName = "DOLAR U.S.A.";
	private static String currencyCode3 = "USD";
	private static String exchangeRate2 = "0.784966";

	private int selectedTicketIndex = -1;

	private void hideKeyboard(GridView grdVw)
	{
		// A null grid is ignored. The window token of the grid identifies which window loses the
		// keyboard.
		if (grdVw != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(grdVw.getWindowToken(), 0);
		} 
	}

	private void loadLayoutLorlaVan(String message, int layoutCode, boolean allowBack)
	{
		DebugLog.debug(TAG, "loadLayoutLorlaVan()");

		// These statics are read by loadLayoutOkCancel2, so they must be set before the call
		// below.
		cancelMessage = getString(R.string.pinpadLorlavan);
		dialogExtraCo = "";
		TDActivity.detailMessage = message;
		TDActivity.screenState = layoutCode;

		// Exactly one of the two buttons is offered. With allowBack true only Cancel is shown, and
		// with it false only OK. In the generic branch allowCancel controls OK and allowBack
		// controls Cancel.
		loadLayoutOkCancel2(allowBack, !allowBack);
	}

	/**
	 * Serialize a class to a file in the non-volatile memory.
	 * 
	 * @param fileName
	 *            File name to write to the non-volatile memory.
	 * @param object
	 *            Object to serialize.
	 */
	public static <T> void saveObject(String fileName, Object object)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file of that name. appContext must be set before
			// this static method is called.
			FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
		} catch (IOException e)
		{
			DebugLog.error(TAG, "Error Gravacio");
			e.printStackTrace();
		}

	}

	/**
	 * Stores the currency conversion parameters.
	 */
	public static void setConfig(String tar, String currencyCode2, String currencyTar, String currency2, String country, String currencyCode3, String per, String setAlt, String currencyAlt,
			String payment)
	{
		// Store values in variables.
		currencyAmount = tar;
		// The parameters shadow the fields of the same name, so the class prefix is needed to
		// assign the fields.
		TDActivity.currencyCode2 = currencyCode2;
		exchangeRate = currencyTar;
		currencyCodeAlt = currency2;
		currencyName = country;
		TDActivity.currencyCode3 = currencyCode3;
		markupPercent = per;
		exchangeRate2 = setAlt;
		paymentProvider = payment;

		setConversionDeclined(false);
		setConversionAccepted(false);
		setConversionAvailable(true);
	}

	private void deleteTrips2(ArrayList<String> listItems)
	{
		try
		{
			// Items must be decimal integers. Integer.valueOf throws NumberFormatException for
			// anything else, and that is not caught here.
			for (String item : listItems)
			{
				ServiceRepository.deleteById(Integer.valueOf(item));
			}

		} catch (SQLException e)
		{
			DebugLog.error(TAG, "deleteTrips() exception " + e.getMessage());
		}
	}

	public static void setPrintEnabled(boolean check)
	{
		printEnabled = check;
	}

    /**
     * Loads the layout selected by screenState; allowBack shows the cancel button and allowCancel the OK button.
     */
	private void loadLayoutOkCancel2(boolean allowBack, boolean allowCancel)
	{
		// States 31, 32, 33, 8 and 34 go to their own loaders. These loaders skip the
		// allowBack/allowCancel assignment below, so those flags keep their values from the
		// previous screen.
		if (screenState == 31)
		{
			loadLayoutConductor2();
			
		} else if (screenState == 32)
		{
			loadLayoutAbonadoCalle2();
			
		} else if (screenState == 33)
		{
			loadLayoutAbonadoTarjeta2();
			
		} else if (screenState == 8)
		{
			showDispatchDetails();
			
		} else if (screenState == 34)
		{
			loadLayoutAskNif2();
			
		} else
		{
			DebugLog.debug(TAG, "loadLayoutOkCancel() mLayoutOkcancelLoaded=" + screenState);

			TDActivity.allowBack = allowBack;
			TDActivity.allowCancel = allowCancel;

			LinearLayout iconBar;

			// State 14 builds its own pager screen and returns early. The grid, key and alarm code
			// below never runs for it.
			if (screenState == 16)
			{
				showLayout(R.layout.about);
				iconBar = null;
				
			} else if (screenState == 14)
			{
				showLayout(R.layout.recibos_pager);
				
				List<String> listTicketBuffer2 = new ArrayList<>();
				
				List<Trip> trips = loadDriverTrips();
				
				for (Trip trip: trips) {

					if (trip.getTicketBuffer() != null) {

						listTicketBuffer2.add(trip.getTicketBuffer());
					}
				}
				
				applyTypefaces();
				
				pager = (ViewPager) findViewById(R.id.pager);

				ReceiptPagerAdapter adapter = new ReceiptPagerAdapter(listTicketBuffer2, this);

				pager.setAdapter(adapter);

				// -1 means no ticket was chosen, so the pager stays on page 0.
				if (selectedTicketIndex != -1) {

					pager.setCurrentItem(selectedTicketIndex);
					currentPage = selectedTicketIndex;

				} else {

					currentPage = 0;
				}

				// The listener reads the gridView2 and gridAdapter2 fields when a page changes,
				// not when it is attached. It uses whatever they hold at that moment.
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					private boolean isFirstPage() {

						return currentPage == 0;
					}

					@Override
					public void onPageSelected(int position) {

						currentPage = position;

						// The print button gets icon 2 on the first page and icon 4 on every other
						// page.
						if (printer.getFiscalService()) {

							if (currentPage == 0) {

								gridAdapter2.setItem(0, buttonIcon(2), R.drawable.imprimir, getString(R.string.strImprimir));

							} else {

								gridAdapter2.setItem(0, buttonIcon(4), R.drawable.imprimir, getString(R.string.strImprimir));
							}

							gridView2.setAdapter(gridAdapter2);
						}

						// The item at index defaultCols (2 by default) is enabled only on the
						// first page, and only when the current trip allows invoice generation.
						if (invoiceEnabled) {
							
							TripData trip = new MapController().getCurrent();
							
							if (isFirstPage() && trip.isGenerateInvoiceEnabled()) {
								
								gridAdapter2.enableItem(defaultCols);
							}
							else {
								
								gridAdapter2.disableItem(defaultCols);
							}
							
							gridAdapter2.notifyDataSetChanged();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

				// The print mode is forced to 2 whenever countTrips() reports at least one trip.
				// Otherwise getPrintMode() decides.
				int printMode = countTrips() > 0 ? 2 : getPrintMode();
				
				if (invoiceEnabled) {

					showPrintMenuWithInvoice(printMode);
					
				} else {

					showPrintMenu(printMode);
				}

				refreshTexts();
				
				return;
				
			} else
			{
				showLayout(R.layout.okcancel);
				iconBar = (LinearLayout) findViewById(R.id.linearIcons);
				if (iconBar != null)
				{
					iconBar.setVisibility(View.GONE);
				}
			}
			
			applyTypefaces();
			
			TextView txt = (TextView) findViewById(R.id.text1okcancel);
			
			if (txt != null)
			{
				// An empty string hides the view instead of leaving a blank line.
				if (cancelMessage.length() > 0)
				{
					txt.setText(cancelMessage);
				}
				else
				{
					txt.setVisibility(View.GONE);
				}
			}

			TextView txt2 = (TextView) findViewById(R.id.text2okcancel);
			
			ScrollView sv2 = (ScrollView) findViewById(R.id.scroll2);
			if (txt2 != null)
			{
				txt2.setTextColor(Color.WHITE);
				// When there is no text, the scroll view wrapping it is hidden too, so no empty
				// scrolling area is left.
				if (dialogExtraCo.length() > 0)
				{
					txt2.setText(dialogExtraCo);
				} else
				{
					txt2.setVisibility(View.GONE);
					if (sv2 != null)
						sv2.setVisibility(View.GONE);
				}
			}
			
			TextView txt3 = (TextView) findViewById(R.id.text3okcancel);
			ScrollView sv3 = (ScrollView) findViewById(R.id.scroll3);
			if (txt3 != null)
			{
				if (detailMessage.length() > 0)
				{
					txt3.setText(detailMessage);
					
				} else
				{
					txt3.setVisibility(View.GONE);
					if (sv3 != null)
						sv3.setVisibility(View.GONE);
				}
			}
			
			// These states show text in a monospace font at 15 sp, where every character has the
			// same width.
			if (screenState == 36 || screenState == 29 || screenState == 12 || screenState == 14
					|| screenState == 25 || screenState == 26)
			{
				Typeface typeFace = Typeface.MONOSPACE;
				if (txt2 != null)
				{
					txt2.setTypeface(typeFace, 0);
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				if (txt3 != null)
				{
					txt3.setTypeface(typeFace, 0);
					txt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
			}
			
			gridView2 = new GridView(getApplicationContext());
			gridView2 = (GridView) findViewById(R.id.gridviewokcancel);

			gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
			gridAdapter2.useButtons = true;

			if (screenState == 28)
			{
				gridView2.setNumColumns(2);
				
				gridAdapter2.setItemCount(2);
				
				gridAdapter2.setItem(0, buttonIcon(0), 0, getCurrency());
				gridAdapter2.setItem(1, buttonIcon(1), 0, getCurrencySymbol());
				
			} else if (screenState == 20)
			{
				showCheckScreen();
				
			} else if (screenState == 12)
			{
				// The auto-close button is added only in currentState 1 with auto-close enabled.
				// That shifts Print to index 1 and Cancel to index 2. Without it Print is 0,
				// Cancel is 1, and indexOk is -1.
				if (currentState == 1 && BravoService.isAutoCloseEnabled())
				{
					gridView2.setNumColumns(3);
					
					gridAdapter2.setItemCount(3);
					
					indexOk = 0;
					indexPrint = 1;
					indexCancel = 2;
					
					gridAdapter2.setItem(indexOk, buttonIcon(BravoService.isAutoCloseEnabled() ? 0 : 4), R.drawable.cierreautoact, getString(R.string.strCierre));
					
				} else
				{
					indexOk = -1;
					indexPrint = 0;
					indexCancel = 1;
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
				}
				
				gridAdapter2.setItem(indexPrint, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(indexCancel, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
				
			} else if (screenState == 9)
			{
				gridView2.setNumColumns(3);
				
				gridAdapter2.setItemCount(3);
				
				gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
				gridAdapter2.setItem(1, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strBorrar));
				
			} else if (screenState == 26)
			{
				gridView2.setNumColumns(3);
				
				gridAdapter2.setItemCount(3);
				
				gridAdapter2.setItem(0, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
				gridAdapter2.setItem(1, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strClose));
				
			} else if (screenState != 14 && screenState != 25)
			{
				if (screenState == 17)
				{
					gridView2.setNumColumns(2);

					gridAdapter2.setItemCount(2);

					gridAdapter2.setItem(0, null, 0, "");
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 11 && DebugLog.isDebugEnabled())
				{
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
					
					gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
					gridAdapter2.setItem(1, buttonIcon(2), R.drawable.navegacion, getString(R.string.strNavegadorGPS));
					
				} else if (screenState == 29)
				{
					gridView2.setNumColumns(3);
					
					gridAdapter2.setItemCount(3);
					
					gridAdapter2.setItem(0, buttonIcon(getPrintMode()), R.drawable.imprimir, getString(R.string.strImprimir));
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					
				} else if (screenState == 36)
				{
					gridView2.setNumColumns(2);

					gridAdapter2.setItemCount(2);

					gridAdapter2.setItem(0, buttonIcon(1), R.drawable.tarjeta, getString(R.string.strDevolucion));
					gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					
				} else if (screenState == 37)
				{
					gridView2.setNumColumns(3);

					gridAdapter2.setItemCount(3);

					gridAdapter2.setItem(0, buttonIcon(getDefaultValue()), R.drawable.inifinservicio, getString(R.string.strAOcupado));
					gridAdapter2.setItem(1, buttonIcon(getLightVisibility()), R.drawable.lumact, getLightToggleLabel());
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 41)
				{
					gridView2.setNumColumns(2);

					// Four items in two columns give two rows.
					gridAdapter2.setItemCount(4);

					gridAdapter2.setItem(0, BravoService.showVoiceRequestButton ? buttonIcon(2) : buttonIcon(1), R.drawable.peticionvoz,
							BravoService.showVoiceRequestButton ? getString(R.string.strPeticionVoz) : getString(R.string.strAnulaPeticionVoz));
					gridAdapter2.setItem(1, buttonIcon(2), R.drawable.mail_out, getString(R.string.strMensajes));
					gridAdapter2.setItem(2, buttonIcon(2), R.drawable.informacion, getString(R.string.strInformation));
					
					gridAdapter2.setItem(3, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else if (screenState == 42) {

					// Landscape puts all three buttons in one row. Portrait uses two columns, so
					// Cancel wraps to a second row.
					if (DisplayUtils.isLandscape(this)) {
						
						gridView2.setNumColumns(3);
						
					} else {
						
						gridView2.setNumColumns(2);
						
					}

					gridAdapter2.setItemCount(3);

					gridAdapter2.setItem(0, buttonIcon(3), R.drawable.luzcortesia_btn_ic, getString(R.string.courtesy));
					gridAdapter2.setItem(1, buttonIcon(7), R.drawable.luz_ultravioleta_btn_ic, getString(R.string.uv));
					gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));

				} else
				{
					gridView2.setNumColumns(2);
					
					gridAdapter2.setItemCount(2);
					
					// A null placeholder keeps the item count at 2, so the remaining button stays
					// in its own column.
					if (allowCancel)
						gridAdapter2.setItem(0, buttonIcon(0), R.drawable.aceptar, getString(R.string.strAceptar));
					else
						gridAdapter2.setItem(0, null, 0, "");
					
					if (allowBack)
						gridAdapter2.setItem(1, buttonIcon(1), R.drawable.cerrar, getString(R.string.strCancelar));
					else
						gridAdapter2.setItem(1, null, 0, "");
				}
				
			} else
			{
				int tripCount = countTrips();

				int printMode = getPrintMode();

				int key;
				
				// Only the ticket-list button is forced to mode 2 when trips exist. The print
				// button always uses getPrintMode().
				if (tripCount > 0)
				{
					key = 2;
				} else
				{
					key = getPrintMode();
				}
				
				gridView2.setNumColumns(3);

				gridAdapter2.setItemCount(3);

				gridAdapter2.setItem(0, buttonIcon(printMode), R.drawable.imprimir, getString(R.string.strImprimir));
				
				gridAdapter2.setItem(1, buttonIcon(key), R.drawable.imprimir_2, getString(R.string.tickets_list));
				
				gridAdapter2.setItem(2, buttonIcon(1), R.drawable.cerrar, getString(R.string.strClose));
			}
			
			gridView2.setAdapter(gridAdapter2);
			
			// The about screen (16) has no action buttons.
			if (screenState == 16)
			{
				gridView2.setVisibility(View.GONE);
				
			} else
			{
				gridView2.setVisibility(View.VISIBLE);
			}
			
			// State 30 turns the second text green: 24 sp when autoPrint is on, 18 sp otherwise.
			if (screenState == 30)
			{
				txt2.setTextColor(Color.GREEN);
				if (autoPrint)
				{
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					
				} else
				{
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
			
			TextView keyView = (TextView) findViewById(R.id.textKey);
			
			if (keyView != null)
			{
				if (screenState == 11)
				{
					if (iconBar != null)
					{
						iconBar.setVisibility(View.VISIBLE);
					}
					
					Typeface font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
					
					int keyColor;
					
					// Without braces, the first else binds to the inner if and the second to the
					// outer one. Result: gray unless both contact and detection hold, then green
					// if the key is on and red otherwise.
					if (BluetoothLink.isKeyContact() && BluetoothLink.isKeyDetected())
						if (BluetoothLink.isKeyOnFlag())
							keyColor = Color.GREEN;
						else
							keyColor = Color.RED;
					else
						keyColor = Color.GRAY;
					
					keyView.setTypeface(font);
					keyView.setTextColor(keyColor);
					keyView.setVisibility(View.VISIBLE);
				} else
				{
					keyView.setVisibility(View.GONE);
				}
			}
			
			TextView alarmView = (TextView) findViewById(R.id.textAlarm);
			
			if (alarmView != null)
			{
				if (screenState == 11)
				{
					Typeface typeFace = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
					
					int alarmColor;
					
					// Same nesting as the key colour: gray unless both emergency checks hold, then
					// green or red by isEmergencyOn().
					if (BluetoothLink.isEmergencyReceived() && BluetoothLink.isEmergencyPressed())
						if (BluetoothLink.isEmergencyOn())
							alarmColor = Color.GREEN;
						else
							alarmColor = Color.RED;
					else
						alarmColor = Color.GRAY;
					
					alarmView.setTypeface(typeFace);
					alarmView.setTextColor(alarmColor);
					alarmView.setVisibility(View.VISIBLE);
				} else
				{
					alarmView.setVisibility(View.GONE);
				}
			}
			refreshTexts();
		}
	}

	/**
	 * Besides answering, this overwrites pauseLimit with the shorter screen side and screenHeight
	 * with the longer side, in pixels.
	 */
	private boolean isLargeScreen(double inches)
	{
		double diagonal = 0.0;

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		display.getMetrics(displayMetrics);
		
		pauseLimit = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// The swap makes pauseLimit no larger than screenHeight in either orientation.
		if (screenHeight < pauseLimit) {
			
			int temp = pauseLimit;
			
			pauseLimit = screenHeight;
			screenHeight = temp;
		}

		// Integer division truncates each side to whole inches. For 720x1280 at 320 dpi: 720/320 =
		// 2, 1280/320 = 4, diagonal = sqrt(4 + 16) ≈ 4.47.
		int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
		int height = displayMetrics.heightPixels / displayMetrics.densityDpi;

		diagonal = Math.sqrt((width * width) + (height * height));

		// Metrics are logged only when the threshold asked for is below 6 inches.
		if (inches < 6)
			DebugLog.debug(TAG, "Width=" + pauseLimit + " Height=" + screenHeight + " DensityDpi=" + displayMetrics.densityDpi + " Diagonal=" + diagonal);

		return diagonal >= inches;
	}

	/**
	 * @return Returns trainingMode.
	 */
	public static boolean isTrainingMode()
	{
		return trainingMode;
	}

	/**
	 * @return Returns demoMode.
	 */
	public static boolean isDemoMode()
	{
		return demoMode;
	}

	/**
	 * @return Returns the primaryText.
	 */
	public static String getPrimaryText()
	{
		return primaryText;
	}

	/**
	 * @return Returns secondaryText.
	 */
	public static String getSecondaryText()
	{
		return secondaryText;
	}

	/**
	 * @return alarmActive.
	 */
	public static boolean isAlarmActive()
	{
		return alarmActive;
	}

	/**
	 * @return Returns dispatchStarted.
	 */
	public static boolean isSetupDone()
	{
		return dispatchStarted;
	}

	/**
	 * @return Returns autoMode.
	 */
	public static boolean isAutoMode()
	{
		return autoMode;
	}

	/**
	 * @return Returns firstRun.
	 */
	public static boolean isFirstRun()
	{
		return firstRun;
	}

	/**
	 * @return Returns logAllowed.
	 */
	public static boolean isLogAllowed()
	{
		// Logging needs both the flag and LocationTracker not being NoAck-locked.
		return !LocationTracker.isNoAckLocked() && logAllowed;
	}

	/**
	 * @return Returns true if driverCode is a valid tag.
	 */
	public static boolean isKeyValid()
	{
		return isVrfTag(driverCode);
	}

	public static boolean isSupported()
	{
		return true;
	}

	/**
	 * @return Returns driverCode.
	 */
	public static String getKeyValue()
	{
		return driverCode;
	}

	/**
	 * @return Returns keyName.
	 */
	public static String getKeyName()
	{
		return keyName;
	}

	/**
	 * @return Returns gpsState.
	 */
	public static int getStatusCode()
	{
		return gpsState;
	}

	/**
	 * @return Returns photoUri.
	 */
	public static Uri getRingtoneUri()
	{
		return photoUri;
	}

	/**
	 * @return Returns the photoPath.
	 */
	public static String getPhotoPath()
	{
		return photoPath;
	}

	/**
	 * @return Returns ticketNote.
	 */
	public static String getTicketNote()
	{
		return ticketNote;
	}

	/**
	 * @return Returns the logUri.
	 */
	public static Uri getNotificationUri()
	{
		return logUri;
	}

	/**
	 * @return Returns the service's audio state if the service is running, otherwise the key check or devMode.
	 */
	public static boolean isVoiceReady()
	{
		// While the service instance exists, its audio state decides alone. Otherwise a valid key,
		// or devMode, enables voice.
		if (BravoService.instance != null)
			return BravoService.instance.isAudioEnabled();
		else
			return isKeyValid() ? true : devMode;
	}


    /**
     * Several codes share a value (2, 6, 8, 16, 17 and 50 each appear twice, and 1 is both
     * CODE_VOLVER and CODE_CONDUCTOR_LOGIN), so a switch on these values cannot tell the paired
     * names apart.
     */
    public static final int CODE_VOLVER = 1;
    public static final int CODE_TTS_DISPATCH = 2;
    public static final int CODE_IMPRESORA_INGENICO = 4;
    public static final int stateFive = 5;
    public static final int stateSix = 6;
    public static final int stateSeven = 7;
    public static final int MAX_SCREEN_COUNT = 8;
    public static final int CODE_SHUTTLE_MODE = 9;
    public static final int CODE_RECIBO = 11;
    public static final int CODE_RESUMEN = 12;
    public static final int CODE_CIERRE = 13;
    public static final int CODE_PARCIALES = 14;
    public static final int CODE_PRINT_TICKET = 15;
    public static final int CODE_CANCEL_TRIP = 16;
    public static final int SETTINGS_REQUEST_CODE = 17;
    public static final int MENU_ID_CONFIG = 18;
    public static final int MENU_ID_BLUETOOTH = 20;
    public static final int CODE_22B = 22;
    public static final int CODE_23B = 23;
    public static final int CODE_SHOW_TARIFF = 24;
    public static final int REQUEST_LORLAVAN_DCC = 25;
    public static final int MENU_ID_GPS = 26;
    public static final int CODE_CONDUCTOR_LOGIN = 1;
    public static final int CODE_VICTORY_URL = 40;
    public static final int REQUEST_CODE_SETTINGS = 41;
    public static final int CODE_TURN_OFF_SCREEN = 42;
    public static final int CODE_LOGIN_EFLEET = 43;
    public static final int CODE_CONTADO_NUMBER = 46;
    /**
     * This is the number of message slots read from preferences, MESSAGE_1 to MESSAGE_50.
     */
    public static final int CODE_MESSAGE_COUNT = 50;
    /**
     * These statics are shared by every instance of the activity and outlive any single one.
     */
    private static Timer statusTimer;
    private static int elapsedMinutes = 0;
    private static boolean hqFlag = false;

    public static int getSecondsToReturnDispatch() {
        return segsDevuelveDesp;
    }

    public static int getShiftMode() {
        return shiftMode;
    }

    public static boolean isDebugEnabled() {
        return DebugLog.isDebugEnabled();
    }

    public static void deleteCrashLog() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file1 = new File(file, CRASH_LOG_FILE_NAME);
        // Deletes only an existing file; the delete result is not checked.
        if (file1.exists()) {
            file1.delete();
        }
    }

    public static int getPendingCount() {
        return pendingCount;
    }

    public static boolean isDispatchEnabled() {
        return testMode;
    }

    public static boolean isPaymentEnabled() {
        return printerReady;
    }

    public static boolean isCourtesyOn() {
        return courtesyOn;
    }

    public static boolean isCourtesyDisplayed() {
        return flagD;
    }

    public static boolean isTicketInvoiceSet() {
        return showCurrencyChoice;
    }

    public static boolean isReceiptPending() {
        return receiptPending;
    }

    private void setInvoiceEnabled(boolean val) {
        invoiceEnabled = val;
        DebugLog.debug(TAG, "invoiceEnabled =" + val);
    }

    public static boolean isCardPaymentOn() {
        return cardPaymentOn;
    }

    public static String getCurrency() {
        return currencyCode3;
    }

    public static String getPriceWithCurrency() {
        // With the default values this gives "12.74 USD".
        return exchangeRate + " " + getCurrency();
    }

    public static String getPrice() {
        return exchangeRate;
    }

    public static String getCurrencyCode() {
        // Empty when card payment is off; otherwise the alternate code while a receipt is pending,
        // else the primary code.
        String code = "";
        if (isCardPaymentOn()) {
            if (receiptPending) {
                code = currencyCodeAlt;
            } else {
                code = currencyCode2;
            }
        }
        return code;
    }

    public static boolean isEnPrimerPlano() {
        return enPrimerPlano;
    }

    public static boolean isSkyglassAllowed() {
        // Both autoPrint and flagE must be set.
        return autoPrint && flagE;
    }

    public static boolean isPrintingEnabled() {
        // Needs ticket mode on and payment enabled together.
        return getTicketsAllowed() && paymentEnabled;
    }

    public static boolean isAlertActive() {
        boolean activa = false;
        if (BravoService.isKeysEnabled()) {
            // The flag is reported only with keys enabled, in current state 4, 5, 9 or 10, and
            // while the tracker is tracking or navigating; every other case returns false.
            switch (currentState) {
                case 4:
                case 5:
                case 9:
                case 10:
                    if (LocationTracker.isTracking() || LocationTracker.isNavigating()) {
                        activa = alertActive;
                        break;
                    }
            }
        }
        return activa;
    }

    public static boolean isTaxiBusy() {
        // Counts as busy only in sound mode 1, and then whenever the activity is not in the pair
        // current state 1 with screen 11; leaving either one counts as busy.
        return (getBlindLocution() == 1) &&
                ((currentState != 1) || (screenState != 11));
    }

    public static boolean isLocationEnabled() {
        return logAllowed;
    }

    public static String getPickupAddress() {
        // A null or empty stored address falls back to the pickup of the map controller's current
        // route.
        if (pickupAddress == null || pickupAddress.length() == 0) {
            return new MapController().getCurrent().getPickUp().getFullAddress();
        } else {
            return pickupAddress;
        }
    }

    public static String getDropAddress() {
        // A null or empty stored address falls back to the destination of the map controller's
        // current route.
        if (dropAddress == null || dropAddress.length() == 0) {
            return new MapController().getCurrent().getDropOff().getFullAddress();
        } else {
            return dropAddress;
        }
    }

    public static boolean isTicketRequired() {
        // With a smart printer a ticket is required, except when the meter is not connected and
        // the meter configuration marks the ticket optional.
        if (isSmartPrinter()) {
            if (!BravoService.isBluetoothConnected()) {
                if (MeterConfig.getTicketOptional() != 0) {
                    return false;
                }
            }
        }
        return isSmartPrinter();
    }

    public static boolean isSmartPrinter() {
        // A Bluetooth name longer than four characters that starts with "TX36N" always means no
        // smart printer, whatever bravoEnabled says; shorter names fall through to the flag.
        if ((btName != null) && (btName.length() > 4)) {
            if (btName.startsWith("TX36N")) {
                return false;
            }
        }
        return bravoEnabled;
    }

    public static boolean isCardReaderActive() {
        int id = printer.getCardReaderType();

        // Only card reader type 1 counts as active.
        return (id == 1);
    }

    public static String getXmppHost() {
        return xmppHost;
    }

    public static boolean isXmppConnected() {
        return predispatchActive;
    }

    public static String getGpsData() {
        return GeocoderState.getGeocoderName();
    }

    public static boolean isPendingRequest() {
        return dispatchCancelled;
    }
    private ShiftsPasswordRouter passwordDialog;

    private void loadTicketFromService(boolean manage) {
        int n = 0;
        // The selection is cleared even when no ticket is shown.
        selectedTicketIndex = -1;

        // Nothing is shown unless the printer settings exist and the service holds a non-empty
        // last ticket.
        if (printer != null) {
            if (BravoService.pendingDestination != null) {
                if (BravoService.pendingDestination.length() > 0) {
                    if (printer.getFiscalService()) {
                        sendRequest(TDActivity.CODE_44, n, "", n);
                    }

                    if (manage) {
                        printReceipt(true);
                    }

                    dialogTextCm = "";
                    dialogExtraCo = "";
                    // The ticket buffer separates lines with carriage returns; they become
                    // newlines for the on-screen receipt before padding.
                    detailMessage = padToLineWidth(BravoService.pendingDestination.replaceAll("\r", "\n"));
                    screenState = 14;//pantalla 14 recibo en pantalla
                    loadLayoutOkCancel2(true, true);
                }
            }
        }
    }

    private boolean printReceipt(boolean manage){
        boolean printed = false;

        DebugLog.debug(TAG, "printRecibo()");
        if (manage == false) {
            // Returns true once the ticket is handed to the printer or sent as request 22, not
            // when printing has finished.
            if (BravoService.pendingDestination.length() > 0) {
                if (isPrintingEnabled()) {
                    printTicket(BravoService.pendingDestination, true);
                    printed = true;
                } else {
                    sendRequest(22,0, "", 0);
                    printed = true;
                }
            }

        } else {
            List<Trip> tripList = loadDriverTrips();
            if (tripList != null && !tripList.isEmpty()) {
                // currentPage indexes the trip list directly; any page other than 0 is printed
                // between driver's-copy banners, above and below.
                Trip trip = tripList.get(currentPage);
                String rawtext1 = trip.getTicketBuffer();

                if (rawtext1 != null && (rawtext1.isEmpty() == false)) {
                    // Stored trip text uses newlines, while the printer path uses carriage returns
                    // as line breaks.
                    rawtext1 = rawtext1.replace("\n", "\r");
                    // The printable body starts four characters after the "||$$" marker, just past
                    // its end.
                    int inici = rawtext1.indexOf("||$$") + 4;
                    String rawtext = rawtext1.substring(inici);

                    if (currentPage != 0) {
                        rawtext = "***\r" + getString(R.string.drivers_copy) + "\r***\r" + rawtext + "\r***\r" + getString(R.string.drivers_copy) + "\r***";
                    }

                    if (isPrintingEnabled()) {
                        printTicket(rawtext, true);
                        printed = true;
                    } else {
                        sendRequest(45, 0, rawtext, 0);
                        printed = true;
                    }
                }
            }
        }
        return printed;
    }

    private int checkTicketPending(boolean show) {
        // Result 1 by default; 0 when there is no previous ticket or fiscal tickets still wait to
        // be sent; 2 in fiscal mode 2 when nothing is in progress or pending and the screen is not
        // ready.
        int mensaje = 1;

        if (BravoService.pendingDestination == null) {
            DebugLog.error(TAG, "ERROR: BravoService.mBufLastTicketServ == null");
            // A null buffer gets one attempt at reloading from preferences before the length
            // check.
            applyPreferences(prefs);

            if (BravoService.pendingDestination != null) {
                DebugLog.error(TAG, "RESTORED: BravoService.mBufLastTicketServ length=" + BravoService.pendingDestination.length());
            }
        }

        if ((BravoService.pendingDestination != null) && (BravoService.pendingDestination.length() >= 1)) {
            if (printer.getFiscalService()) {
                if (printer.getInvoiceMode() == 2) {

                    if ((FiscalState.getTicketInProgress().length() == 0) && (FiscalState.isSending() == false)) {
                        if (FiscalState.isTicketTxPending()) {
                            if (show) {
                                String finalPart = getString(R.string.strPendingTicketsToSend);
                                showToast4(finalPart);
                            }

                            mensaje = 0;
                        } else if (screenReady == false) {
                            mensaje = 2;
                        }
                    }
                }
            }
        } else {
            if (show) {
                String primeraParte = getString(R.string.strNoPreviousTicket);
                showToast4(primeraParte);
            }
            mensaje = 0;
        }

        return mensaje;
    }

    private static void setPendingWarningDownloadCfg(boolean val) {
        // Logs and assigns only on a real change.
        if (working != val) {
            DebugLog.debug(TAG, "set_pendingWarningDownloadCfg=" + val);
            working = val;
        }
    }

    /**
     * Polling stops for known Bluetooth devices, and in mode 3 the status timer stops, before the
     * amounts screen opens.
     */
    private void startImportesActivity(int fare, int extras, int subscriberAmount, int cashAmount, int modify) {
        DebugLog.debug(TAG, "startActivityImportes()");
        if (BluetoothLink.isKnownTx(btName)) {
            BravoService.stopPolling();
        }

        if (currentMode == 3) {
            stopStatusTimer();
        }

        Intent intent = new Intent(this, ImportesActivity.class);
        intent.putExtra("CARRERA", fare);
        intent.putExtra("EXTRAS", extras);
        // Tolls and miscellaneous amounts always start at zero.
        intent.putExtra("PEAJES", 0);
        intent.putExtra("VARIOS", 0);
        intent.putExtra("ABONADO", subscriberAmount);
        intent.putExtra("CONTADO", cashAmount);
        intent.putExtra("MODIFICAR", modify);
        intent.putExtra("BLIND_LOCUTION", getBlindLocution());

        // A return is flagged only on a dispatched trip, when maxValue is positive and the current
        // dispatch has at least one return.
        if (BravoService.flagWaitingOpen && maxValue > 0 && BravoService.currentDispatch.getReturnCount() > 0) {
            intent.putExtra("RETORNO_DESPACHADO", 1);
        } else {
            intent.putExtra("RETORNO_DESPACHADO", 0);
        }

        // card payment only offered in ticket mode or fare mode 1
        if (!getTicketsAllowed() && fareMode != 1) {
            intent.putExtra("PERMITE_TARJETA", 0);
        } else {
            // The cash amount itself is passed, so with card payment allowed the value sent equals
            // cashAmount, zero included.
            intent.putExtra("PERMITE_TARJETA", cashAmount);
        }

        intent.putExtra("PERMITE_PROPINAS", allowsTips());
        intent.putExtra("PERMITE_PEAJES", allowsTolls());
        intent.putExtra("MAX_PROPINAS", getMaxTips());
        intent.putExtra("MAX_PEAJES", getMaxTolls());
        intent.putExtra("MAX_TRIP", getMaxTrip());
        intent.putExtra("ENTERED_FROM_SKYGLASS", enteredFromSkyglass);
        DebugLog.debug(TAG, "startActivityForResult(REQUEST_CODE_IMPORTES)");
        importesOpen = true;
        // The result comes back under request code 8, the value of CODE_8.
        startActivityForResult(intent, 8);
    }

    private void onImportesResult(int resultCode, Intent data) {
        // Only an OK result with data loads the subscriber; the "name" extra becomes the
        // subscriber name.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String subscriber = data.getStringExtra("subscriber");
                String user = data.getStringExtra("user");
                String code = data.getStringExtra("name");
                BravoService.setSubscriberName(code);
                fillAbonadoFields(subscriber, user);
                BravoService.subscriberLoaded = true;
            }
        }
    }

    public static void setNotificationUri(Uri newUri) {
        // Null clears the URI; a new URI replaces the old one and is logged only when its string
        // form differs.
        if (newUri == null) {
            logUri = null;
            DebugLog.debug(TAG, "set_notificationUri() = null");
        } else {
            if (logUri == null) {
                logUri = newUri;
                DebugLog.debug(TAG, "set_notificationUri() " + logUri.toString());
            } else {
                if (!logUri.toString().equals(newUri.toString())) {
                    logUri = newUri;
                    DebugLog.debug(TAG, "set_notificationUri() " + logUri.toString());
                }
            }
        }
    }

    public static void setPickupAddress(String address, String coordinates) {
        if (address != null) {
            // Only addresses longer than one character are logged, but any value, null included,
            // is stored.
            if (address.length() > 1) {
                DebugLog.debug(TAG, "set_recogida() " + address);
            }
        }

        pickupAddress = address;
        // The route point takes its fields from the current geocoder state, not from the address
        // text; only the NMEA coordinate string comes from the caller.
        Coordinates coords = new Coordinates(Double.valueOf(GeocoderState.getLatitude()),
                Double.valueOf(GeocoderState.getLongitude()));
        IfacAddress ads = new IfacAddress();
        ads.setCoordinates(coords);
        ads.setCountry(GeocoderState.getCountryGeocoder());
        ads.setMunicipality(GeocoderState.getFallbackAdmin());
        ads.setCity(GeocoderState.getCityGeocoder());
        ads.setStreetName(GeocoderState.getStreetGeocoder());
        ads.setStreetNumber(GeocoderState.getStreetNumberGeocoder());
        ads.setProvince(GeocoderState.getBestAdmin());
        ads.setNmeaCoordinates(coordinates);
        new MapController().pushRoute(ads);
    }

    private void sendTicketText(String ticket, boolean mustPrintMore) {
        // Same flow as loading the service ticket, but for the given text; the text must be
        // non-null.
        if (ticket.length() > 0) {
            if (printer.getFiscalService()) {
                sendRequest(CODE_44, 0,"", 0);
            }

            if (mustPrintMore) {
                printReceipt(true);
            }

            dialogTextCm = "";
            dialogExtraCo = "";
            detailMessage = padToLineWidth(ticket.replaceAll("\r",
                    "\n"));
            screenState = 14;//pantalla 14 recibo en pantalla
            loadLayoutOkCancel2(true, true);
        }
    }

    public static void setHqFlag(boolean val) {
        hqFlag = val;
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // First reset after 60 s, then every 60 s, posted from the timer thread until this timer
        // is cancelled.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                BluetoothLink.postRefreshEvent();
            }
        }, 60000L, 60000L);
    }

    private String getTimeText() {
        String mins = "";

        // countA values 1, 4 and 6 show no elapsed time.
        switch (countA) {
            case 1:
            case 4:
            case 6:
                break;
            default:
                mins = formatElapsed((long) elapsedMinutes);
                break;
        }

        return mins;
    }

    private void initShiftPasswordManager() {
        TokenView tokenStore = ShiftsPasswordStore.getInstance(this);
        this.passwordDialog = new ShiftsPasswordRouter(tokenStore);
    }

    private void releaseResources() {
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The handler binds to the looper of the thread calling initHandler and forwards every
        // message unchanged.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TDActivity.this.handleServiceMessage(msg);
            }
        };
    }

    private void startStatusTimer() {
        // The timer is static, so only one exists across instances; the first run comes after 120
        // s, then every 120 s, on the timer thread, not the UI thread.
        if (statusTimer == null) {
            statusTimer = new Timer();
            statusTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    TDActivity.this
                            .updateStatusText();
                }
            }, 120000L, 120000L);
        }
    }

    private void updateStatusText() {
        String statusText = "";

        // Amounts are in cents; fare 1000 with supplements 250 adds a total of 1250, and the total
        // is added only when both are non-zero.
        if (BravoService.meterAmount != 0) {
            statusText = statusText +
                    getString(R.string.csv_importe).toLowerCase() + ": " +
                    formatCents(BravoService.meterAmount);
        }

        if (BravoService.meterExtraAmount != 0) {
            statusText = statusText +
                    getString(R.string.csv_suplementos).toLowerCase() + ": " +
                    formatCents(BravoService.meterExtraAmount);
        }

        if ((BravoService.meterAmount != 0) && (BravoService.meterExtraAmount != 0)) {
            statusText = statusText +
                    getString(R.string.csv_importe_total).toLowerCase() + ": " +
                    formatCents(BravoService.meterAmount + BravoService.meterExtraAmount);
        }

        BravoService.sendStatusText(true, statusText);
    }

    private void stopStatusTimer() {
        // Cancel, purge and null in this order so that the next startStatusTimer creates a fresh
        // timer.
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer =
                    null;
        }
    }

    private void applyTypefaces() {
        Typeface captionFont = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
        TextView leftText = (TextView) findViewById(R.id.left_text);

        // These views exist only in some layouts, so each one is null-checked before the font is
        // set.
        if (leftText != null) {
            leftText.setTypeface(captionFont);
        }

        TextView countText = (TextView) findViewById(R.id.estadoVehiculo);

        if (countText != null) {
            countText.setTypeface(captionFont);
        }

        TextView rightText = (TextView) findViewById(R.id.right_text);

        if (rightText != null) {
            rightText.setTypeface(captionFont);
        }
    }

    private void setupMainLayout() {
        showLayout(R.layout.main);

        //forcar la tipografia smarttd
        applyTypefaces();

        gridView = new GridView(getApplicationContext());
        gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new ButtonGridAdapter(getApplicationContext(), this);
        // Button mode is set before the adapter is attached to the grid.
        gridAdapter.useButtons = true;
        gridView.setAdapter(gridAdapter);
        updateScreen();

        // The service starts only when the prerequisite check passes.
        if (checkPrerequisites()) {
            startBravoService2();
        }
    }

    private void initSplash() {
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        fadeAnim.reset();

        LinearLayout bar  = (LinearLayout) findViewById(R.id.splashline);
        bar.clearAnimation();
        bar.startAnimation(fadeAnim);

        Animation moveAnim = AnimationUtils.loadAnimation(this, R.anim.translate);
        moveAnim.reset();
        ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.clearAnimation();
        logo.startAnimation(moveAnim);

        Animation moveAnim2 = AnimationUtils.loadAnimation(this, R.anim.translate);
        moveAnim2.reset();
        ImageView logo2 = (ImageView) findViewById(R.id.logotaxitronic);
        logo2.clearAnimation();
        logo2.startAnimation(moveAnim2);
    }

    private void showDispatch() {
        // Other screens and layouts are closed and the received flag cleared before screen state 8
        // is set and the details shown.
        finishInfoZonasActivity();
        finishActivityIfOpen(getFareType());
        closeLayout();
        dispatchReceived = false;
        DebugLog.debug(TAG, "showDispatchInfo()");
        screenState = 8;
        showDispatchDetails();
    }

    /**
     * The values 1, 2 and 4 are distinct bits, so they can be OR-ed without overlap. modeOff is 0.
     */
    public static final int modeOff = 0;
    private static int shiftMode = 2;
    public static int counterS = 0;
    private static boolean alertActive = false;
    public static boolean courtesyOn = false;
    public static boolean flagE = false;
    public static int pauseLimitMax = 800;
    public static TaxiSettings savedSettings = null;
    /** Number of stored messages. */
    public static int lastStatus = 0;
    public static int pendingReceiptCount = 0;
    /** Stored messages. */
    public static ArrayList<String> messageList = null;
    /** Bluetooth device name. */
    public static String btName = "";
    private static boolean bravoEnabled = true;
    public static String dialogTextCm = "";
    private static boolean paymentEnabled = false;
    private static boolean cardPaymentOn = false;
    private static boolean receiptPending = false;


	public static String versionDate = "2017-09-12";

	private static int currentLayoutId = -1;
	private static int navigatorType = 0;
	private static int pinpadType = 0;
	private static int blindLocution = 0;
	private static int shuttleMode = 0;
	public static boolean flagP2 = false;
	private static boolean lightOffDisabled = true;
	public static float densityScale = 1.5f;
	public static int defaultHeight = 800;
	private static String PRINTER_SUFFIX = "D";
	public static boolean btConnectPending = false;
	/** Bluetooth MAC */
	public static String btMac = "";
	private static String CPD_NAME = "bravocpd";

	public static String dispatchDialogText = "";
	private static boolean lastInZone = false;

	private int pollCount = 0;
	private int lastBravoMode = 4;
	private static boolean subastaReady = false;

	private static boolean ttsEnabled = false;
	private static boolean ttsDispatchEnabled = false;
	private static boolean ttsMsgEnabled = false;
	public static final int CODE_TASKS = 2;
	public static final String TICKET_PREFIX = "SUMMARY_TICKET_";
	public static final int CODE_CONTADO_NUM_OPERS = 47;
	public static final int CODE_ABONADO_AMOUNT = 52;
	public static final int CODE_TARJETA_NUMBER = 54;
	public static final int APK_FILE_INDEX = 55;
	public static final int CODE_PICK_APK = 56;

	public static final int CODE_ONE = 1;
	public static final int CODE_BLIND_LOCUTION = 2;

	public static final int STATE_3_ALT = 3;

	public static final int REQUEST_CODE_27_ALT = 27;
	public static final int CODE_4_ALT = 4;

	public static int returnCode = 0;
	private static boolean reconnectPending = false;
	private static int reconnectArg1 = 0;
	private static int reconnectArg2 = 0;
	private static String reconnectText = "";

	// Periodic tick: shows pending dialogs and messages, refreshes the screen and rebinds the service when needed.
	final void timerTick() {
		// Any exception is printed and swallowed, so the steps after the one that threw are
		// skipped for this tick only, and the next tick runs again from the top.
		try {
			if (!exitRequested) {
				if (bluetoothDone) {
					bluetoothDone = false;
					savePreferences2(); // the pairing thread has set the new meter by now
					showNeutralDialog(bluetoothResult, "PIN Bluetooth", false);
				} else {
					if (isDuplicateUserError() && !isDuplicateDialogShown()) {
						setHqFlag(true);
						showNeutralDialog(
								getString(R.string.strMsgUsuarioDuplicado),
								getString(R.string.strTitleErrorComunicaciones),
								false);
					}
				}

				if (isEnPrimerPlano()) {
					if (screenState == 6) {
						// On the stop screen (state 6) the layout is closed when the stop code has
						// been cleared or no longer matches the one on screen. Otherwise a new
						// stop code takes priority over every pending text below.
						String stopCode = getStopDetected();
						if (stopCode.length() == 0
								|| stopCode.equals(getLastStop()) == false) {
							closeLayout();
						}
					} else {
						if (getStopDetected().length() > 0) {
							finishActivityIfOpen(getFareType());
							showStopDetected(getStopDetected());
						} else {
							if (auctionActive == true) {
								showSubasta(auctionText);
							} else {
								// Pending texts are shown in a fixed priority: auction, dispatch
								// message, cancel message, status text. Each is emptied once its
								// layout loads, so it is shown once and the lower ones wait for a
								// later tick.
								if (dispatchMessage.length() > 0) {
									if (messageList.size() > 0) {
										// Points the result at the newest stored message, the last
										// index of the list.
										pendingResultCode = messageList.size() - 1;
									}
									cancelMessage = getString(R.string.strMensajeRecibido);
									dialogExtraCo = "";
									detailMessage = dispatchMessage;
									screenState = 9;
									loadLayoutOkCancel2(false, true);
									dispatchMessage = "";
								} else {
									if (cancelScreenMessage.length() > 0) {
										cancelMessage = "";
										dialogExtraCo = "";
										detailMessage = cancelScreenMessage;
										screenState = 17;
										loadLayoutOkCancel2(true, true);
										cancelScreenMessage = "";
									} else {
										if (statusText.length() > 0) {
											cancelMessage = "";
											dialogExtraCo = "";
											detailMessage = statusText;
											screenState = 7;
											loadLayoutOkCancel2(false, true);
											statusText = "";
										}
									}
								}
							}
						}
					}
				}

				pollCount++;

				showCurrencyChoiceDialog();

				if (isDemoMode() == true) {
					completeStops();
					setPaymentDone(false);
				}
				// Runs on every second tick only, and only while the screen is in the foreground.
				if (pollCount % 2 == 0 && isEnPrimerPlano()) {

					// Reopens the dispatch screen if it was closed while dispatch text is still
					// waiting.
					if (DispatchActivity.isFinished() && (isSetupDone() || isAutoMode()) && dispatchDialogText.length() > 0) {
						DebugLog.debug(TAG, "timer1sec -> DispatchActivity was destroyed -> reopen it");
						startDispatchActivity(dispatchDialogText);
					}

					if (dispatchReceived) {
						showDispatch();
					} else {
						// A change of service mode or of zone membership forces a full
						// dispatch-display refresh instead of the lighter icon update.
						if (lastBravoMode != BravoService.getBravoMode()) {
							autoSaveEnabled = true;
						}
						boolean inZone = LocationTracker.isInZone();
						if (inZone != lastInZone) {
							lastInZone = inZone;
							autoSaveEnabled = true;
						}
						if (autoSaveEnabled) {
							updateScreen();
						} else {
							if (screenState == 11) {
								showGpsInfo();
							} else {
								if (screenState > 0 || connected) {
									if (currentLayoutId != R.layout.splash) {
										refreshTexts();
									}
								}
							}
						}
					}
				}

				if (nifValid == true) {
					savePreferences2();
					nifValid = false;
				}

				if (isXmppConnected() == true) {
					restorePreferences2();
					setPredispatchActive(false);
				}

				if (isWorking() == false) {
					// The ConfigReader is created once, and only when neither key value nor key
					// name is empty. After that, each idle tick only checks it for pending reads.
					if (subastaReady == false) {
						if (getKeyValue() != null && getKeyValue().length() > 0 && getKeyName() != null && getKeyName().length() > 0) {
							subastaHelper = new ConfigReader();
							subastaReady = true;
						}
					} else {
						if (subastaHelper != null) {
							if (subastaHelper.hasPendingReads()) {
								setPendingWarningDownloadCfg(true);
							}
						}
					}
				}

				// A gps mode above 4 asks for a rebind. The service is started again only if the
				// unbind left nothing bound, and the mode is reset so this runs once.
				if (gpsMode > 4) {
					DebugLog.debug(TAG, "mRestartBind");
					unbindBravo();
					if (!serviceBound) {
						startBravoService2();
					}
					gpsMode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unbindBravo() {
		if (serviceBound == true) {
			if (bravoConnection != null) {
				DebugLog.debug(TAG, "unbindService");
				// The connection is dropped after unbinding so a second call cannot reach
				// unbindService with the same connection. Android rejects a connection that is no
				// longer registered.
				unbindService(bravoConnection);
				bravoConnection = null;
			}
			DebugLog.debug(TAG, "mBound=false");
			// Cleared even when no connection object exists, so the flag never stays set without a
			// binding.
			serviceBound = false;
		}
	}

	private void startImportesIfNeeded() {
		if (importesPending || importesOpen) {
			// In states 1, 2 and 6 the pending amounts request is discarded rather than opened.
			if (currentState == 1 || currentState == 2 || currentState == 6) {
				importesPending = false;
				importesOpen = false;
			} else {
				DebugLog.debug(TAG, "startActivityImportesIfNeeded");
				openImportes(carreraScreen, extrasAmount, savedFlagA, savedFlagB, savedFlagC);
			}
		}
	}

	private void startDispatchIfNeeded() {
		if (isAutoMode() || isDispatchShown) {
			DebugLog.debug(TAG, "startActivityDispatchIfNeeded()");
			// The notification is cancelled whenever auto mode or the dispatch flag holds, even
			// when no screen opens because setup is not done or the text is empty.
			cancelNotification();
			if (isSetupDone() && !TextUtils.isEmpty(dispatchDialogText)) {
				if (isAutoMode()) {
					startDispatchActivity(dispatchDialogText);
				} else {
					startPredispatchActivity(dispatchDialogText);
				}
			}
		}
	}

	private ServiceConnection createServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				DebugLog.debug(TAG, "onServiceConnected mBound = true");
				// The service and bound flag are set before the pending starts below, so those
				// steps already see a bound service.
				bravoService = ((BravoService.BravoBinder) binder).getService();
				serviceBound = true;
				startImportesIfNeeded();
				startDispatchIfNeeded();
				if (reconnectPending) {
					// Cleared before the call so the stored reconnect operation runs at most once.
					reconnectPending = false;
					sendToBravoService(reconnectArg1, reconnectArg2, reconnectText, 0);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DebugLog.debug(TAG, "onServiceDisconnected mBound = false");
				// Only the flag is cleared; the last service reference stays in bravoService.
				serviceBound = false;
			}
		};
	}

	private void updateMenuItems() {
		// Group 2 is always shown; group 1 only in state 1.
		if (currentState == 1) {
			showMenuGroup(2);
			showMenuGroup(1);
		} else {
			hideMenuGroup(1);
			showMenuGroup(2);
		}
	}

	private void openConfig() {
		Intent intent = new Intent(this, ConfigActivity.class);
		intent.putExtra("TELEFONO", getKeyValue());
		intent.putExtra("PASSWORD", getKeyName());
		// The download-config warning is sent at most once while working; the flag latches after
		// the first time.
		if (isWorking() && !getWarnedDownloadCfg()) {
			intent.putExtra("MENSAJE", getString(R.string.strDownloadConfiguration));
			setWarnedDownloadCfg(true);
		} else {
			intent.putExtra("MENSAJE", "");
		}
		startActivityForResult(intent, CODE_VOLVER);
	}

	private void showUserConfig() {
		Intent intent = new Intent(this, UserConfigActivity.class);
		// Boolean settings are passed as 0/1 ints.
		intent.putExtra("TTS", isTtsEnabled() ? 1 : 0);
		intent.putExtra("TTS_MSG", isTtsMsgEnabled() ? 1 : 0);
		intent.putExtra("TTS_DISPATCH", isTtsDispatchEnabled() ? 1 : 0);
		intent.putExtra("PINPAD_TYPE", getPinpadType());
		intent.putExtra("SERIAL_NUMBER", PinPadLorlavan.getSerialNumber());
		intent.putExtra("PHONE_CALL", BravoService.getPhoneCall());
		intent.putExtra("PHONE_CALL_TIMER", BravoService.getPhoneCallTimer());
		intent.putExtra("MINUTES_BEFORE_WARNING", BravoService.getMinutesBeforeWarning());
		intent.putExtra("ENTORNO", PinPadLorlavan.getEnvironment());
		intent.putExtra("BLIND_LOCUTION", getBlindLocution());
		intent.putExtra("BEEP_NO_BT", isCourtesyOn() ? 1 : 0);
		intent.putExtra("VIBRATE_NO_BT", isCourtesyDisplayed() ? 1 : 0);
		intent.putExtra("VOLVER", isSkyglassAllowed() ? 1 : 0);
		intent.putExtra("INGENICO_PRESENT", isIngenicoPresent() ? 1 : 0);
		intent.putExtra("IMPRESORA_INGENICO", isPrintingEnabled() ? 1 : 0);
		intent.putExtra("SHOW_NAVIGATOR", isSupported() ? 1 : 0);
		intent.putExtra("SHOW_EFLEET", 0);
		intent.putExtra("EFLEET", isDispatchEnabled() ? 1 : 0);
		intent.putExtra("SHOW_LIGHT_OFF", BravoService.isLightOffShown() ? 1 : 0);
		intent.putExtra("LIGHT_OFF", BravoService.isLightOff() ? 1 : 0);
		// The state-light option is offered only when a card reader is set and allows offline use.
		if (cardReaderDevice != null ? cardReaderDevice.getOfflineAllowed() : false) {
			intent.putExtra("SHOW_STATE_LIGHT", BluetoothLink.isNoProtocol() ? 1 : 0);
		} else {
			intent.putExtra("SHOW_STATE_LIGHT", 0);
		}
		intent.putExtra("STATE_LIGHT", !isStateLight() ? 0 : 1);
		intent.putExtra("TURN_OFF_SCREEN", getPendingCount());
		// The URIs are added only when present; the titles are always sent.
		if (getRingtoneUri() != null) {
			intent.putExtra("RINGTONE_URI", getRingtoneUri());
		}
		intent.putExtra("RINGTONE_TITLE", getPhotoPath());
		if (getNotificationUri() != null) {
			intent.putExtra("NOTIFICATION_URI", getNotificationUri());
		}
		intent.putExtra("NOTIFICATION_TITLE", getTicketNote());
		intent.putExtra("NAVIGATOR_TYPE", getNavigatorType());
		intent.putExtra("SHUTTLE_MODE", getShuttleMode());
		intent.putExtra("SHOW_SHUTTLE", 0);
		startActivityForResult(intent, CODE_18);
	}

	private void showAbout() {
		cancelMessage = getAppVersionText(true, false, false) + "\nV " + getAppVersionText(false, true, false) + " " + getAppVersionText(false, false, true);
		// Bluetooth details appear only when a device name is known. GPS type and taximeter
		// version are added only when an external BT version exists. Example: name "X", pin "1234"
		// gives "\nX [1234] \n".
		if (btName.length() > 0) {
			dialogExtraCo = "\n" + btName + " [" + pinBt + "] \n";
			if (BluetoothLink.externalBtVersion.length() > 0) {
				dialogExtraCo += BluetoothLink.externalBtVersion;
				if (GpsController.getGpsType().length() > 0) {
					dialogExtraCo += " [" + GpsController.getGpsType() + "]";
				}
				if (BluetoothLink.taximeterVersion.length() > 0) {
					dialogExtraCo += " \n" + BluetoothLink.taximeterVersion;
				}
			}
		} else {
			dialogExtraCo = "\n";
		}
		detailMessage = "";
		screenState = 16;
		loadLayoutOkCancel2(false, true);
	}

	private void confirmExit() {
		cancelMessage = getString(R.string.confirmarApagado);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 1;
		loadLayoutOkCancel2(true, true);
	}

	public static int getPinpadType() {
		return pinpadType;
	}

	public static int getBlindLocution() {
		return blindLocution;
	}

	public static boolean isStateLight() {
		// Without a card reader allowing offline use, this is always true. Otherwise it follows
		// soundEnabled.
		return (cardReaderDevice != null ? cardReaderDevice.getOfflineAllowed() : false) ? soundEnabled : true;
	}

	public static int getNavigatorType() {
		return navigatorType;
	}

	public static boolean isTtsEnabled() {
		return ttsEnabled;
	}

	public static boolean isTtsMsgEnabled() {
		return ttsMsgEnabled;
	}

	public static boolean isTtsDispatchEnabled() {
		return ttsDispatchEnabled;
	}

	public static int getShuttleMode() {
		return shuttleMode;
	}

	public static String getPrinterSuffix() {
		// "O" when printing is enabled or the key is valid; otherwise PRINTER_SUFFIX.
		return isPrintingEnabled() ? "O" : isKeyValid() ? "O" : PRINTER_SUFFIX;
	}

	public static String getApkName() {
		return "TD.apk";
	}

	public static File getApkFile() {
		// Same location as getApkPath, as a File.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getApkName());
	}

	public static String getApkPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getApkName();
	}

	public static boolean isNotificationShown() {
		return notificationShown;
	}

	public static void deleteApkFile() {
		File file = getApkFile();
		if (file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	public static String getCpdName() {
		return CPD_NAME;
	}

	public static int defaultWidth() {
		// Returns codeW (236 by default), not defaultWidth.
		return codeW;
	}

	public static boolean getWarnedDownloadCfg() {
		return warnedDownloadCfg;
	}

	public static BravoService getService() {
		return bravoService;
	}

	public static void setReturnCode(int returnCode) {
		TDActivity.returnCode = returnCode;
	}

	private void handlePinpadResult(int requestCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int function = bundle.getInt("FUNCTION");
				String user = bundle.getString("USUARIO");
				String password = bundle.getString("PASSWORD");
				// With a non-empty user, the refund credentials are stored and the CODE_36 request
				// is started. Preferences are saved only after it starts. Otherwise only function
				// 30 continues with the pending action.
				if (requestCode == RESULT_OK && user.length() > 0) {
					PinPadLorlavan.setRefundId(user);
					PinPadLorlavan.setPassword(password);
					pinpadAmount = bundle.getInt("AMOUNT");
					pinpadOperation = function;
					loadLayoutWaitPinpad("Obteniendo datos de comercio...");
					sendToBravoService(CODE_36, CODE_ONE, "", 0);
					savePreferences2();
				} else if (function == 30) {
					handlePendingAction();
				}
			}
		}
	}

	public static void setDestination(String address, String location) {
		// Only addresses longer than one character are logged. dropAddress is stored in every
		// case.
		if (address != null && address.length() > 1) {
			DebugLog.debug(TAG, "set_destino() " + address);
		}

		dropAddress = address;
		// The route is built from the current geocoder position and fields. The location string is
		// passed only as NMEA coordinates.
		Coordinates coords = new Coordinates(GeocoderState.getLatitude(), GeocoderState.getLongitude());
		IfacAddress ifacAddress = new IfacAddress();
		ifacAddress.setCoordinates(coords);
		ifacAddress.setCountry(GeocoderState.getCountryGeocoder());
		ifacAddress.setMunicipality(GeocoderState.getFallbackAdmin());
		ifacAddress.setCity(GeocoderState.getCityGeocoder());
		ifacAddress.setStreetName(GeocoderState.getStreetGeocoder());
		ifacAddress.setStreetNumber(GeocoderState.getStreetNumberGeocoder());
		ifacAddress.setProvince(GeocoderState.getBestAdmin());
		ifacAddress.setNmeaCoordinates(location);

		MapController mapController = new MapController();
		mapController.setRoute(ifacAddress);
	}

	public static void setLightOffDisabled(boolean disabled) {
		lightOffDisabled = disabled;
		DebugLog.debug(TAG, "desactivarluminoso =" + disabled);
	}

	private void startMsgListActivity() {
		if (lastStatus != 0) {
			Intent intent = new Intent(this, MsgListActivity.class);
			String subastaList = "";
			// Builds one string, newest entry first, in which each entry is a 6-digit id (matching
			// IDSIZE), up to 70 characters of text, "..." and a '#' separator. Example: entry 3
			// "(D)Hi#x" gives "000003Hi_x...#". Needs messageList to hold at least lastStatus
			// entries.
			for (int i = lastStatus; i >= 1; i--) {
				subastaList += String.format(Locale.US, "%06d", i);
				String msg = messageList.get(i - 1);
				// A debit or manual tag is stripped only when the message is longer than the tag.
				if (msg.length() > TAG_DEBIT.length() && msg.substring(0, TAG_DEBIT.length()).equals(TAG_DEBIT)) {
					msg = msg.substring(TAG_DEBIT.length());
				} else if (msg.length() > TAG_MANUAL.length() && msg.substring(0, TAG_MANUAL.length()).equals(TAG_MANUAL)) {
					msg = msg.substring(TAG_MANUAL.length());
				}
				int count = Math.min(msg.length(), 70);
				for (int j = 0; j < count; j++) {
					String ch = msg.substring(j, j + 1);
					// '#' separates entries, so it is replaced inside the text. Line breaks become
					// spaces.
					if (ch.equals("#")) {
						ch = "_";
					}

					if (ch.equals("\n") || ch.equals("\r")) {
						ch = " ";
					}
					subastaList += ch;
				}
				subastaList = subastaList + "...";
				subastaList = subastaList + "#";
			}
			intent.putExtra("SUBASTA", subastaList);
			intent.putExtra("IDSIZE", 6);
			launchIntent(intent, 6);
		}
	}

	private void startTicketsListActivity() {
		if (countTrips() != 0) {
			List<Trip> trips = loadDriverTrips();
			ArrayList<String> tickets = new ArrayList<String>();
			ArrayList<String> tripIds = new ArrayList<String>();
			for (Trip trip : trips) {
				// Trips without ticket text are skipped. The two lists stay parallel by index.
				if (trip.getTicketBuffer() != null && trip.getTicketBuffer().length() > 0) {
					tickets.add(trip.getTicketBuffer());
					tripIds.add(trip.getId() + "");
				}
			}
			Intent intent = new Intent(this, TicketsListActivity.class);
			intent.putStringArrayListExtra("TICKETS", tickets);
			intent.putStringArrayListExtra("TICKETS_TRIP_IDS", tripIds);
			launchIntent(intent, CODE_22);
		}
	}

	private void startLocationActivity() {
		// Does nothing until a zone table is loaded.
		if (LocationTracker.getZoneTable() != null) {
			if (isSetupDone() || isAutoMode()) {
				DebugLog.debug(TAG, "startLocationActivity -> startActivityDispatchIfNeeded");
				startDispatchIfNeeded();
			} else {
				InfozonasActivity.resetVista();
				Intent intent = new Intent(this, InfozonasActivity.class);
				screenState = 0;
				finishActivityIfOpen(getFareType());
				importesOpen = false;
				// Request code 12 must match the one finishInfoZonasActivity closes.
				startActivityForResult(intent, 12);
				sendToBravoService(13, 0, "", 0);
			}
		}
	}

	private void finishInfoZonasActivity() {
		DebugLog.debug(TAG, "finishActivity(REQUEST_CODE_INFO_ZONAS)");
		finishActivity(12);
	}

	private void cancelNotification() {
		if (notificationManager != null && dispatchNotification != null) {
			// 10070 must match the id the dispatch notification is posted with. Clearing the
			// reference makes repeated calls a no-op.
			notificationManager.cancel(10070);
			dispatchNotification = null;
		}
	}


    public static final int CODE_ONE_ALT = 1;
    public static final int REQUEST_CODE_9 = 9;
    public static final int REQUEST_CODE_21 = 21;
    public static final int CODE_DISPLAY_RESULT = 23;
    public static final int DIALOG_VOICE_PROMPT = 26;
    public static final int DIALOG_RECEIPT_TEXT = 28;

    /**
     * These fields are static, so they are shared by every instance and survive the activity being
     * recreated while the process lives.
     */
    public static int counter = 0;
    public static boolean zonesUpdated = true;


    public static boolean featureFlag = false;
    private static boolean clientInTaxiBlocked = false;
    private GridView dispatchGridView = null;
    private SwitchableButtonAdapter dispatchGridAdapter = null;

    /**
     * Builds the dispatch details screen from BravoService.currentDispatch, which must be set
     * before this is called. Its fields are read directly, so the subscriber, user, observations,
     * amount and authorisation code must be non-null.
     */
    private void showDispatchDetails() {
        TextView titulo;

        String strNombreTTS = "";

            /* Cargamos el layout de informacion del despacho */
        showLayout(R.layout.info_despacho);

            /* Comprobamos la orientacion de pantalla para mostrar los datos del despacho correspondientes */
        int orientacion = getOrientation();

        applyTypefaces();

            /* Especificamos los datos del despacho */
        String datosDespacho = "";

        datosDespacho += BravoService.currentDispatch.getDispatchId();
        datosDespacho += " - ";
        datosDespacho += BravoService.currentDispatch.getPickupTime();
        datosDespacho += " - ";
        datosDespacho += BravoService.currentDispatch.getSummary();

        ((TextView) findViewById(R.id.datosdespacho)).setText(datosDespacho);

            /* Especificamos, si procede, los datos del abonado/usuario */
        String firstLinePrefix = "";
        String datoAbonado = BravoService.currentDispatch.getSubscriber();
        String datoUsuario = BravoService.currentDispatch.getUser();
        // The subscriber and user line is shown only when both are non-empty. In landscape it
        // shares a line with the name, joined by " - ". In portrait it sits on its own line above
        // the name.
        if((datoAbonado.length() > 0) && (datoUsuario.length() > 0)) {
            if(isTtsEnabled()) {
                strNombreTTS += getString(R.string.tts_subscriber_dispatch);
                strNombreTTS += " ";
            }

            firstLinePrefix += getString(R.string.strAbonado);
            firstLinePrefix += ": ";
            firstLinePrefix += datoAbonado;
            firstLinePrefix += " ";
            firstLinePrefix += getString(R.string.strUsuario);
            firstLinePrefix += ": ";
            firstLinePrefix += datoUsuario;

            if(orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                firstLinePrefix += " - ";
            }
            else {
                firstLinePrefix += "\n";
            }
        }
        else if(isTtsEnabled()) {
            strNombreTTS += getString(R.string.tts_dispatch);
            strNombreTTS += " ";
        }

        String nombre = firstLinePrefix + BravoService.currentDispatch.getName();


            /* Especificamos el nombre */
        ((TextView) findViewById(R.id.nombredespacho)).setText(nombre);

            /* Especificamos el lugar de recogida */
        ((TextView) findViewById(R.id.recogidadespacho)).setText(BravoService.currentDispatch.getPickupAddress());

        /**
         * Componemos el mensaje de voz con los datos del despacho:
         *      1. Nombre del usuario.
         *      2. Direccion de recogida.
         *      3. Hora de recogida.
         *      4. Observaciones (opcional).
         */
        if(isTtsEnabled()) {
            // The spoken text is assembled here even though it is played only at the end, after
            // the panel has been refreshed.
            strNombreTTS = strNombreTTS + ". ";
            strNombreTTS = strNombreTTS + getString(R.string.strNombre);
            strNombreTTS = strNombreTTS + ", ";
            strNombreTTS = strNombreTTS + BravoService.currentDispatch.getName().toLowerCase(Locale.US);
            strNombreTTS = strNombreTTS + ". ";
            strNombreTTS = strNombreTTS + getString(R.string.strRecogida);
            strNombreTTS = strNombreTTS + ", ";
            strNombreTTS = strNombreTTS + BravoService.currentDispatch.getPickupAddress().toLowerCase(Locale.US);
            strNombreTTS = strNombreTTS + ". ";
            strNombreTTS = strNombreTTS + getString(R.string.tts_pickup_time);

            // The pickup time may be null or empty. In that case the spoken text ends at the
            // "pickup time" label with no value after it.
            if((BravoService.currentDispatch.getPickupTime() != null) && (BravoService.currentDispatch.getPickupTime().length() > 0)) {
                strNombreTTS = strNombreTTS + ", ";
                strNombreTTS = strNombreTTS + BravoService.currentDispatch.getPickupTime();
            }

            if(BravoService.currentDispatch.getObservations().length() > 0) {
                strNombreTTS = strNombreTTS + ". ";
                strNombreTTS = strNombreTTS + getString(R.string.strObservaciones);
                strNombreTTS = strNombreTTS + ", ";
                strNombreTTS = strNombreTTS + ConversionUtils.normalizeText(BravoService.currentDispatch.getObservations());
            }
        }


            /* Especificamos las observaciones */
        TextView obsdespacho = (TextView) findViewById(R.id.observacionesdespacho);
        String importe = BravoService.currentDispatch.getAmount();
        int importeInt = 0;
        String importeDisplay = "";

        // A non-numeric amount is logged and treated as 0. The amount line is shown only for a
        // value above 0.
        if(importe.length() > 0) {
            try {
                importeInt = Integer.parseInt(importe);
            }
            catch(NumberFormatException e) {
                importeInt = 0;
                DebugLog.error(TAG, "ERROR formato importe central");
            }
        }

        if(importeInt > 0) {
            importeDisplay = (orientacion == Configuration.ORIENTATION_LANDSCAPE ? " - " : "");
            importeDisplay += getString(R.string.importe);
            importeDisplay += TicketManager.formatField(1, 14, String.format(Locale.US, "%d", importeInt));

            importeDisplay += " ";
            importeDisplay += "\n";
        }

        String observaciones = importeDisplay + BravoService.currentDispatch.getObservations();
        String codAuto = BravoService.currentDispatch.getAuthorizationCode();

        if(codAuto.length() > 0) {
            observaciones += (orientacion == Configuration.ORIENTATION_LANDSCAPE ? " - " : "\n");

            observaciones += getString(R.string.strAutorizacion);
            observaciones += " ";
            observaciones += codAuto;
        }

        obsdespacho.setText(observaciones);


        /* Especificamos el destino */
        TextView destino1despacho = (TextView) findViewById(R.id.destino1despacho);
        String destino1 = BravoService.currentDispatch.getDestination(0);
        TextView labelDestino1despacho = (TextView) findViewById(R.id.titulo1destino);
        // If either the label or the value view is absent from the loaded layout, this destination
        // is left as it is. The same holds for the five destinations below.
        if((destino1despacho == null) || (labelDestino1despacho == null)) { }
        else {
            if((destino1 != null) && (destino1.length() > 0)) {
                destino1despacho.setText(destino1);

                titulo = labelDestino1despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino1despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino1despacho.setVisibility(View.GONE);
                destino1despacho.setVisibility(View.GONE);
            }
        }

        /* Especificamos el destino 2 */
        TextView destino2despacho = (TextView) findViewById(R.id.destino2despacho);
        String destino2 = BravoService.currentDispatch.getDestination(1);
        TextView labelDestino2despacho = (TextView) findViewById(R.id.titulo2destino);
        if((destino2despacho == null) || (labelDestino2despacho == null)) { }
        else {
            if((destino2 != null) && (destino2.length() > 0)) {
                destino2despacho.setText(destino2);

                titulo = labelDestino2despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino2despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino2despacho.setVisibility(View.GONE);
                destino2despacho.setVisibility(View.GONE);
            }
        }

        /* Especificamos el destino 3 */
        TextView destino3despacho = (TextView) findViewById(R.id.destino3despacho);
        String destino3 = BravoService.currentDispatch.getDestination(2);
        TextView labelDestino3despacho = (TextView) findViewById(R.id.titulo3destino);
        if((destino3despacho == null) || (labelDestino3despacho == null)) { }
        else {
            if((destino3 != null) && (destino3.length() > 0)) {
                destino3despacho.setText(destino3);

                titulo = labelDestino3despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino3despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino3despacho.setVisibility(View.GONE);
                destino3despacho.setVisibility(View.GONE);
            }
        }

        /* Especificamos el destino 4 */
        TextView destino4despacho = (TextView) findViewById(R.id.destino4despacho);
        String destino4 = BravoService.currentDispatch.getDestination(3);
        TextView labelDestino4despacho = (TextView) findViewById(R.id.titulo4destino);
        if((destino4despacho == null) || (labelDestino4despacho == null)) { }
        else {
            if((destino4 != null) && (destino4.length() > 0)) {
                destino4despacho.setText(destino4);

                titulo = labelDestino4despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino4despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino4despacho.setVisibility(View.GONE);
                destino4despacho.setVisibility(View.GONE);
            }
        }

        /* Especificamos el destino 5 */
        TextView destino5despacho = (TextView) findViewById(R.id.destino5despacho);
        String destino5 = BravoService.currentDispatch.getDestination(4);
        TextView labelDestino5despacho = (TextView) findViewById(R.id.titulo5destino);
        if((destino5despacho == null) || (labelDestino5despacho == null)) { }
        else {
            if((destino5 != null) && (destino5.length() > 0)) {
                destino5despacho.setText(destino5);

                titulo = labelDestino5despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino5despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino5despacho.setVisibility(View.GONE);
                destino5despacho.setVisibility(View.GONE);
            }
        }

        /* Especificamos el destino 6 */
        TextView destino6despacho = (TextView) findViewById(R.id.destino6despacho);
        String destino6 = BravoService.currentDispatch.getDestination(5);
        TextView labelDestino6despacho = (TextView) findViewById(R.id.titulo6destino);
        if((destino6despacho == null) || (labelDestino6despacho == null)) { }
        else {
            if((destino6 != null) && (destino6.length() > 0)) {
                destino6despacho.setText(destino6);

                titulo = labelDestino6despacho;
                titulo.setText(getString(R.string.strDestino));
                titulo.setVisibility(View.VISIBLE);
                destino6despacho.setVisibility(View.VISIBLE);
            }
            else {
                labelDestino6despacho.setVisibility(View.GONE);
                destino6despacho.setVisibility(View.GONE);
            }
        }


        /* Se muestra un boton para cada una de las acciones posibles para el despacho */
        dispatchGridView = new GridView(getApplicationContext());
        dispatchGridView = (GridView) findViewById(R.id.gridviewinfodespacho);
        dispatchGridAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
        dispatchGridAdapter.useButtons = true;

            /* Recalculamos el numero de botones a mostrar */
        int numItems = 2;
        slotPrint = 0;
        slotNavigation = 1;
        slotCall = -1;
        slotBack = -1;
        slotDoor = -1;
        slotClientInTaxi = -1;

        if(isTicketPayable()) {
            slotCall = 2;
            numItems = 4;
        }

            /* Mostramos el boton de Aviso en puerta o Cliente en taxi segun el estado actual.
            *   - Las opciones Avisar en puerta y Cliente en taxi son excluyentes.
            * */
        if(!dispatchBlocked && (BravoService.currentDispatch != null)
                && BravoService.currentDispatch.supportsDoorAlert()) {
            switch(currentState) {
                case 3:
                // In states 3 and 9 the grid grows to 4 even when the door alert is unavailable.
                // Slot 3 then stays a blank placeholder.
                case 9: slotDoor = (LocationTracker.isTimeValid() ? 3 : -1);
                    numItems = 4;
                    break;
            }
        }
        else if(!clientInTaxiBlocked && (BravoService.currentDispatch != null) && isVoiceReady()) {
            switch(currentState) {
                case 3:
                case 9: slotClientInTaxi = 3;
                    numItems = 4;
                    break;
            }
        }

        // Back takes the first free slot. With call and door/client both present, slots 0 to 3 are
        // full, so back goes to 5 in a 6-item grid and slot 4 stays blank.
        if(isCloseButtonEnabled()) {
            if((slotDoor == -1) && (slotClientInTaxi == -1)) {
                slotBack = 3;
                numItems = 4;
            }
            else if(slotCall == -1) {
                slotBack = 2;
                numItems = 4;
            }
            else {
                slotBack = 5;
                numItems = 6;
            }
        }


            /* Iniciamos el layout correspondiente en base a los conceptos a mostrar
            * */
        int numColumnsPrint;

        // Landscape gives 4 items one row of 4 and 6 items two rows of 3. Portrait uses 3 columns
        // only above 4 items, otherwise 2.
        if(orientacion == Configuration.ORIENTATION_LANDSCAPE) {
            if(numItems == 4) {
                numColumnsPrint = 4;
            }
            else if(numItems > 4) {
                numColumnsPrint = 3;
            }
            else {
                numColumnsPrint = 2;
            }
        }
        else {
            numColumnsPrint = ((numItems > 4) ? 3 : 2);
        }

        dispatchGridView.setNumColumns(numColumnsPrint);
        dispatchGridAdapter.setItemCount(numItems);

            /* Cargamos el layout del boton de imprimir */
        dispatchGridAdapter.setItem(
                slotPrint,
                createButtonDrawable(getPrintMode()),
                R.drawable.imprimir,
                getString(R.string.strImprimeDespacho)
        );

            /* Boton del navegador GPS, oculto si no procede */
        if(!isSupported()) {
            dispatchGridAdapter.setItem(
                    slotNavigation,
                    createButtonDrawable(4),
                    0 /* resId */,
                    "" /* resName */
            );

            // -1 marks navigation as not shown. The slot itself keeps its blank placeholder.
            slotNavigation = -1;
        }
        else {
            dispatchGridAdapter.setItem(
                    slotNavigation,
                    createButtonDrawable(2),
                    R.drawable.navegacion,
                    getString(R.string.strNavegadorGPS)
            );
        }

            /* Los huecos restantes quedan ocultos hasta asignarles un boton */
        if(numItems > 2) {
            dispatchGridAdapter.setItem(
                    2,
                    createButtonDrawable(4),
                    0 /* resId */,
                    "" /* resName */
            );
        }

        if(numItems > 3) {
            dispatchGridAdapter.setItem(
                    3,
                    createButtonDrawable(4),
                    0 /* resId */,
                    "" /* resName */
            );
        }

        if(numItems > 4) {
            dispatchGridAdapter.setItem(
                    4,
                    createButtonDrawable(4),
                    0 /* resId */,
                    "" /* resName */
            );
        }

        if(numItems > 5) {
            dispatchGridAdapter.setItem(
                    5,
                    createButtonDrawable(4),
                    0 /* resId */,
                    "" /* resName */
            );
        }

        if(slotCall >= 0) {
            dispatchGridAdapter.setItem(
                    slotCall,
                    createButtonDrawable(getCallButtonStyle()),
                    R.drawable.peticionvoz,
                    getString(R.string.strLlamadaCliente)
            );
        }

        if(slotDoor >= 0) {
            dispatchGridAdapter.setItem(
                    slotDoor,
                    createButtonDrawable(0),
                    R.drawable.avisopuerta,
                    getString(R.string.strAvisoEnPuerta)
            );
        }
        else if(slotClientInTaxi >= 0) {
            dispatchGridAdapter.setItem(
                    slotClientInTaxi,
                    createButtonDrawable(3),
                    R.drawable.entracliente,
                    getString(R.string.strClienteEnTaxi)
            );
        }

        if(slotBack >= 0) {
            dispatchGridAdapter.setItem(
                    slotBack,
                    createButtonDrawable(1),
                    R.drawable.back,
                    getString(R.string.strBack)
            );
        }

        dispatchGridView.setAdapter(dispatchGridAdapter);


        // The panel is refreshed only once the adapter is attached.
        refreshTexts();

            /* El mensaje de voz solo se lanza una vez por despacho */
        if(isTtsEnabled() &&
                !lastDispatchId.equals(BravoService.currentDispatch.getDispatchId())) {
                sendIfServiceActive(strNombreTTS);
                lastDispatchId = BravoService.currentDispatch.getDispatchId();
        }

    }

    private int getOrientation() {
        Configuration config = getResources().getConfiguration();
        int orientacion = config.orientation;

        return orientacion;
    }

    /**
     * Returns 2 when the print mode is forced or locked. Otherwise it returns 4 when not
     * registered with BravoService, and 3 when registered in service mode "I".
     */
    private int getPrintMode() {
        int modo = 2;

        if(!isTrainingMode() && !isFeatureEnabled()) {
            if(BravoService.hasLoginSession()) {
                    /* Dependiendo del modo de servicio */
                String modoServicio = getServiceMode();
                if(modoServicio.equals("I")) {
                    modo = 3;
                }
            }
            else {
                modo = 4;
            }
        }

        return modo;
    }

    /**
     * Clears the printer's message flag after showing it, so each message appears once. A null or
     * empty message leaves the flag set.
     */
    private void showPrinterMessage(){
        if(printer.getShowLegalTextAtStart()) {
            String mensaje = printer.getLegalText();
            if((mensaje != null) && (mensaje.length() > 0)) {
                cancelMessage = "";
                dialogExtraCo = printer.getLegalText();
                detailMessage = "";
                screenState = 30;

                loadLayoutOkCancel2(false, true);
                printer.setShowLegalTextAtStart(false);
            }
        }
    }

    private void showCheckScreen() {
        cancelMessage = "";
        dialogExtraCo = "";
        // Carriage returns in the notice text become line breaks before it is displayed.
        detailMessage = BravoService.getStatusText().replaceAll("\r", "\n");
        screenState = 12;

        loadLayoutOkCancel2(true, true);
    }

    private void showAuthCodeDialog() {
        sendToBravoService(38, 0, ingenicoTicket, 0);
    }
    /**
     * Relaunches this activity as a launcher entry in a new task, to bring the app back to the
     * foreground.
     */
    private void restoreMainScreen() {
        Intent intentTDActivity2 = new Intent(this, TDActivity.class);

        intentTDActivity2.setAction(Intent.ACTION_MAIN);
        intentTDActivity2.addCategory(Intent.CATEGORY_LAUNCHER);

        intentTDActivity2.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        );

        DebugLog.debug(TAG, "recuperaPrimerPlano()");

        startActivity(intentTDActivity2);
    }

    private void openTotalsActivity() {
            /* Invocamos TCCActivity*/
        Intent intentTotales = new Intent(this, TCCActivity.class);
        // The sale total is passed as "TOTAL". The result comes back under request code CODE_26.
        intentTotales.putExtra("TOTAL", printAmount);
        startActivityForResult(intentTotales, CODE_26);
    }

    /**
     * Finishes the activity started with request code CODE_8. The importesOpen flag makes a second
     * call do nothing.
     */
    private void closeImportesActivity() {
        if(importesOpen) {
            importesOpen = false;
            DebugLog.debug(TAG, "finishActivity(REQUEST_CODE_IMPORTES)");
            finishActivity(CODE_8);
        }
    }

    /**
     * The checks run in order, and only the first failing one is logged. Returns true only when
     * the card reader settings exist, zones are valid and both texts are non-empty.
     */
    private boolean checkPrerequisites() {
        boolean result = false;

        if(cardReaderDevice == null) {
            DebugLog.debug(TAG,"parametres not ok");
        }
        else if (!zonesUpdated) {
            DebugLog.debug(TAG,"Zones not ok");
        }
        else if((TDActivity.getPrimaryText().length() < 1) || (TDActivity.getSecondaryText().length() < 1)) {
            DebugLog.debug(TAG,"Usr/pwd null");
        }
        else {
            result = true;
        }

        return result;
    }

    /**
     * Returns the first value minus the second, as parsed by parseIntSafe.
     */
    private int getImporteDifference() {
        int importeEntero = parseIntSafe(bravoCfgDefault);
        int importeCambio = parseIntSafe(lastVersionCode);
        return (importeEntero - importeCambio);
    }
    /**
     * The return value only says whether the Ingenico app is installed. It does not say whether
     * the void request was launched, which happens only when Ingenico is enabled.
     */
    private boolean invokeIngenicoStorno() {
        ingenicoPresent = isIngenicoInstalled();

        if(isIngenicoPresent()) {
            String text;
            Intent intent = new Intent();
            intent.setClassName("com.ingenico.pos", "com.ingenico.pos.PayActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("void", true);

            text = getString(R.string.solicitandoAutorizacion);
            showToast4(text);
            DebugLog.debug(TAG, text);

            DebugLog.debug(TAG, "invocaIngenicoStorno()");
            // The outcome arrives in onActivityResult under REQUEST_CODE_20.
            startActivityForResult(intent, REQUEST_CODE_20);
        }

        return ingenicoPresent;
    }

    /**
     * Asks the Ingenico app to read magnetic tracks, with the result under REQUEST_CODE_19. As
     * with the void request, the return value reflects installation only.
     */
    private boolean invokeIngenicoPrivativa() {
        DebugLog.debug(TAG, "INI: " + "invocaIngenicoPrivativa()");

        ingenicoPresent = isIngenicoInstalled();

        if(isIngenicoPresent()) {
            Intent ingenico = new Intent();
            ingenico.setClassName("com.ingenico.pos", "com.ingenico.pos.PayActivity");
            ingenico.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ingenico.putExtra("readMagTracks", true);

            DebugLog.debug(TAG, "invocaIngenicoPrivativa()");
            startActivityForResult(ingenico, REQUEST_CODE_19);
        }

        DebugLog.debug(TAG, "FIN: " + "invocaIngenicoPrivativa() " + ingenicoPresent);

        return ingenicoPresent;
    }

    /**
     * Navigation is allowed when not working, or when navigation is unrestricted.
     */
    private boolean shouldShowNavigation() {
        return (!isWorking() || isNavFlag());
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is taken to
     * mean not installed.
     */
    private boolean isYandexNaviInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("ru.yandex.yandexnavi", PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch(PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    /**
     * Returns false only when no activity can handle the geo intent. Otherwise the result comes
     * from the navigator helper that was used.
     */
    private boolean launchNavigator() {
        boolean result = true;

        String lat = LocationTracker.getFormattedLatitude(true);
        String lon = LocationTracker.getFormattedLongitude(true);

            /* Invocamos la APP de Google Navigator */
        if(getNavigatorType() == 0) {
            String uri = "";
            // The 0,0 centre is overridden by the query point. For example, lat 41.38 and lon 2.17
            // give "geo:0,0?q=41.38,2.17&z=16".
            uri += "geo:" + "0,0" + "?q=" + lat + "," + lon + "&z=16";

            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri)));
            }
            catch(ActivityNotFoundException anfe) {
                DebugLog.error(TAG, "ERROR invocaGoogleNavigator() e=" + anfe.getMessage());
                result = false;
            }

        }
        else {
            // Type 2 needs Yandex Navigator installed. Every other case, including type 2 without
            // Yandex, goes to the default navigator.
            if((getNavigatorType() == 2) && isYandexNaviInstalled()) {
                String strLat = ConversionUtils.formatLatitude(lat);
                String strLon = ConversionUtils.formatLongitude(lon);

                result = launchYandexNavigator(strLat, strLon);
            }
            else { // si no esta disponible el YANDEX
                result = showMap2(lat, lon);
            }
        }

        return result;
    }

    /**
     * Counts pendingAction down once per call. For example, a value of 3 triggers on the third
     * call. It then settles the amounts screen as if it had returned, using carreraScreen plus
     * extrasAmount as the total.
     */
    private void checkImporteTimeout() {
        if(importesPending && (pendingAction > 0)) {
            --pendingAction;
            if(pendingAction == 0) {
                DebugLog.debug(TAG, "checkTimeoutPantallaImportes() cerramos pantalla ImportesActivity sin haberla abierto");

                // A positive importeMode is reported as accepted, and zero or below as cancelled.
                int resultado = ((importeMode > 0) ? RESULT_OK : RESULT_CANCELED);

                processImportesResult(0, resultado, carreraScreen, extrasAmount, 0, 0, (carreraScreen + extrasAmount), 0);
            }
        }
    }
    private void openFirmaActivity() {
        Intent intent2 = new Intent(this, FirmaActivity.class);
        // The flag is set before the activity starts, so it already reads true while the signature
        // screen is pending.
        firmaShown = true;
        startActivityForResult(intent2, REQUEST_CODE_17);
    }
    /**
     * Formats today as dd.mm.yy with two digits each, or returns "" on error.
     */
    private String formatToday() {
        String result = "";
            /* now */
        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
            int month = (cal.get(Calendar.MONTH) + 1);
            int day = cal.get(Calendar.DAY_OF_MONTH);


            result = String.format(Locale.US, "%02d", day);

            result += ".";

            result += String.format(Locale.US, "%02d", month);

            result += ".";

            // Only the last two digits of the year are kept. For example, 2031 is written as 31.
            result += String.format(Locale.US, "%02d", year % 100);
        }catch (Exception e) {
            DebugLog.error(TAG, "Date error");
        }
        return result;
    }
    private void showCurrencyChoiceDialog() {
        if(showCurrencyChoice) {
            // The flag is cleared first, so the currency choice is offered once per request.
            setShowCurrencyChoice(false);
            String cc = " You have the choice of Paying your bill in either:\n";
            cc += currencyAmount + getCurrencySymbol() + "\n";
            cc += getPriceWithCurrency();
            String cc2 = "1 " + currencyName + "=" + exchangeRate + getCurrencySymbol() + "\n";
            cc2 += "Include " + markupPercent + "% MARK-UP over whole sale rate\n";
            cc2 += "Service and Exchange rate provided by " + paymentProvider + " on " + formatToday() + "\n";
            cc2 += "Comission 0%\n";
            cc2 += "Please, select which currency you wish to be billed in for this transaction:";
            showNonValidReceipt();
            loadLayoutLorlaVanDcc(cc2, cc);
        }

    }

	public static final int SCREEN_SETTINGS = 8;
	public static final int SCREEN_VOICE = 17;
	public static final String CONFIG_COURTESY = "CONFIG_COURTESY";
	public static final int SCREEN_PINPAD_DETAILS = 26;
	public static final int SCREEN_PINPAD_INFO = 28;
	public static final String RESPONSE_OK = "00";
	public static final String BRAVO_CPD = "bravocpd";
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_HIGH = 3;
	public static final int LEVEL_NONE = 0;
	public static final int OPTION_OFF = 0;
	public static final int OPTION_ON = 1;
	public static final String LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";
	public static final int ICON_STATE_WARNING = 6;
	public static final String ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";

	public static String releaseDate = "2017-09-12";

	private static String APP_PACKAGE = "ifac.td.taxi";

	public static String createServiceConnection = "";

	public static int lastState = 0;

	/**
	 * Builds the non-receipt notice with \r line ends and sends it as a pinpad request. With the
	 * defaults the rate line reads "1.00 USD=0.784966" followed by the currency symbol.
	 */
	private void showNonValidReceipt(){
		// receiptBody is static and built with +=, so it must be emptied first or the previous
		// receipt would be appended to.
		receiptBody = "";

		receiptBody += "------------------------\r";
		receiptBody += "NO VALIDO\r";
		receiptBody += "COMO DOCUMENTO DE VENTA\r";
		receiptBody += "------------------------\r";
		receiptBody += "ATTENTION! THIS\r";
		receiptBody += "IS NOT A RECEIPT\r";
		receiptBody += "PLEASE READ BELOW:\r";
		receiptBody += "You have the choice of\r";
		receiptBody += "paying your bill\r";
		receiptBody += "in either:\r";
		receiptBody += "* " + currencyAmount + getCurrencySymbol() +"\r";
		receiptBody += "or\r";
		receiptBody += "* " + TDActivity.getPriceWithCurrency() + "\r";
		receiptBody += "1.00 " + currencyCode3 + "="+exchangeRate2+getCurrencySymbol()+"\r";
		receiptBody += "INCLUDES " + markupPercent +"% MARK-UP\r";
		receiptBody += "over whole sale rate\r";
		receiptBody += "Service and Exchange\r";
		receiptBody += "rate provided by\r";
		receiptBody += paymentProvider +"\r";
		receiptBody += " on " + formatToday() +"\r";
		receiptBody += "COMISSION = 0%\r";
		receiptBody += "Once you have made your\r";
		receiptBody += "choice, You need to tell\r";
		receiptBody += "the person assisting you\r";
		receiptBody += "with this sale which\r";
		receiptBody += "currency you wish to be\r";
		receiptBody += "billed in for this\r";
		receiptBody += "transaction\r";

		receiptBody += "------------------------\r";
		receiptBody += "CORTE Y ENTREGUE AL \r";
		receiptBody += "CLIENTE\r";
		receiptBody += "------------------------\r";

		sendToBravoService(39, 0, receiptBody, 0);
	}

	private void showConfirmShiftClose() {
		cancelMessage = getString(R.string.confirmarCierreTurno);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 2;
		loadLayoutOkCancel2(true, true);
	}

	private void showCentral() {
		cancelMessage = getString(R.string.strCentral);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 41;
		loadLayoutOkCancel2(false, true);
	}

	private void showLights() {
		cancelMessage = "LUCES";
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 42;
		loadLayoutOkCancel2(false, true);
	}

    private void showVoicePrompt() {
        cancelMessage = getString(R.string.strAskPeticionVoz);
        dialogExtraCo = "";
        detailMessage = "";
        screenState = 18;
        loadLayoutOkCancel2(true, true);
    }

	private void showGpsInfo() {
		// Screen 11 is this GPS screen (set at the end of this method), so the debug line is
		// logged only on entry from another screen, not on each refresh.
		if (screenState != 11) {
			DebugLog.debug(TAG, "loadLayoutGPS()");
		}
		cancelMessage = isExternalGps() ? getString(R.string.strGPSExterno) : getString(R.string.strGPSInterno);
		// The GPS type is appended only when it is not empty.
		if (isExternalGps() && GpsController.getGpsType().length() > 0) {
			cancelMessage = cancelMessage +" ["+ GpsController.getGpsType() +"]";
		}

        // An asterisk marks a position without a valid fix
        if (!LocationTracker.isFixValid())
            cancelMessage = cancelMessage + "*";

        dialogExtraCo = getString(R.string.strGPSHoraUTC) + " " +
                LocationTracker.getFormattedTime(true)+"\r\n";

		// Satellites in use, then satellites in view in brackets, both padded to two digits, e.g.
		// 7 and 12 give "07 [12]".
		dialogExtraCo +=getString(R.string.strGPSSatelites) +" "
				+String.format(Locale.US,"%02d",LocationTracker.getSatellites())
				+" ["+ String.format(Locale.US,"%02d",LocationTracker.getMaxSatellitesSeen())+"]";
		// The cast truncates HDOP, so 1.8 is shown as "1".
		dialogExtraCo +="  HDOP: " +
                String.format(Locale.US,"%d",(int)LocationTracker.getHdop())
				+"\r\n";
		dialogExtraCo +=getString(R.string.strGPSLatitud) +" "+
                LocationTracker.getFormattedLatitude(true)+" \r\n";

		dialogExtraCo +=getString(R.string.strGPSLongitud) +" "+
                LocationTracker.getFormattedLongitude(true);

		if (DebugLog.isDebugEnabled())
			dialogExtraCo +="\r\n"+ LocationTracker.getSpeedText() + " km/h "+ LocationTracker.getBearingText() + "\u00B0";

		detailMessage = "";

		if (DebugLog.isDebugEnabled()) {
			int sensors =  BluetoothLink.getSensorsMask();
			int sensors2 =  BluetoothLink.getSensors2Mask();
			int totalTicks =  BluetoothLink.getTotalHm();

			// Only the low four bits of each sensor value are shown, as one hex digit each. For
			// example sensors 0x1A and sensors2 3 give "S: A3". sensors2 alone does not trigger
			// this line.
			if( sensors > 0 || totalTicks > 0 ) {
                dialogExtraCo += " \r\n";
                dialogExtraCo +="S: "+String.format(Locale.US,"%X",
						( sensors)&0x0f );
                dialogExtraCo +=String.format(Locale.US,"%X",
						( sensors2)&0x0f );
                dialogExtraCo +="    M: "+ totalTicks;
			}

			// Per-constellation details need both a bravoService and GPS type "S". Index 0 is
			// labelled GPS and index 1 GLN.
			if (bravoService != null && GpsController.getGpsType().equals("S")) {
				detailMessage = "GPS: "+ bravoService.eventSink.agpsHelper.satellites.getSatelliteCount(0) + "("+ bravoService.eventSink.agpsHelper.satellites.getUsedCount(0) + ") db:"+ bravoService.eventSink.agpsHelper.satellites.getMaxSnr(0) + "("+ bravoService.eventSink.agpsHelper.satellites.getAverageSnr(0) + ")";
				detailMessage +=" \r\n";
				detailMessage += "GLN: "+ bravoService.eventSink.agpsHelper.satellites.getSatelliteCount(1) + "("+ bravoService.eventSink.agpsHelper.satellites.getUsedCount(1) + ") db:"+ bravoService.eventSink.agpsHelper.satellites.getMaxSnr(1) + "("+ bravoService.eventSink.agpsHelper.satellites.getAverageSnr(1) + ")";
			}
		}

		screenState = 11;
		loadLayoutOkCancel2(false, true);
	}

	/**
	 * Returns versionCode padded to three digits, e.g. 42 gives "042" and 1234 stays "1234". If
	 * the package lookup fails, version stays 0, the result is "000", and nothing in the info
	 * block runs.
	 */
	private String loadVersionInfo() {

		String versionString;
		// Get the version code...
		int version = 0;
	    PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error(TAG, "ERROR getPackageInfo()"+ e.getMessage());
		}
		if (info != null) {
			version = info.versionCode;
			APP_PACKAGE = info.packageName;
			DebugLog.debug(TAG, "packageName="+ APP_PACKAGE);

			setReturnCode(version);
			setDriverStop( getAppVersionCode() );

			// The downloaded APK is deleted once it is the installed version.
			if ( getCurrentStep() > 0 ) {
				if ( getInstalledVersionCode() == getCurrentStep() ) {
					deleteApkFile();
				}
			}
		}

		versionString = String.format(Locale.US,"%03d",version);
		return versionString;
	}

	private void showPinPadStatus() {
		cancelMessage = "";
		dialogExtraCo = "";

        detailMessage = PinPadLorlavan.getLastCurrency();
        // Pinpad text uses \r as its line end (as in the receipt above); replacing it with \n lets
        // the dialog break lines.
        detailMessage = detailMessage.replaceAll("\r", "\n");

		screenState = 25;
		loadLayoutOkCancel2(true, true);
	}

	private void showPinPadDetails() {
		cancelMessage = "";
		dialogExtraCo = "";

	    detailMessage = PinPadLorlavan.getPinPadModel();
        detailMessage = detailMessage.replaceAll("\r", "\n");

        screenState = 26;
		loadLayoutOkCancel2(true, true);
	}

	private void showConfirmRefund() {
		cancelMessage = getString(R.string.strConfirmaDevolucion);
		dialogExtraCo = "";
		detailMessage = refundText;

		screenState = 24;
		loadLayoutOkCancel2(true, true);
	}

    private Context getAppContext() {
        return getApplicationContext();
    }

	private void updateAlarmIcon() {

		// The alarm view may be absent from the current layout, so a missing view is skipped
		// silently.
		TextView estadoAlarm = (TextView) findViewById(R.id.estadoAlarm);
		if (estadoAlarm != null) {
			// Occupied state takes priority over the always-on alarm. Driver id "0" shows green,
			// any other id orange.
			if (LocationTracker.isOccupiedState()) {
				Typeface iconFont = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");

				int alarmStateColor;
				if (LocationTracker.getDriverId().equals("0")) {
					alarmStateColor = 0xFF00FF00;
				} else {
					alarmStateColor = 0xFFFF9900;
				}
				estadoAlarm.setTypeface(iconFont);
				estadoAlarm.setTextColor(alarmStateColor);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else if (BluetoothLink.isAlarmAlwaysOn()) {
                Typeface iconFont = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
				estadoAlarm.setTypeface(iconFont);
				estadoAlarm.setTextColor(Color.RED);
				estadoAlarm.setVisibility(View.VISIBLE);
			} else {
				estadoAlarm.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For all three icons, state 1 is red, 4 is grey, and any other value green. The taximeter and
	 * server icons also use yellow for 6, but the GPS icon has no yellow. The fields start at 4,
	 * so all icons begin grey.
	 */
	private void refreshTexts() {

		int taximeter_icon;
		int server_icon;
		int gps_icon;
		ImageView radar_icon_km = null;
		ImageView radar_icon_gps = null;
		ImageView radar_icon_server = null;

		radar_icon_gps = (ImageView)findViewById(R.id.radar_icon_gps);
		if (radar_icon_gps != null) {

			switch (gpsState) {
				case  1:
					gps_icon = R.drawable.icn_satelite_rojo;
					break;
				case  4:
					gps_icon = R.drawable.icn_satelite_gris;
					break;
				default:
					gps_icon = R.drawable.icn_satelite_verde;
					break;
			}
			radar_icon_gps.setImageResource(gps_icon);
		}

		radar_icon_km = (ImageView)findViewById(R.id.radar_icon_taximetro);
		if (radar_icon_km != null) {

			switch (countA) {
				case 1:
					taximeter_icon = R.drawable.icn_taximetro_rojo;
					break;
				case 4:
					taximeter_icon = R.drawable.icn_taximetro_gris;
					break;
				case 6:
					taximeter_icon = R.drawable.icn_taximetro_amarillo;
					break;
				default:
					taximeter_icon = R.drawable.icn_taximetro_verde;
					break;
			}
			radar_icon_km.setImageResource(taximeter_icon);
		}

		radar_icon_server = (ImageView)findViewById(R.id.radar_icon_server);
		if (radar_icon_server != null) {

			switch (buttonCount) {
				case 1:
					server_icon = R.drawable.icn_server_rojo;
					break;
				case 4:
					server_icon = R.drawable.icn_server_gris;
					break;
				case 6:
					server_icon = R.drawable.icn_server_amarillo;
					break;
				default:
					server_icon = R.drawable.icn_server_verde;
					break;
			}
			radar_icon_server.setImageResource(server_icon);
		}


		TextView rightText = (TextView) findViewById(R.id.right_text);
		TextView leftText = (TextView) findViewById(R.id.left_text);
        TextView estadoVehiculo = (TextView) findViewById(R.id.estadoVehiculo);
		Typeface font;

		updateAlarmIcon();

		// Texts are updated only when all three views exist in the current layout. Left and right
		// are cleared first, so states that never set them (1, 6, 8) show them blank.
		if (estadoVehiculo != null && leftText != null && rightText != null) {
			leftText.setText("");
			rightText.setText("");

			// Both branches set white text; only the bottom background differs while the Bluetooth
			// settings are open.
			if (btConnectPending) {
				final LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
				if (layoutBottom != null) {
					if (btSettingsOpen) {
						leftText.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.boto_taronja);
					} else {
						leftText.setTextColor(Color.WHITE);
						layoutBottom.setBackgroundResource(R.drawable.backgroundbottom);
					}
				}
			}

			switch (currentState) {
				case 1:
					estadoVehiculo.setText(getString(R.string.strFueraDeServicio));
					estadoVehiculo.setTextColor(Color.WHITE);
					break;
				case 2:
					rightText.setText(createServiceConnection);
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					// The seconds left without Bluetooth, while they count down, replace the clock in red.
					if (BravoService.secondsWithoutBluetoothText.equals("")) {
						leftText.setText(getTimeText());
	                    // firstRun shows the clock in red instead of green; the same rule repeats
	                    // in the other states.
	                    if (firstRun) {
	                        leftText.setTextColor(Color.RED);
	                    } else {
	                        leftText.setTextColor(Color.GREEN);
	                    }
					} else {
						leftText.setText(BravoService.secondsWithoutBluetoothText);
						leftText.setTextColor(Color.RED);
					}
					break;
				case 3:
					rightText.setText(createServiceConnection);
					// Bit 4 of stateFlags switches to the FontAwesome exchange icon in orange. The
					// typeface set here stays on estadoVehiculo afterwards, because only states 3
					// and 9 ever set it.
					if (!BravoService.centralLink.isSlotActive(4)) {
						font = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
						estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.strDespachado));
						estadoVehiculo.setTextColor(Color.CYAN);
					} else {
						font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
	    				estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.icon_exchange) + " " + getString(R.string.strDespachadoNoConfirmado));
						estadoVehiculo.setTextColor(0xFFFF9900);
					}
					if (BravoService.secondsToReturnDispatchText.equals("")) {
						leftText.setText(getTimeText());
						if (firstRun)
							leftText.setTextColor(Color.RED);
						else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(BravoService.secondsToReturnDispatchText);
						leftText.setTextColor(Color.YELLOW);
					}
					break;
				case 4:
					rightText.setText(displayText);
					rightText.setTextColor(Color.WHITE);
					// A Bluetooth transaction state code of 3 selects the to-pay text instead of
					// occupied.
					estadoVehiculo.setText(getString(BluetoothLink.getTxStateType()==3?R.string.strAPagar:R.string.strOcupado));
					estadoVehiculo.setTextColor(Color.RED);
					if (createServiceConnection.equals("")) {
						leftText.setText(getTimeText());
						if (firstRun)
							leftText.setTextColor(Color.RED);
						else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
					}
					break;
				// States 5 and 10 always show the payment label in yellow; only the left text
				// differs, showing the clock when there is no connection text.
				case 5:
				case 10:
					if (createServiceConnection.equals("")) {
						leftText.setText(getTimeText());
                        if (firstRun) {
							leftText.setTextColor(Color.RED);
							rightText.setTextColor(Color.WHITE);
							estadoVehiculo.setText(getString(R.string.strPago));
							estadoVehiculo.setTextColor(Color.YELLOW);
                        } else {
							leftText.setTextColor(Color.GREEN);
							rightText.setTextColor(Color.WHITE);
							estadoVehiculo.setText(getString(R.string.strPago));
							estadoVehiculo.setTextColor(Color.YELLOW);
                        }
                    } else {
                        leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
						rightText.setTextColor(Color.WHITE);
						estadoVehiculo.setText(getString(R.string.strPago));
						estadoVehiculo.setTextColor(Color.YELLOW);
                    }
					break;
				case 6:
					estadoVehiculo.setText(getString(R.string.strLibre));
					estadoVehiculo.setTextColor(Color.GREEN);
					break;
				case 7:
					rightText.setText(displayText);
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(BluetoothLink.getTxStateType()==3?R.string.strAPagar:R.string.strOcupado));
					estadoVehiculo.setTextColor(Color.RED);
					leftText.setText(getTimeText());
					if (firstRun)
						leftText.setTextColor(Color.RED);
					else
						leftText.setTextColor(Color.GREEN);
					break;
				case 8:
					rightText.setTextColor(Color.WHITE);
					estadoVehiculo.setText(getString(R.string.strPago));
					estadoVehiculo.setTextColor(Color.YELLOW);
					break;
				case 9:
				    rightText.setText(displayText);
                    rightText.setTextColor(Color.WHITE);
                    if (!BravoService.centralLink.isSlotActive(4)) {
        				font = Typeface.createFromAsset(getAssets(), "smarttdfont.otf");
        				estadoVehiculo.setTypeface(font);
        				estadoVehiculo.setText(getString(BluetoothLink.getTxStateType()==3?R.string.strAPagar:R.string.strOcupado));
        				estadoVehiculo.setTextColor(Color.RED);
                    } else {
                        font = Typeface.createFromAsset(getAssets(), "FontAwesome.otf");
	    				estadoVehiculo.setTypeface(font);
						estadoVehiculo.setText(getString(R.string.icon_exchange) + " " +
								getString(BluetoothLink.getTxStateType()==3?R.string.strAPagar:R.string.strOcupado));
						estadoVehiculo.setTextColor(0xFFFF9900);
                    }
                    if (createServiceConnection.equals("")) {
                        leftText.setText(getTimeText());
                        if (firstRun)
							leftText.setTextColor(Color.RED);
                        else
							leftText.setTextColor(Color.GREEN);
					} else {
						leftText.setText(createServiceConnection);
						leftText.setTextColor(Color.WHITE);
					}
					break;
				default:
					break;
			}
		}
		// connected is cleared after every refresh, even when none of the views were found.
		connected = false;
	}

	public static final int CODE_LOAD_DROPOFF=30;
	public static final int CODE_LOAD_CONDUCTOR=31;
	public static final int NO_VALUE=0;
	public static final int OK=1;

	public static boolean statusFlag = false;

	public static boolean pendingFlag=false;

	public static boolean requestFlag = false;

	public static boolean confirmFlag=false;

	private static boolean clientInTaxiSent = false;

	// Grid positions of each menu button; -1 when the button is not shown
	private static int iconIdNavigator =-1;
	private static int iconIdOutOfService =-1;
	private static int iconIdMessages =-1;
	private static int iconIdPaperFeed =-1;
	private static int iconIdCentral =-1;

	private static int iconIdClientType =-1;

	private static int iconIdDestination =-1;
	private static int iconIdLights =-1;
	private static int iconIdPrimary =-1;

	private static int iconIdTicket =-1;
	private static int iconIdDispatchInfo =-1;
	private static int iconIdLightToggle =-1;
	private static int iconIdClosure =-1;
	private static int iconIdFreePending =-1;
	private static int iconIdPending =-1;
	private static int iconIdTaxiStand =-1;
	private static int iconIdLocation =-1;
	private static int iconIdStartFree =-1;

	private static int iconIdExit =-1;
	private static int iconIdAtDoor =-1;
	private static int iconIdClientInTaxi =-1;
	private static int iconIdClientPresent =-1;
	private static int iconIdReturnDispatch =-1;

	private static int iconIdStartCentral =-1;
	private static int iconIdStartBackup =-1;
	private static int iconIdCard =-1;
	private static int iconIdPartials =-1;
	private static int iconIdPinPad =-1;

	private static int iconIdOptions =-1;

	private int serviceState=4;

	private int menuIdShiftSummary=-1;
    private int menuIdStatistics =-1;
    private int menuIdSkyglass =-1;

	//actualiza el layout a partir de la info del bravoService
	private void updateScreen(){
		// The service state is read again on every rebuild and later selects the style of the
		// pending-services icons.
		serviceState=BravoService.getStatusCode();

		// Radar icons are not updated while the splash layout is shown.
		if (currentLayoutId != R.layout.splash) {
			refreshTexts();
		}

		// Auto-save is switched off on every rebuild, even when the adapter or grid is missing and
		// nothing is drawn.
		autoSaveEnabled=false;
		if(gridAdapter==null){
			DebugLog.error(TAG, "setLayoutDependingOnState() (mImageAdapter==null)");
		}else if(gridView==null){
			DebugLog.error(TAG, "setLayoutDependingOnState() (mGridview==null)");
		}else{
			clearDisplayText();
		// Every one of the 12 cells is cleared first, so no item from the previous state survives
		// in a cell the new state leaves unused.
		gridAdapter.setItemCount(12);
		for(int i=0;i<12;i++){
			gridAdapter.setItem(i, null, NO_VALUE, "");
		}
		// Positions are reset so that the drawing pass after the switch only shows buttons the
		// current state chose. A position still at -1 means that button is hidden.
		iconIdClosure=-1;
		iconIdFreePending=-1;
		iconIdTaxiStand=-1;
		iconIdLocation=-1;
		iconIdTicket=-1;
		iconIdLights=-1;
		iconIdPrimary =-1;
        iconIdClientType =-1;
		iconIdCentral =-1;
		iconIdDestination =-1;
		iconIdPaperFeed=-1;
		iconIdDispatchInfo=-1;
		iconIdNavigator=-1;
		iconIdMessages=-1;
		iconIdOutOfService=-1;
		iconIdLightToggle=-1;
		iconIdExit=-1;
		iconIdAtDoor=-1;
		iconIdClientInTaxi=-1;
		iconIdClientPresent=-1;
		iconIdReturnDispatch=-1;
		iconIdStartBackup=-1;
		iconIdStartFree=-1;
		iconIdStartCentral=-1;
		iconIdCard=-1;
		iconIdPartials=-1;
		iconIdPinPad=-1;
		iconIdPending=-1;
		iconIdOptions=-1;
		String serviceText=BravoService.getServiceText();
		switch(currentState){
		case 1:
			if(isCloseButtonEnabled()&&(serviceText!=null)&&(serviceText.length()>0)){
				iconIdClosure =2;
			}
			iconIdExit=3;
			gridAdapter.setItemCount(12);
			// Each bit of the connection mode enables one start button: bit 1 puts central start
			// in cell 0, bit 2 puts start without central in cell 1, bit 4 puts backup start in
			// cell 4. For example, mode 5 shows cells 0 and 4 and leaves cell 1 empty.
			if((MeterConfig.getConnectionMode() & 1)!=0){
				iconIdStartCentral=0;
				gridAdapter.setItem(iconIdStartCentral, getIconDrawable(0), R.drawable.iniciocentral, getString(R.string.strInicioConCentral));
			}
			if((MeterConfig.getConnectionMode() & 2)!=0){
				iconIdStartFree=1;
				gridAdapter.setItem(iconIdStartFree, getIconDrawable(2), R.drawable.iniciosincentral, getString(R.string.strInicioSinCentral));
			}
			if((MeterConfig.getConnectionMode() & 4)!=0){
				iconIdStartBackup=4;
				gridAdapter.setItem(iconIdStartBackup, getIconDrawable(3), R.drawable.iniciocentral, getString(R.string.strInicioRefuerzo));
			}
			iconIdOptions=5;
			gridAdapter.setItem(iconIdOptions, getIconDrawable(2), R.drawable.configuracion, getString(R.string.str_options));

			gridAdapter.setItem(iconIdExit, getIconDrawable(1), R.drawable.off, getString(R.string.strSalir));

			menuIdShiftSummary=6;
			// The shift summary is always placed in cell 6. Only its icon style changes with
			// whether any trip is stored.
			if (TripRepository.countAll() > 0) {
				gridAdapter.setItem(menuIdShiftSummary, getIconDrawable(2), R.drawable.contado, getString(R.string.shift_summary));
			}else{
				gridAdapter.setItem(menuIdShiftSummary, getIconDrawable(4), R.drawable.contado, getString(R.string.shift_summary));
			}
			menuIdStatistics=7;
			gridAdapter.setItem(menuIdStatistics, getIconDrawable(2), R.drawable.estadisticas, getString(R.string.statistics));

			menuIdSkyglass=8;
			// The configuration button appears only for an Sk device. Otherwise menuIdSkyglass is
			// set back to -1.
			if(BluetoothLink.isSkName(btName)){
				gridAdapter.setItem(menuIdSkyglass, getIconDrawable(3), R.drawable.skyglass, getString(R.string.strConfiguracion).toUpperCase());
			}else {
				menuIdSkyglass=-1;
			}

			break;
			case 2:
                iconIdPinPad=4;
                iconIdPrimary =0;
                iconIdFreePending=printer.getFreePendingServices() ?1:-1;
				iconIdDestination =2;
				iconIdTaxiStand=3;
				iconIdMessages=5;
                iconIdCentral =6;
                iconIdLocation= isLocationShown() ?7:-1;
				iconIdTicket=8;
                iconIdNavigator= isSupported() ?9:-1;
                iconIdPartials=10;
                iconIdOutOfService=11;

            if(isBravoServiceActive()){
                // With the light service active, the light toggle takes over cell 0 and the
                // primary button is hidden. Otherwise cell 0 shows the primary button only when
                // printing is allowed, or stays empty. States 3 and 6 repeat this rule.
                iconIdLightToggle=iconIdPrimary;
                iconIdPrimary =-1;
                gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
            }else{
                if(isPrintAllowed()){
                    iconIdLightToggle=-1;
                    gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
                }else{
                    iconIdLightToggle=-1;
                    iconIdPrimary =-1;
                }
            }

			// The stand and free-pending buttons are drawn only in this branch. In the other
			// branch cell 3 keeps its cleared item, even though a position was assigned to it.
			if(isLogAllowed()&&BravoService.hasZonificacion()){
				if(iconIdFreePending>=0){
					gridAdapter.setItem(iconIdFreePending,getIconDrawable(serviceState),R.drawable.pendientes,getString(R.string.strServiciosPendientes));
				}
				if(iconIdLocation >=0){
					gridAdapter.setItem(iconIdLocation,getIconDrawable(1),R.drawable.ubdesact,getString(R.string.strDesactivaUbicacion));
				}
				if (LocationTracker.getVehicleStatus()=='P') {
					gridAdapter.setItem(iconIdTaxiStand,getIconDrawable(1),R.drawable.ubparada,getString(R.string.strDesubParada));
				}else{
					gridAdapter.setItem(iconIdTaxiStand,LocationTracker.isStopPending()? getIconDrawable(0):getIconDrawable(4),R.drawable.ubparada,getString(R.string.strUbParada));
				}
			}else{

				if(BravoService.hasZonificacion()&&(iconIdLocation >=0)){
					gridAdapter.setItem(iconIdLocation,getIconDrawable(0),R.drawable.ubactivar,getString(R.string.strActivaUbicacion));
				}
			}
			break;

		case 3:

			iconIdPrimary =0;
			// Cell 1 holds at-door while a pickup is pending and dispatch is not blocked.
			// Otherwise it holds client-in-taxi, but only once per dispatch, before that message
			// has been sent and with voice ready.
			if(dispatchBlocked||BravoService.currentDispatch ==null||!BravoService.currentDispatch.isPickupPending()){
				if(!clientInTaxiSent&&BravoService.currentDispatch !=null&&isVoiceReady()){
					iconIdClientInTaxi=1;
				}
			}else{
				iconIdAtDoor=LocationTracker.isTimeValid() ?1:-1;
			}
			iconIdDestination =2;
			iconIdClientPresent=3;
			iconIdDispatchInfo=4;
			iconIdMessages=5;
            iconIdCentral =6;
            iconIdReturnDispatch=getReceiptAllowed() ?7:-1;
			iconIdTicket=8;
            iconIdNavigator= isSupported() ?9:-1;
            iconIdPartials=10;

            if(isBravoServiceActive()){
                iconIdLightToggle=iconIdPrimary;
                iconIdPrimary =-1;
                gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
            }else{
                if(isPrintAllowed()){
                    iconIdLightToggle=-1;
                    gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
                }else{
                    iconIdLightToggle=-1;
                    iconIdPrimary =-1;
                }
            }

			break;
			case 4:
				if(printer.getShowPendingServices()){
					iconIdPending=1;
				}
				iconIdPrimary =0;
                iconIdDestination =2;
                iconIdMessages=5;
                iconIdCentral =6;
                iconIdLights=7;
                iconIdTicket=8;
                iconIdNavigator= isSupported() ?9:-1;
                iconIdPartials=10;

			if(isCancelAllowed()){
				gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
			}

			break;
	
	case 5:

        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdPartials=10;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
	case 6:
        iconIdPinPad=4;
        iconIdPrimary =0;
        iconIdMessages=5;
        iconIdTicket=8;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdOutOfService=10;

        if(isBravoServiceActive()){
            iconIdLightToggle=iconIdPrimary;
            iconIdPrimary =-1;
            gridAdapter.setItem(iconIdLightToggle,getIconDrawable(getLightVisibility()),R.drawable.lumact,getLightToggleLabel());
        }else{
            if(isPrintAllowed()){
                iconIdLightToggle=-1;
                gridAdapter.setItem(iconIdPrimary,getIconDrawable(getDefaultValue()),R.drawable.inifinservicio,getString(R.string.strAOcupado));
            }else{
                iconIdLightToggle=-1;
                iconIdPrimary =-1;
            }
        }


		break;
	case 7:
        iconIdPrimary =0;
        iconIdMessages=5;
        iconIdLights=7;
        iconIdTicket=8;
        iconIdNavigator= isSupported() ?9:-1;
        if(isCancelAllowed()){
            gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
        }

		break;

    case 8:

        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
	case 10:
        iconIdPrimary =0;
        iconIdClientType =1;
        iconIdCard=3;
        iconIdDispatchInfo=4;
        iconIdMessages=5;
        iconIdCentral =6;
        iconIdLights=7;
        iconIdNavigator= isSupported() ?9:-1;
        iconIdPartials=10;
        gridAdapter.setItem(iconIdPrimary,getIconDrawable(2),R.drawable.contado,getString(R.string.contado));

		break;
		case 9:
            iconIdPrimary =0;
            // Same choice for cell 1 as in state 3, except that pending services fill the cell
            // when neither message applies.
            if(dispatchBlocked||BravoService.currentDispatch ==null||!BravoService.currentDispatch.isPickupPending()){
				if(clientInTaxiSent||BravoService.currentDispatch ==null||!isVoiceReady()){
					if(printer.getShowPendingServices()){
						iconIdPending=1;
					}
				}else{
					iconIdClientInTaxi=1;
				}
			}else{
				iconIdAtDoor=LocationTracker.isTimeValid() ?1:-1;
			}
            iconIdDestination =2;
            iconIdClientPresent= getInvoiceAllowed() ?3:-1;
            iconIdDispatchInfo=4;
            iconIdMessages=5;
            iconIdCentral =6;
            iconIdTicket=8;
            iconIdReturnDispatch= getPrinterAvailable() ?7:-1;
            iconIdNavigator= isSupported() ?9:-1;
            iconIdPartials=10;
            iconIdLights=11;
			
			if(isCancelAllowed()){
				gridAdapter.setItem(iconIdPrimary,getIconDrawable(1),R.drawable.inifinservicio,getString(R.string.strAPagar));
			}

			break;
		default:
			break;
	}



		if(iconIdPending>=0){
			gridAdapter.setItem(iconIdPending,getIconDrawable(serviceState),R.drawable.pendientes,getString(R.string.strServiciosPendientes));
		}
		if((iconIdLights >=0)&&(BluetoothLink.isSkName(btName))){
			gridAdapter.setItem(iconIdLights,getIconDrawable(3),R.drawable.luzcortesia_btn_ic,getString(R.string.lights));
		}
		// At-door and client-in-taxi can both claim cell 1; at-door wins and client-in-taxi is
		// then not drawn.
		if(iconIdAtDoor>=0){
			gridAdapter.setItem(iconIdAtDoor,getIconDrawable(0),R.drawable.avisopuerta,getString(R.string.strAvisoEnPuerta));
		}else if(iconIdClientInTaxi>=0){
			gridAdapter.setItem(iconIdClientInTaxi,getIconDrawable(3),R.drawable.entracliente,getString(R.string.strClienteEnTaxi));
		}

		if(iconIdClientPresent>=0){
			gridAdapter.setItem(iconIdClientPresent,BravoService.mShowNoClientButton? getIconDrawable(1):getIconDrawable(0),R.drawable.cliente,BravoService.mShowNoClientButton?getString(R.string.strNoHayCliente):getString(R.string.strSiHayCliente));
		}
		if(iconIdReturnDispatch>=0){
			gridAdapter.setItem(iconIdReturnDispatch,getIconDrawable(1),R.drawable.despdevolver,getString(R.string.strDevuelveDespacho));
		}
		if(iconIdTicket>=0){
			{
				int iconPrinter=getPrintMode();

				// A result of 0 from the pending-ticket check overrides the print-mode style with
				// style 4.
				if(checkTicketPending(false)==0){
					iconPrinter =4;
				}
				gridAdapter.setItem(iconIdTicket,getIconDrawable(iconPrinter),R.drawable.imprimir ,getString(R.string.strServiceTicket));
			}
		}
		
		if(iconIdClosure>=0){
			
			gridAdapter.setItem(iconIdClosure,getIconDrawable(2),R.drawable.cierreautoact,getString(R.string.strCierre));
		}

        if(iconIdClientType >=0){
            gridAdapter.setItem(iconIdClientType,getIconDrawable(2),R.drawable.abonado,getString(R.string.abonado));
        }
		if(iconIdPaperFeed >=0){
			gridAdapter.setItem(iconIdPaperFeed,getIconDrawable(getPrintMode()),R.drawable.avancepapel,getString(R.string.strAvancePapel));
		}
		if(iconIdNavigator >=0){
			gridAdapter.setItem(iconIdNavigator,  getIconDrawable(2),R.drawable.navegacion,getString(R.string.strNavegadorGPS));
		}
		if(iconIdMessages>=0){
			// The messages icon uses style 2 when lastStatus is positive and style 4 otherwise,
			// including zero and negative values.
			gridAdapter.setItem(iconIdMessages,getIconDrawable(lastStatus >0 ?2:4),R.drawable.recientes,getString(R.string.strMensajes));
		}
		if(iconIdOutOfService>=0){
			gridAdapter.setItem(iconIdOutOfService,getIconDrawable(1),R.drawable.off,getString(R.string.strFueraDeServicio));
		}
		
		// Destination is only ever placed in cell 2, so testing greater than zero behaves the same
		// as testing zero or more.
		if((iconIdDestination >0)&&isLogAllowed()&&BravoService.hasZonificacion()){
			if(BravoService.isDestinoEnabled()){

                if((LocationTracker.isInZone()&&(LocationTracker.getVehicleStatus()=='O'))
						||LocationTracker.isPendingZone())
                {
					gridAdapter.setItem(iconIdDestination,getIconDrawable(1),R.drawable.ubdesact,getString(R.string.strDesubDestino));
				}else{
					gridAdapter.setItem(iconIdDestination,getIconDrawable(0),R.drawable.ubactivar,getString(R.string.strUbDestino));
				}
			}else{
				gridAdapter.setItem(iconIdDestination,getIconDrawable(2),R.drawable.ubconsulta,getString(R.string.strConsultaUbicacion));
			}
		}
		if(iconIdCentral >=0){
			gridAdapter.setItem(iconIdCentral ,BravoService.showVoiceRequestButton ? getIconDrawable(2):getIconDrawable(1),R.drawable.peticionvoz,getString(R.string.strCentral));
		}

		if(iconIdDispatchInfo>=0){
			gridAdapter.setItem(iconIdDispatchInfo,getIconDrawable(2),R.drawable.despinfo,getString(R.string.strInfoDespacho));
		}


		// The card button is hidden unless fares are allowed or fareMode is 1. Its cell keeps the
		// empty item set at the start.
		if(iconIdCard>=0){
			if(getCardPaymentAllowed()||(fareMode==1)){
				gridAdapter.setItem(iconIdCard,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strTarjeta));
			}else{
				iconIdCard=-1;
			}
		}

		if(iconIdPinPad >= 0){
			// A stored Ingenico ticket turns the pin-pad cell into a ticket button. Without one,
			// the card button appears only when the pin pad is ready.
			if(ingenicoTicket.length()>0){
				gridAdapter.setItem(iconIdPinPad,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strServiceTicket));

			}else
				if(ValidationUtils2.isPinPadReady()){
				gridAdapter.setItem(iconIdPinPad,getIconDrawable(2),R.drawable.tarjeta,getString(R.string.strTarjeta));
			}else{
				iconIdPinPad=-1;
			}
		}

		if(iconIdPartials >= 0){
			gridAdapter.setItem(iconIdPartials,getIconDrawable(2),R.drawable.totalizadores,getString(R.string.strParciales));
		}

		// Setting the adapter again makes the grid show the items changed above.
		gridView.setAdapter(gridAdapter);
		}
	}

	private void cancelAction(){
// Only states 2, 3 and 6 start manual mode. They send 4, 9 and 7 respectively, and every other
// state does nothing.
switch(currentState){
			case 2:
				sendRequest(1,4,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				
				break;
			case 3:
				sendRequest(1,9,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				break;
			case 6:
				sendRequest(1,7,"MANUAL",NO_VALUE);
				sendDropoffInfo();
				break;
            default:

                break;

			}
	}

private void toggleStatusFlag(){
	
	// The flag is flipped before the request is sent, and the grid is rebuilt so the buttons
	// follow the new value.
	BravoService.luminous =!BravoService.luminous;
	
		sendRequest(21,0,"",NO_VALUE);
		updateScreen();
}

private void showDetail(){
	DebugLog.debug(TAG, "consultaSelected()");

	// A stored Ingenico ticket takes priority over starting a new pin-pad operation.
	if(ingenicoTicket.length()>0){
			cancelMessage="";
			// Carriage returns become line breaks and the tags from b to f are removed. None of
			// these patterns contain regex metacharacters, so replaceAll matches them literally.
			dialogExtraCo =ingenicoTicket.replaceAll("\r", "\n");
			dialogExtraCo =dialogExtraCo.replaceAll("<b>","");
			dialogExtraCo =dialogExtraCo.replaceAll("<c>","");
			dialogExtraCo =dialogExtraCo.replaceAll("<d>","");
			dialogExtraCo =dialogExtraCo.replaceAll("<e>","");
			dialogExtraCo =dialogExtraCo.replaceAll("<f>","");
			detailMessage ="";
			// The dialog state is 36 when printing is enabled and 29 otherwise.
			screenState =isPrintingEnabled()
                    ? 36
                    : 29;
			loadLayoutOkCancel2(true, true);
	}else{
	if(ValidationUtils2.isPinPadReady()){
		// An empty FUC starts request 35. Otherwise request 35 is sent directly with 1, and when
		// the pin pad is not ready nothing happens.
		if(PinPadLorlavan.isFucEmpty()){
			startPinpadSale(35, NO_VALUE);
		}else{
			sendRequest(35, 1, "", NO_VALUE);
		}
	}
	}
}

private void askExternalPos(){
	// The shared dialog texts are static, so both unused fields are cleared to keep text from an
	// earlier dialog out of this one. screenState 19 marks this confirmation.
	cancelMessage=getString(R.string.confirmarTPVExterno);
	dialogExtraCo ="";
	detailMessage ="";
	screenState = 19;
	loadLayoutOkCancel2(true, true);
}

	private void showTotalizers(){
	
		// Same dialog setup as the other confirmations, with screenState 20 for totalizers.
		cancelMessage=getString(R.string.strTotalizadores);
		dialogExtraCo ="";
		detailMessage ="";
		screenState = 20;
		loadLayoutOkCancel2(true, true);
}

	private void cancelDispatch() {
        // Dispatch flags and text are cleared before the dispatch screen, started with request
        // code 2, is closed.
        isDispatchShown = false;
        setDispatchPending(false);
        setDispatchStarted(false);
        dispatchDialogText = "";
        DebugLog.debug(TAG, "finishActivity(REQUEST_DISPATCH)");
        finishActivity(2);
}

private void confirmDesubParada(){
	// Same dialog setup, with screenState 15 for leaving the stand.
	cancelMessage=getString(R.string.confirmarDesubicaParda);
	dialogExtraCo ="";
	detailMessage ="";
	screenState = 15;
	loadLayoutOkCancel2(true, true);
	
}

private void setBravoNotify(){
	
BravoService.setNotify(true);

}

	private void askClientNoNif(){
		// Same dialog setup, with screenState 35 for a client without NIF.
		cancelMessage = getString(R.string.strClienteSinNIF);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 35;
		loadLayoutOkCancel2(true, true);
	}

    public static final int CODE_CLOSE_TRIP = 4;
    public static final int CODE_ABONADO_LOGIN = 2;
    public static final int CODE_LOAD_HELP = 6;
    public static final int CODE_LOAD_PICKUP = 29;
    public static final int CODE_CHECK_ABONADO = 33;
    public static final int CODE_ASK_NIF = 34;
    public static final int CODE_FOURTH_STEP = 4;
    public static final int CODE_STEP_4 = 4;

    public static String buildDate = "2017-09-12";
    public static boolean optionFlag = false;
    public static boolean startupFlag = true;
    public static String dialogTitle = "";
    public static int itemCount = 4;

    /**
     * Dispatches the confirm action of the screen named by screenState. Most branches reset
     * screenState to 0 and call appInit() to go back to the main screen. Branches that leave
     * screenState unchanged keep the current screen open.
     */
    private void handleScreenState() {
        switch (screenState) {
            case 1:
                screenState = 0;
                exitApp();
                break;
            case 2:
                screenState = 0;
                openLayout(1, 1, "", 0);
                appInit();
                break;
            case 3:
                screenState = 0;
                setLocationEnabled(false);
                appInit();
                break;
            case 4:
                screenState = 0;
                openLayout(6, 0, "", 0);
                appInit();
                break;
            case 5:
                screenState = 0;
                openLayout(5, 0, "", 0);
                appInit();
                break;
            case 6:
            // States 6 and 15 share one confirm path: the stop flag is cleared and the stand toggle
            // (F18) is sent.
            case 15:
                screenState = 0;
                setStopDetected("");
                transitionState(18, NO_VALUE, "", NO_VALUE);
                appInit();
                break;
            case 7:
                // The pending card-payment flag is cleared whether or not the auth-code dialog was
                // shown, so that dialog appears at most once per payment.
                if (cardPaymentPending) {
                    if (!isDemoMode()) {
                        showAuthCodeDialog();
                    }
                    cardPaymentPending = false;
                }
                screenState = 0;
                appInit();
                break;
            case 9:
                if (hasAbonadoSession()) {
                    activateBravoService();
                }
                pendingResultCode = -1;
                screenState = 0;
                appInit();
                break;
            case 10:
                // pendingResultCode must be read before it is reset to -1 below, or the message
                // chosen in state 9 would not be removed.
                removeMessage(pendingResultCode);
                pendingResultCode = -1;
                screenState = 0;
                appInit();
                break;
            case 13:
                // Until BravoService reports ready, state 13 stays on screen and a later confirm
                // retries.
                if (BravoService.isReady()) {
                    openLayout(23, 0, "", 0);
                    screenState = 0;
                    appInit();
                }
                break;
            case 14:
                printReceipt(true);
                screenState = 0;
                appInit();
                break;
            case 18:
                screenState = 0;
                openLayout(15, 0, "", 0);
                appInit();
                break;
            case 19:
                endService2("TARJETA");
                screenState = 0;
                appInit();
                break;
            case 21:
                openLayout(32, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 22:
                screenState = 0;
                appInit();
                break;
            case 23:
                openLayout(48, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 24:
                // dialogExtraCo carries the text shown by state 24, so it must be set before the
                // screen is confirmed.
                openLayout(34, 0, dialogExtraCo, 0);
                screenState = 0;
                appInit();
                break;
            case 25:
                openLayout(33, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 31: {
                // Driver login: leaves state 31 only when a driver number was typed. With an empty
                // number nothing is stored and the form stays open. The PIN is stored as typed,
                // even when empty.
                hideKeyboard(conductorGrid);
                final EditText numberEdit = (EditText) findViewById(R.id.editTextNumConductor);
                final EditText pinEdit = (EditText) findViewById(R.id.editTextPinConductor);
                if (numberEdit != null && pinEdit != null) {
                    final String numeroConductor = numberEdit.getText().toString();
                    final String pinCond = pinEdit.getText().toString();
                    if (numeroConductor != null && numeroConductor.length() > 0) {
                        BravoService.setDriverNumber(numeroConductor);
                        BravoService.setDriverPin(pinCond);
                        screenState = 0;
                        openLayout(42, 2, "", 0);
                        appInit();
                    }
                }
                break;
            }
            case 32: {
                hideKeyboard(abonadoGrid);
                final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
                int codigoAbonado;
                if (abonadoEdit != null) {
                    // These fields are re-enabled because fillAbonadoFields() disables them.
                    abonadoEdit.setEnabled(true);
                    final Editable val = abonadoEdit.getText();
                    if (val.length() > 0) {
                        // A missing field or empty text counts as code 0. A zero code blocks the
                        // save below.
                        codigoAbonado = parseIntSafe(val.toString());
                    } else {
                        codigoAbonado = 0;
                    }
                } else {
                    codigoAbonado = 0;
                }
                final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
                int codigoUsuario;
                if (usuarioEdit != null) {
                    usuarioEdit.setEnabled(true);
                    final Editable val = usuarioEdit.getText();
                    if (val.length() > 0) {
                        codigoUsuario = parseIntSafe(val.toString());
                    } else {
                        codigoUsuario = 0;
                    }
                } else {
                    codigoUsuario = 0;
                }
                String authStr = "";
                final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
                if (authEdit != null) {
                    authStr = authEdit.getText().toString();
                }
                final EditText pinEdit = (EditText) findViewById(R.id.editPin);
                String pinVal;
                if (pinEdit != null) {
                    pinVal = pinEdit.getText().toString();
                } else {
                    pinVal = "";
                }
                // The subscriber data is stored and layout 26 opened only when both codes are
                // positive. The screen closes either way, so incomplete input is dropped.
                if (codigoAbonado > 0 && codigoUsuario > 0) {
                    BravoService.amountCount = codigoAbonado;
                    BravoService.pendingCount = codigoUsuario;
                    BravoService.lastError = authStr == null ? "" : authStr;
                    BravoService.lastServiceText = pinVal == null ? "" : pinVal;
                    if (BravoService.amountCount > 0 && BravoService.pendingCount > 0) {
                        openLayout(26, 0, "", 0);
                    }
                }
                screenState = 0;
                appInit();
                break;
            }
            case 33: {
                hideKeyboard(abonadoGrid);
                final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
                Editable abonadoText;
                int codigoAbonado;
                if (abonadoEdit != null && (abonadoText = abonadoEdit.getText()).length() > 0) {
                    codigoAbonado = parseIntSafe(abonadoText.toString());
                } else {
                    codigoAbonado = 0;
                }
                final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
                Editable usuarioText;
                int codigoUsuario;
                if (usuarioEdit != null && (usuarioText = usuarioEdit.getText()).length() > 0) {
                    codigoUsuario = parseIntSafe(usuarioText.toString());
                } else {
                    codigoUsuario = 0;
                }
                String authStr = "";
                final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
                if (authEdit != null) {
                    authStr = authEdit.getText().toString();
                }
                final EditText pinEdit = (EditText) findViewById(R.id.editPin);
                String pinVal;
                if (pinEdit != null) {
                    pinVal = pinEdit.getText().toString();
                } else {
                    pinVal = "";
                }
                // Unlike state 32, the codes are written even when zero, but only once a
                // subscriber record is loaded. With no record the screen just closes.
                if (BravoService.subscriberLoaded && BravoService.currentDispatch != null) {
                    BravoService.amountCount = codigoAbonado;
                    BravoService.pendingCount = codigoUsuario;
                    BravoService.lastError = authStr == null ? "" : authStr;
                    BravoService.lastServiceText = pinVal == null ? "" : pinVal;
                    final int tipoCliente = parseIntSafe(BravoService.currentDispatch.getBillingType());
                    DebugLog.debug(TAG, "tipoCliente=" + tipoCliente);
                    if (BravoService.isValidClientType(tipoCliente)) {
                        // skipPinCheck is set in loadLayoutAbonadoCalle(). When it is set, the
                        // service finishes without comparing the PIN.
                        if (BravoService.skipPinCheck) {
                            endService2("ABONADO");
                        } else if (BravoService.currentDispatch.getPin().equals(BravoService.lastServiceText)) {
                            showNeutralDialog("OK ", "PIN", false);
                            endService2("ABONADO");
                        } else {
                            // A wrong PIN shows an error, but the screen still closes below.
                            showNeutralDialog("ERROR", "PIN", false);
                        }
                    }
                }
                screenState = 0;
                appInit();
                break;
            }
            case 34: {
                hideKeyboard(nifGrid);
                final EditText nifEdit = (EditText) findViewById(R.id.editTextNif);
                if (nifEdit != null) {
                    final String val = nifEdit.getText().toString();
                    // A NIF that fails the check (or none) asks whether the client has no NIF
                    // (screen 35).
                    if (FiscalState.checkNifPortugal2(val)) {
                        nifValid = BravoService.setPortugalData(val, 0, true);
                        // A non-empty NIF goes to layout 40. An empty one that passes the check
                        // loads the ticket from the service instead.
                        if (val != null && val.length() > 0) {
                            DebugLog.debug(TAG, "NIF=" + val);
                            openLayout(40, 0, "", 0);
                        } else if (val == null || val.length() == 0) {
                            loadTicketFromService(true);
                        }
                        screenState = 0;
                        appInit();
                        // This break leaves the whole switch, so askClientNoNif() runs only for a NIF
                        // that fails the check.
                        break;
                    }
                    askClientNoNif();
                }
                break;
            }
            case 35:
                // Stores an empty NIF with mode 1, in place of the mode 0 used for a typed NIF in
                // state 34.
                nifValid = BravoService.setPortugalData("", 1, true);
                openLayout(40, 0, "", 0);
                screenState = 0;
                appInit();
                break;
            case 41:
                screenState = 0;
                appInit();
                break;
            default:
                screenState = 0;
                appInit();
                break;
        }
    }

    /**
     * Only state 9 moves on to confirmation state 10. Confirming there removes the message held in
     * pendingResultCode. From any other state this just returns to the main screen.
     */
    private void askDeleteConfirmation() {
        if (screenState == 9) {
            cancelMessage = getString(R.string.strConfirmarBorradoMensaje);
            // Cleared so that text left by an earlier dialog does not appear under the
            // confirmation message.
            dialogExtraCo = "";
            detailMessage = "";
            screenState = 10;
            loadLayoutOkCancel2(true, true);
        } else {
            screenState = 0;
            appInit();
        }
    }

    private void closeLayout() {
        // Does nothing when no screen is open (screenState 0).
        if (screenState > 0) {
            DebugLog.debug(TAG, "Closing Layout: " + screenState);
            // The text-entry screens (31 to 34) open the soft keyboard, so it is hidden before the
            // layout is replaced.
            if (screenState == 34) {
                hideKeyboard(nifGrid);
            } else if (screenState == 31) {
                hideKeyboard(conductorGrid);
            } else if (screenState == 32 || screenState == 33) {
                hideKeyboard(abonadoGrid);
            }
            screenState = 0;
            appInit();
        }
    }

    private void handleBackPress() {
        if (screenState == 35) {
            // When getTicketOptional() returns 0, back from state 35 reopens the NIF prompt
            // instead of closing it.
            if (MeterConfig.getTicketOptional() == 0) {
                loadLayoutAskNif2();
            } else {
                screenState = 0;
                appInit();
            }
        } else if (screenState == 34) {
            hideKeyboard(nifGrid);
            // Back on the NIF prompt does not close it: it asks whether the client has no NIF.
            askClientNoNif();
        } else if (screenState == 31) {
            hideKeyboard(conductorGrid);
            screenState = 0;
            appInit();
        } else if (screenState == 32 || screenState == 33) {
            hideKeyboard(abonadoGrid);
            screenState = 0;
            appInit();
        } else if (screenState == 11 && DebugLog.isDebugEnabled()) {
            launchNavigator();
            screenState = 0;
            appInit();
        } else if (screenState == 6) {
            setStopDetected("");
            screenState = 0;
            appInit();
        } else if (screenState == 9) {
            if (hasAbonadoSession()) {
                activateBravoService();
            }
            // The follow-up layout is chosen by comparing the shown text with a localized string.
            // Changing that string resource changes which branch runs.
            if (cancelMessage.equals(getString(R.string.strMensajeRecibido))) {
                openLayout(19, 0, detailMessage, 0);
            } else {
                openLayout(20, 0, detailMessage, 0);
            }
            pendingResultCode = -1;
            screenState = 0;
            appInit();
        } else if (screenState == 40) {
            // The main screen is restored first, so the pin-pad password dialog opens over it.
            screenState = 0;
            appInit();
            showChangePinPadPassword(PinPadLorlavan.getRefundId(), PinPadLorlavan.getPassword());
        } else {
            screenState = 0;
            // Only the default back path also resets the page index.
            currentPage = 0;
            appInit();
        }
    }

    public static void setDriverStop(int currentStep) {
        TDActivity.currentStep = currentStep;
    }

    private void handlePaymentResult(int resultCode, Intent intent) {
        // Only result code 2001 finishes the service as a card payment. Any other code is ignored,
        // and the trip stays open.
        if (resultCode == 2001) {
            intent.getStringExtra("RESULT_EXTRA_TRANSACTION_AID");
            intent.getStringExtra("RESULT_EXTRA_BASE_AMOUNT");
            intent.getStringExtra("RESULT_EXTRA_EXTRA_AMOUNT");
            intent.getStringExtra("RESULT_EXTRA_TRANSACTION_SALES_LOCATION");
            endService2("TARJETA");
        }
    }

    /**
     * Fills the subscriber and user fields and locks them against editing. State 32 unlocks them
     * again on confirm.
     */
    private void fillAbonadoFields(String abonado, String usuario) {
        final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
        if (abonadoEdit != null) {
            abonadoEdit.setEnabled(false);
            abonadoEdit.setText(abonado);
        }
        final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
        if (usuarioEdit != null) {
            usuarioEdit.setEnabled(false);
            usuarioEdit.setText(usuario);
        }
    }

    public static void setCloseButtonEnabled(boolean closeButtonEnabled) {
        TDActivity.closeButtonEnabled = closeButtonEnabled;
        DebugLog.debug(TAG, "botoncierres =" + closeButtonEnabled);
    }

    private int getAppVersionCode() {
        // Returns 0 when the archive cannot be read or belongs to another package. Callers cannot
        // tell these cases from each other.
        int code = 0;
        final PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(getApkPath(), 0);
        if (packageInfo != null && packageInfo.packageName.equals(APP_PACKAGE)) {
            DebugLog.debug(TAG,
                    "VersionCode=" + packageInfo.versionCode + " VersionName=" + packageInfo.versionName);
            code = packageInfo.versionCode;
        }
        return code;
    }

    private int countTrips() {
        // Returns 0 when the query throws SQLException.
        int numberDriverTrips = 0;
        try {
            numberDriverTrips = ServiceRepository.countByNameAndCode(BravoService.getDriverNumber(), driverCode);
        } catch (SQLException e) {
            DebugLog.error(TAG, "getNumberTrips() exception " + e.getMessage());
        }
        return numberDriverTrips;
    }

    /**
     * Never returns null. A null result or an SQLException gives an empty list.
     */
    private List<Trip> loadDriverTrips() {
        List<Trip> driverTrips;
        try {
            driverTrips = ServiceRepository.findByNameAndCode(BravoService.getDriverNumber(), driverCode);
            if (driverTrips == null) {
                driverTrips = new ArrayList<>();
            }
            // newest first: page 0 of the receipts is the last trip's, the one the screen shows
            java.util.Collections.reverse(driverTrips);
        } catch (SQLException e) {
            DebugLog.error(TAG, "getDriverTrips() exception " + e.getMessage());
            driverTrips = new ArrayList<>();
        }
        return driverTrips;
    }

    private void completeStops() {
        // The address is read once. When both pickup and drop-off are pending, the same text fills
        // both, even though pickup clears the stored value first.
        final String address = getPendingAddress();
        // Each pending flag is cleared before it is handled, so a stop is completed once.
        if (isPickupPending()) {
            setPickupPending(false);
            if (address.length() > 0) {
                setPickupAddress(address, LocationTracker.getFormattedPosition());
            } else {
                // No address available: fill the pickup from the geocoder state
                final MapController mapController = new MapController();
                final IfacAddress currAddr = mapController.getCurrent().getPickUp();
                currAddr.setCountry(GeocoderState.getCountryGeocoder());
                currAddr.setMunicipality(GeocoderState.getFallbackAdmin());
                currAddr.setCity(GeocoderState.getCityGeocoder());
                currAddr.setProvince(GeocoderState.getBestAdmin());
                mapController.pushRoute(currAddr);
            }
            setPendingAddress("");
            DebugLog.debug(TAG, "finished pickup");
        }
        if (isDropoffPending()) {
            setDropoffPending(false);
            if (address.length() > 0) {
                setDestination(address, LocationTracker.getFormattedPosition());
            } else {
                // No address available: fill the drop-off from the geocoder state
                final MapController mapController = new MapController();
                final IfacAddress currAddr = mapController.getCurrent().getDropOff();
                currAddr.setCountry(GeocoderState.getCountryGeocoder());
                currAddr.setMunicipality(GeocoderState.getFallbackAdmin());
                currAddr.setCity(GeocoderState.getCityGeocoder());
                currAddr.setProvince(GeocoderState.getBestAdmin());
                mapController.setRoute(currAddr);
            }
            setPendingAddress("");
            DebugLog.debug(TAG, "finished dropoff");
        }
    }

    private static boolean isWorking() {
        return working;
    }

    private void sendDropoffInfo() {
        final boolean liveGps = LocationTracker.isUseLiveLocation();
        // With no drop address yet, the destination is built from the current position. The stop
        // is marked pending only under live tracking, so completeStops() can later fill it in.
        if (dropAddress.length() < 1) {
            setPickupPending(false);
            setDestination(getAddress2(liveGps, LocationTracker.getCurrentLatitude(), LocationTracker.getCurrentLongitude(),
                    LocationTracker.getCurrentStreet(true), LocationTracker.getCurrentStreetNumber(true)),
                    LocationTracker.getFormattedPosition());
            setDropoffPending(liveGps);
        } else {
            // When a drop address already exists, the destination is sent empty and nothing is
            // left pending.
            setDropoffPending(false);
            setDestination("", LocationTracker.getFormattedPosition());
        }
    }

    private void sendPickupInfo() {
        // The pickup is built from the current position and stays pending only while tracking is
        // live. Any destination and pending drop-off are cleared, so a new pickup starts a trip
        // with no destination.
        final boolean liveGps = LocationTracker.isUseLiveLocation();
        setDropoffPending(false);
        setPickupAddress(getAddress2(liveGps, LocationTracker.getCurrentLatitude(), LocationTracker.getCurrentLongitude(),
                LocationTracker.getCurrentStreet(true), LocationTracker.getCurrentStreetNumber(true)),
                LocationTracker.getFormattedPosition());
        setPickupPending(liveGps);
        setDestination("", LocationTracker.getFormattedPosition());
    }

    private boolean isLocationDisabled() {
        // Reports false, not disabled, when the no-ack lock is on or location is off. The setting
        // and the log rule apply only when location is available.
        boolean disabled = false;
        if (!LocationTracker.isNoAckLocked() && LocationTracker.isTimeValid()) {
            disabled = printer.getDisableLocation();
            // Even if the printer setting allows location, it is forced off when logging is not
            // allowed but the service requires location.
            if (!disabled && !isLogAllowed() && BravoService.isLocationRequired()) {
                disabled = true;
            }
        }
        return disabled;
    }

    private static int getFareType() {
        return activeRequestCode;
    }

    private void loadLayoutConductor2() {
        DebugLog.debug(TAG, "loadLayoutConductor()");
        showLayout(R.layout.conductor);
        applyTypefaces();
        boolean focus;
        // A stored driver number that parses to non-zero is pre-filled. The keyboard opens only
        // when the number field starts empty.
        if (parseIntSafe(BravoService.getDriverNumber()) != 0) {
            final EditText et = (EditText) findViewById(R.id.editTextNumConductor);
            if (et != null) {
                et.setText(BravoService.getDriverNumber());
            }
            focus = false;
        } else {
            focus = true;
        }
        conductorGrid = new GridView(getApplicationContext());
        conductorGrid = (GridView) findViewById(R.id.gridviewconductor);
        conductorAdapter = new SwitchableButtonAdapter(getApplicationContext(), this, false);
        conductorAdapter.useButtons = true;
        conductorGrid.setNumColumns(2);
        conductorAdapter.setItemCount(2);
        // Button positions are fixed: 0 accepts and 1 cancels.
        conductorAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
        conductorAdapter.setItem(1, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        conductorGrid.setAdapter(conductorAdapter);
        // State 31 marks this form for handleScreenState(), closeLayout() and handleBackPress().
        screenState = 31;
        refreshTexts();
        if (focus) {
            showSoftKeyboard(getCurrentFocus());
        }
    }

    private void loadLayoutAbonadoCalle2() {
        // Decides here whether confirm in state 33 skips the PIN comparison.
        BravoService.skipPinCheck = isBluetoothPinPresent();
        openLayout(49, 0, "", 0);
        DebugLog.debug(TAG, "INI: loadLayoutAbonadoCalle()");
        showLayout(R.layout.abonado_calle);
        applyTypefaces();
        // Saved subscriber data is pre-filled only when a positive subscriber code was stored
        // earlier.
        if (BravoService.amountCount > 0) {
            final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
            if (abonadoEdit != null) {
                abonadoEdit.setText(String.format("%d", BravoService.amountCount));
            }
            final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
            if (usuarioEdit != null) {
                usuarioEdit.setText(String.format("%d", BravoService.pendingCount));
            }
            final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
            if (authEdit != null) {
                authEdit.setText(BravoService.lastError);
            }
            final EditText pinEdit = (EditText) findViewById(R.id.editPin);
            if (pinEdit != null) {
                pinEdit.setText(BravoService.lastServiceText);
            }
        }
        abonadoGrid = new GridView(getApplicationContext());
        abonadoGrid = (GridView) findViewById(R.id.gridviewabonadocalle);
        abonadoAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
        abonadoAdapter.useButtons = true;
        // The card button is added only when the pin pad is ready. Cancel then moves from position
        // 1 to position 2.
        if (ValidationUtils2.isPinPadReady()) {
            abonadoGrid.setNumColumns(3);
            abonadoAdapter.setItemCount(3);
            abonadoAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
            abonadoAdapter.setItem(1, getStateDrawable(2), R.drawable.tarjeta, getString(R.string.strTarjeta));
            abonadoAdapter.setItem(2, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        } else {
            abonadoGrid.setNumColumns(2);
            abonadoAdapter.setItemCount(2);
            abonadoAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
            abonadoAdapter.setItem(1, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        }
        abonadoGrid.setAdapter(abonadoAdapter);
        // State 32 routes confirm to the subscriber-code save in handleScreenState().
        screenState = 32;
        refreshTexts();
        DebugLog.debug(TAG, "FIN: loadLayoutAbonadoCalle()");
    }

	public static final int REQUEST_CODE_47 = 47;
	public static final int REQUEST_CODE_55 = 55;
	public static final int OPTION_CARD = 1;
	public static final int OPTION_CANCEL = 2;
	public static final int OPTION_PRINT = 3;
	public static final int OPTION_INSTALL = 5;
    public static boolean flagDoUnderscore = false;
    private GridView nifGrid = null;
    private SwitchableButtonAdapter nifAdapter = null;

    public static String getDisplayLabel(final int op) {
        String result = "";
        // Unknown ops return an empty string, while the stored labels default to a single space.
        // Every read of op 4 also marks txsAcceptDispatch as shown.
        if (op == 0) {
            result = txsImportAb;
        } else if (op == 1) {
            result = txsImportServei;
        } else if (op == 4) {
            result = txsAcceptDispatch;
            setLabelFourShown(true);
        }
        return result;
    }

    public static void setParkingKeyFilter(boolean val) {
        parkingKeyFilter = val;
        DebugLog.debug(TAG, "filtrollaveparada =" + val);
    }

    public static final int CODE_35B= 35;
	public static final int CODE_HIRED_ROOF_LAYOUT = 36;
	public static final int CODE_ASK_200_LAYOUT = 37;

	public static final int STATE_ACCEPTED = 39;
	public static final int STATE_CARD = 40;
	public static final int STATE_PENDING = 42;

	private void loadLayoutAbonadoTarjeta2() {
		// With no current ticket nothing is loaded and screenState keeps its old value.
		if (BravoService.currentDispatch != null) {
			DebugLog.debug(TAG, "INI: loadLayoutAbonadoTarjeta()");
			showLayout(R.layout.abonado_calle);
			applyTypefaces();
			int subscriber = parseIntSafe(BravoService.currentDispatch.getSubscriber());
			int user = parseIntSafe(BravoService.currentDispatch.getUser());
			// Fields are filled and locked only for a positive subscriber number. The user number
			// is then written even when it parses to 0.
			if (subscriber > 0) {
				EditText subscriberText = (EditText) findViewById(R.id.editAbonado);
				if (subscriberText != null) {
					subscriberText.setText(String.format("%d", subscriber));
					subscriberText.setEnabled(false);
				}
				EditText userText = (EditText) findViewById(R.id.editUsuario);
				if (userText != null) {
					userText.setText(String.format("%d", user));
					userText.setEnabled(false);
				}
				EditText authorizationText = (EditText) findViewById(R.id.editAutorizacion);
				if (authorizationText != null) {
					authorizationText.setText(BravoService.currentDispatch.getAuthorization());
				}
				EditText pinText = (EditText) findViewById(R.id.editPin);
				if (pinText != null) {
					pinText.setText(BravoService.lastServiceText);
				}
			}
			abonadoGrid = new GridView(getApplicationContext());
			abonadoGrid = (GridView) findViewById(R.id.gridviewabonadocalle);
			abonadoAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
			abonadoAdapter.useButtons = true;
			// Show the card button only when the device supports card payment
			if (ValidationUtils2.isPinPadReady()) {
				abonadoGrid.setNumColumns(3);
				abonadoAdapter.setItemCount(3);
				abonadoAdapter.setItem(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
				abonadoAdapter.setItem(1, createButtonSelector(2), R.drawable.tarjeta, getString(R.string.strTarjeta));
				abonadoAdapter.setItem(2, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
			} else {
				abonadoGrid.setNumColumns(2);
				abonadoAdapter.setItemCount(2);
				abonadoAdapter.setItem(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
				abonadoAdapter.setItem(1, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
			}
			abonadoGrid.setAdapter(abonadoAdapter);
			screenState = 33;
			refreshTexts();
			DebugLog.debug(TAG, "FIN: loadLayoutAbonadoTarjeta()");
		}
	}

	private void loadLayoutHiredRoofLight2() {
		DebugLog.debug(TAG, "loadLayoutHiredRoofLight()");
		cancelMessage = getString(R.string.manualService);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 37;
		loadLayoutOkCancel2(true, true);
	}

	private void loadLayoutAsk2002() {
		DebugLog.debug(TAG, "loadLayoutAsk200()");
		cancelMessage = getString(R.string.superior200);
		dialogExtraCo = "";
		detailMessage = "";
		screenState = 38;
		loadLayoutOkCancel2(true, true);
	}

	private void loadLayoutAskNif2() {
		DebugLog.debug(TAG, "loadLayoutAskNif()");
		showLayout(R.layout.asknif);
		applyTypefaces();
		nifGrid = new GridView(getApplicationContext());
		nifGrid = (GridView) findViewById(R.id.gridviewasknif);
		nifAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
		nifAdapter.useButtons = true;
		nifGrid.setNumColumns(2);
		nifAdapter.setItemCount(2);
		nifAdapter.setItem(0, createButtonSelector(0), R.drawable.aceptar, getString(R.string.strAceptar));
		nifAdapter.setItem(1, createButtonSelector(1), R.drawable.cerrar, getString(R.string.strCancelar));
		nifGrid.setAdapter(nifAdapter);
		screenState = 34;
		refreshTexts();
		// The keyboard is requested after finishLayoutLoad, for whichever view has focus at that
		// point.
		showSoftKeyboard(getCurrentFocus());
	}

	/**
	 * This and isBluetoothPinSet give the same result, both from isDevAccount(driverCode).
	 */
	private static boolean isBluetoothPinPresent() {
		return isDevAccount(driverCode);
	}

	private static boolean isBluetoothPinSet() {
		return isDevAccount(driverCode);
	}

	private void promptServiceAmountIfPending() {
		// The amount dialog appears only in the foreground, when the pending dispatch id parses
		// above 0, and that dispatch is still open.
		if (!isEnPrimerPlano()) {
			return;
		}

		if (parseIntSafe(BravoService.getPendingDispatchId()) <= 0) {
			return;
		}

		if (!BravoService.isDispatchStillOpen(BravoService.getPendingDispatchInfo())) {
			return;
		}

		showEditDialog(
				getString(R.string.strIntroduceServiceAmount),
				getString(R.string.strDispatchNotFinalized) + "(" + BravoService.getPendingDispatchId() + ")",
				true
		);
	}

	private boolean isTicketAwaitingPayment() {
		if (BravoService.currentDispatch == null) {
			return false;
		}

        // Awaiting payment means state 4 with a ticket code of at least two characters.
        return BravoService.currentState == 4 && BravoService.currentDispatch.getTicketCode() != null
                && BravoService.currentDispatch.getTicketCode().length() > 1;
    }

	private boolean isTicketPayable() {
		if (BravoService.currentDispatch == null) {
			return false;
		}

		// Payable states are 1, 3 and 4, and the same two-character ticket code rule applies.
		if (BravoService.currentState != 1 && BravoService.currentState != 3
				&& BravoService.currentState != 4) {
			return false;
		}

        return BravoService.currentDispatch.getTicketCode() != null && BravoService.currentDispatch.getTicketCode().length() > 1;
    }

	private int getPaymentOption() {
		// Without a state-4 ticket this always returns OPTION_PRINT. Otherwise payment type 2 maps
		// to OPTION_CARD, 0 to NO_VALUE, and any other type to OPTION_PRINT.
		if (!isTicketAwaitingPayment()) {
			return OPTION_PRINT;
		}

		final int paymentType = BravoService.getPaymentType();
		switch (paymentType) {
			case 2:
				return OPTION_CARD;
			case 0:
				return NO_VALUE;
			default:
				return OPTION_PRINT;
		}
	}

	private int getDefaultValue() {
		return NO_VALUE;
	}

	private int getLightVisibility() {
		return BravoService.luminous ? View.VISIBLE : View.INVISIBLE;
	}

	private String getLightToggleLabel() {
		return BravoService.luminous
				? getString(R.string.strDesactivaLuminoso)
				: getString(R.string.strActivaLuminoso);
	}

	private boolean isBravoServiceActive() {
		return BravoService.isActive();
	}

	private boolean isPrintAllowed() {
		// Allowed when web update is enabled, or on first run while offline, or on first run when
		// the link has no protocol and the external device is not ready.
		return printer.getWebUpdateEnabled()
				|| (isFirstRun()
				&& (!BravoService.isOnline()
				|| (BluetoothLink.isNoProtocol() && !getMeterConnected())));
	}

	private boolean isCancelAllowed() {
		// Any one condition is enough, so a link with no protocol permits cancelling even online
		// and after the first run.
		return BravoService.isCancelPermitted()
				|| (isFirstRun() && !BravoService.isOnline())
				|| BluetoothLink.isNoProtocol();
	}

	private void wakeScreen() {
		final PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		final boolean isScreenOn = powerManager.isScreenOn();
		DebugLog.debug(TAG, "isScreenOn=" + isScreenOn);
		// Locks are taken only while the screen is off and are not kept in fields. The 30000 ms
		// timeout releases them, and ON_AFTER_RELEASE keeps the screen lit briefly afterwards.
		if (!isScreenOn) {
			final PowerManager.WakeLock screenLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					"MyLock");
			screenLock.acquire(30000);

			final PowerManager.WakeLock cpuLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					"MyCpuLock");
			cpuLock.acquire(30000);
		}
	}

	private void printTicketByAmount() {
		// Bands for printAmount: 200000 or more is refused, 20001 to 199999 opens
		// loadLayoutAsk2002, 1 to 20000 opens the NIF layout, and zero or less only shows 0.00
		// EUROS. For example, 20000 asks for a NIF and 20001 does not.
		if (printAmount >= 200000) {
			showToast4(getString(R.string.superior1999));
			DebugLog.debug(TAG, getString(R.string.superior1999));
			return;
		}
		if (printAmount > 0) {
			if (printAmount > 20000) {
				loadLayoutAsk2002();
			} else {
				loadLayoutAskNif2();
			}
			return;
		}
		showToast4("0.00 EUROS");
		DebugLog.debug(TAG, "0.00 EUROS -> no se puede imprimir");
	}

	private void activateBravoService() {
		BravoService.setActivated(true);
	}

	private void installApk() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public static int getCurrentStep() {
		return currentStep;
	}

	public static <T> Object readObjectFromFile(String fileName) throws IOException, ClassNotFoundException {
		// openFileInput reads from the app's private files and throws FileNotFoundException when
		// the file is absent. The caller must cast the returned object.
		FileInputStream mFStream = appContext.openFileInput(fileName);

		// Read the values.
		ObjectInputStream ois = new ObjectInputStream(mFStream);
		Object obj= ois.readObject();

		ois.close();
		return obj;
	}

    private void onIngenicoStornoResult(final int requestCode, final Intent data) {
		int resultCode;
		if (data != null) {
			resultCode = data.getIntExtra("result", 1);
		} else {
			resultCode = 1;
			DebugLog.error(TAG, "resultActivityIngenicoStorno() ERROR; null intent from Ingenico");
		}
		DebugLog.debug(TAG, "resultActivityIngenicoStorno() Code Result: " + resultCode + " from Ingenico PinPad");

		// Only a result extra of 0 counts as authorised. A null intent or a missing extra defaults
		// to 1 and takes the denied branch.
		if (requestCode == android.app.Activity.RESULT_OK && resultCode == 0) {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + resultCode);

			if (data != null) {
                String timestamp = data.getStringExtra("com.ingenico.pos.timestamp");
                if (timestamp != null && timestamp.length() > 0) {
                    DebugLog.debug(TAG, "timestamp: " + timestamp);
                }

                String merchant_id = data.getStringExtra("com.ingenico.pos.merchant_id");
                if (merchant_id != null && merchant_id.length() > 0) {
                    DebugLog.debug(TAG, "merchant_id: " + merchant_id);
                }

                String acquirer_id = data.getStringExtra("com.ingenico.pos.acquirer_id");
                if (acquirer_id != null && acquirer_id.length() > 0) {
                    DebugLog.debug(TAG, "acquirer_id: " + acquirer_id);
                }

                String opration_number = data.getStringExtra("com.ingenico.pos.opration_number");
                if (opration_number != null && opration_number.length() > 0) {
                    DebugLog.debug(TAG, "opration_number: " + opration_number);
                }

                String termid = data.getStringExtra("com.ingenico.pos.termid");
                if (termid != null && termid.length() > 0) {
                    DebugLog.debug(TAG, "termid: " + termid);
                }

                // The card number is cut to its last four digits, so one of four or fewer
                // characters logs just the asterisks. The expiry is never logged with its value.
                String pan = data.getStringExtra("com.ingenico.pos.pan");
                if (pan != null && pan.length() > 0) {
                    // Only the last digits of the card number are logged
                    DebugLog.debug(TAG, "pan: ****" + (pan.length() > 4 ? pan.substring(pan.length() - 4) : ""));
                }

                String exp = data.getStringExtra("com.ingenico.pos.exp");
                if (exp != null && exp.length() > 0) {
                    DebugLog.debug(TAG, "exp: ****");
                }

                String stan = data.getStringExtra("com.ingenico.pos.stan");
                if (stan != null && stan.length() > 0) {
                    DebugLog.debug(TAG, "stan: " + stan);
                }

                String authoritation_number = data.getStringExtra("com.ingenico.pos.authoritation_number");
                if (authoritation_number != null && authoritation_number.length() > 0) {
                    DebugLog.debug(TAG, "authoritation_number: " + authoritation_number);
                }

                String trans_type = data.getStringExtra("com.ingenico.pos.trans_type");
                if (trans_type != null && trans_type.length() > 0) {
                    DebugLog.debug(TAG, "trans_type: " + trans_type);
                }

                String amount = data.getStringExtra("com.ingenico.pos.amount");
                if (amount != null && amount.length() > 0) {
                    DebugLog.debug(TAG, "amount: " + amount);
                }

                String cvm = data.getStringExtra("com.ingenico.pos.cvm");
                if (cvm != null && cvm.length() > 0) {
                    DebugLog.debug(TAG, "cvm: " + cvm);
                }

                // Any of these fields may be null, since each extra is only checked before
                // logging.
                ingenicoTicket = buildReceiptText(true, // storno
						timestamp, merchant_id, acquirer_id, opration_number, termid, pan, exp, stan, authoritation_number, trans_type, amount, cvm);

				// With printing disabled the auth code dialog is shown instead. Within this
				// method, only the denied branch clears cardPaymentPending again.
				if (!isPrintingEnabled()) {
					showAuthCodeDialog();
					cardPaymentPending = true;
				}
			}

			statusText = getString(R.string.operacionAutorizada);
			showStatusScreen();
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + resultCode);
			cardPaymentPending = false;
            // The denied screen shows the numeric result code on a second line.
            statusText = getString(R.string.operacionDenegada) + "\n" + resultCode;
			showStatusScreen();
		}
	}

	private void updateBluetoothPin(final String deviceName, final String deviceMac){
        // Runs off the UI thread because the ConfigLoader calls reach a server. Results are left
        // in bluetoothResult and bluetoothDone for the caller to poll, and a null device name
        // changes nothing.
        final Thread thread = new Thread(new Runnable(){
            public void run(){
				// CASE 1 : TX36N : always reset PIN to 000000
				if (deviceName != null && deviceName.length() > 0 && deviceName.startsWith("TX36N")) {
					// Remove a previously stored device that is not a TX36N
					if (btName.length()>0 && !btName.startsWith("TX36N")) {
						final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(btName, btMac, "remove");
						if (result != null) {
							bluetoothResult = result.getHandler().getValue();
							pinBt = "";
							// A cleared device is marked by MAC "00", not by an empty string.
							btMac = "00";
							btName = "";
							DebugLog.debug(TAG, "Bluetooth REMOVE OK");
						}
						else {
							bluetoothResult = "SERVER ERROR";
						}
						bluetoothDone = true;
					}

					pinBt = "000000";
					btMac = deviceMac;
					btName = deviceName;
				}
				// CASE 2 : register a new device
				else if (deviceName != null && deviceName.length()>0) {
					final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(deviceName, deviceMac, "add");
					if (result!=null) {
						bluetoothResult = result.getHandler().getValue();
						final String pin = result.getSecond();
						// The literal text "null" counts as a missing PIN: the stored device is
						// kept, but bluetoothDone is still set.
						if (pin != null && pin.length() > 0 && !pin.equals("null")) {
							pinBt = pin;
							btMac = deviceMac;
							btName = deviceName;
							DebugLog.debug(TAG, "Bluetooth PIN add OK");
						}
						else {
							DebugLog.error(TAG, "Bluetooth PIN add ERROR");
						}
					}
					else {
						bluetoothResult = "SERVER ERROR";
					}
					bluetoothDone = true;

				}
				// CASE 3 : empty device name, remove the stored device
				else if(deviceName != null && btName.length()>0) {
					if (!btName.startsWith("TX36N")) {
						final  SessionInfo result = ConfigLoader.fetchBluetoothConfig(btName, btMac, "remove");
						if (result != null) {
							bluetoothResult = result.getHandler().getValue();
							pinBt = "";
							btMac = "00";
							btName = "";
							DebugLog.debug(TAG, "Bluetooth REMOVE OK");
						}
						else {
							bluetoothResult = "SERVER ERROR";
						}
					}
					else {
						bluetoothResult = "Bluetooth REMOVE OK";
						pinBt = "";
						btMac = "00";
						btName = "";
						DebugLog.debug(TAG, "Bluetooth REMOVE OK");
					}
					bluetoothDone = true;
				}
            }
		});
		thread.start();
	}


	// Stops
	private static String stopDetected = "";

	///////////////////////////////////////
	// FUNCIONES AUXILIARES ONACTIVITYRESULT
	///////////////////////////////////////

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la información procedente del PinPad Ingenico
	 */
	private void onIngenicoResult(int requestCode, Intent data) {

		// Obtenemos el código de resultado
		int pos = 1;			// Valor por defecto
		// With no intent, pos stays 1, so the payment is treated as denied.
		if (data != null) {
			pos = data.getIntExtra("result", 1);
		} else {
			DebugLog.error(TAG, "resultActivityIngenico() ERROR; null intent from Ingenico");
		}
		String s0 = "resultActivityIngenico() Code Result: ";
		s0 += pos;
		s0 += " from Ingenico PinPad";
		DebugLog.debug(TAG, s0);

		// Actuamos en base a estos datos..
		if (requestCode == Activity.RESULT_OK && pos == 0) {
			// operación autorizada
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + pos);

			//read extras
			if (data != null) {
				String timestamp = data.getStringExtra("com.ingenico.pos.timestamp");
				if ((timestamp != null) && (timestamp.length() > 0)) {
					DebugLog.debug(TAG, "timestamp: " + timestamp);
				}
				String merchant_id = data.getStringExtra("com.ingenico.pos.merchant_id");
				if ((merchant_id != null) && (merchant_id.length() > 0)) {
					DebugLog.debug(TAG, "merchant_id: " + merchant_id);
				}
				String acquirer_id = data.getStringExtra("com.ingenico.pos.acquirer_id");
				if ((acquirer_id != null) && (acquirer_id.length() > 0)) {
					DebugLog.debug(TAG, "acquirer_id: " + acquirer_id);
				}
				String operation_number = data.getStringExtra("com.ingenico.pos.opration_number");
				if ((operation_number != null) && (operation_number.length() > 0)) {
					DebugLog.debug(TAG, "opration_number: " + operation_number);
				}
				String termid = data.getStringExtra("com.ingenico.pos.termid");
				if ((termid != null) && (termid.length() > 0)) {
					DebugLog.debug(TAG, "termid: " + termid);
				}
				String pan = data.getStringExtra("com.ingenico.pos.pan");
				if ((pan != null) && (pan.length() > 0)) {
					// Solo se registran los últimos dígitos de la tarjeta
					DebugLog.debug(TAG, "pan: ****" + pan.substring(Math.max(0, pan.length() - 4)));
				}
				String exp = data.getStringExtra("com.ingenico.pos.exp");
				if ((exp != null) && (exp.length() > 0)) {
					// The expiry value itself is never logged.
					DebugLog.debug(TAG, "exp: ****");
				}
				String stan = data.getStringExtra("com.ingenico.pos.stan");
				if ((stan != null) && (stan.length() > 0)) {
					DebugLog.debug(TAG, "stan: " + stan);
				}
				String authoritation_number = data.getStringExtra("com.ingenico.pos.authoritation_number");
				if ((authoritation_number != null) && (authoritation_number.length() > 0)) {
					DebugLog.debug(TAG, "authoritation_number: " + authoritation_number);
				}
				String trans_type = data.getStringExtra("com.ingenico.pos.trans_type");
				if ((trans_type != null) && (trans_type.length() > 0)) {
					DebugLog.debug(TAG, "trans_type: " + trans_type);
				}
				// This local amount shadows the static field of the same name, which this method
				// leaves unchanged.
				String amount = data.getStringExtra("com.ingenico.pos.amount");
				if ((amount != null) && (amount.length() > 0)) {
					DebugLog.debug(TAG, "amount: " + amount);
				}
				String CVM = data.getStringExtra("com.ingenico.pos.cvm");
				if ((CVM != null) && (CVM.length() > 0)) {
					DebugLog.debug(TAG, "cvm: " + CVM);
				}

				String ticket = buildReceiptText(false,
						timestamp,
						merchant_id,
						acquirer_id,
						operation_number,
						termid,
						pan,
						exp,
						stan,
						authoritation_number,
						trans_type,
						amount,
						CVM
				);

				ingenicoTicket = ticket;

				// Without the Ingenico printer, the ticket is shown in a dialog and the card
				// payment is marked pending. With it, only ingenicoTicket is set.
				if (!isPrintingEnabled()) {
					showDetail();
					cardPaymentPending = true;
				}
			}
			// Reached only when data was non-null, since a null intent leaves pos at 1.
			endService2("TARJETA");
			statusText = getString(R.string.operacionAutorizada);
			showStatusScreen();
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + pos);
			cardPaymentPending = false;
			statusText = getString(R.string.operacionDenegada);
			// The denial text carries the raw result code on a second line.
			statusText += "\n" + pos;
			showStatusScreen();
		}
	}

	public static void setFilterKeyForDistance(boolean filtrokaveparadadistCFG) {
		filterKeyForDistance = filtrokaveparadadistCFG;
		DebugLog.debug(TAG, "filtrollaveparadadist =" + filtrokaveparadadistCFG);
	}

	/**
	 * Returns false both when the file could not be deleted and when deleteFile threw.
	 */
	public static boolean deleteLocalFile(String fileName) {
		boolean deleted;
		try {
			deleted = App.getInstance()
					.deleteFile(fileName);
		} catch (Exception e) {
			DebugLog.error(TAG, "ERROR: remove() EXCEPTION: " + e.getMessage());
			deleted = false;
		}
		return deleted;
	}

	 ///////////////////////////////////////
	// LANZADORES DE APLICACIONES EXTERNAS
	///////////////////////////////////////

	/**
	 * Lanza la aplicación "Yandex Navigator" para navegar
	 * hasta las coordenadas especificadas como argumentos de entrada.
	 *
	 * @param latitude      Latitud del destino para la navegación
	 * @param longitude     Longitud del destino para la navegación
	 *
	 * @return 'true' cuando se ha lanzado la aplicación "Yandex Navigator".
	 */
	private boolean launchYandexNavigator(final String latitude, final String longitude) {
		DebugLog.debug(TAG, "invocaYandexNavigator() latitude=" + latitude + " longitude=" + longitude);
		// Coordinates are passed as the "lat_to" and "lon_to" string extras. The intent is bound
		// to the Yandex Navigator package, and this method always returns true.
		Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
		intent.setPackage("ru.yandex.yandexnavi");
		intent.putExtra("lat_to", latitude);
		intent.putExtra("lon_to", longitude);
		startActivity(intent);
		return true;
	}

	public static void addStoredSlotBits(int mask) {
		// Bits accumulate with OR; adding a mask never clears bits already pending.
		txsMaskPending |= mask;
		DebugLog.debug(TAG, "setTxsMaskPending(" + mask + ") mTxsMaskPending=" + txsMaskPending);
		// Any call to this method sets nifValid to true.
		nifValid = true;
	}

	public static void maskStoredSlotBits(int mask) {
		// Does nothing, not even setting nifValid, when no bits are pending.
		if (txsMaskPending != 0) {
			txsMaskPending &= mask;
			DebugLog.debug(TAG, "resetTxsMaskPending(" + mask + ") mTxsMaskPending=" + txsMaskPending);
			nifValid = true;
		}
	}

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la información procedente de la pantalla de importes
	 */

	private void onImportesResult2 (int resultCode, Intent data){

		// Defaults come from the current screen values. They are used only if the result intent
		// has no bundle, in which case processImportesResult still runs with code 0.
		int importesCodigo = 0;
		int importesCarrera = carreraScreen;
		int importesTarifa = 0;
		int importesExtras = extrasAmount;
		int importesPeajes = 0;
		int importesTotal = importesCarrera + importesExtras;
		int tarjetaSelected = 0;

		DebugLog.debug(TAG, "resultActivityImportes() _pantallaCarrera=" + carreraScreen);

		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 for a missing key, so a missing amount arrives as 0, not
				// the screen value.
				importesCodigo = extras.getInt("RETORNO");
				importesCarrera = extras.getInt("CARRERA");

				DebugLog.debug(TAG, "local_carrera=" + importesCarrera );

				importesExtras = extras.getInt("EXTRAS");
				importesTarifa = extras.getInt("VARIOS");
				importesPeajes = extras.getInt("PEAJES");
				importesTotal = extras.getInt("TOTAL");

				tarjetaSelected = extras.getInt("TARJETA_SELECTED");
			} else {
				DebugLog.error(TAG, "ERROR: REQUEST_CODE_IMPORTES con bundle==null");
			}

			processImportesResult (importesCodigo, resultCode, importesCarrera, importesExtras, importesTarifa, importesPeajes, importesTotal, tarjetaSelected );
		}
		else
		{
			// With no intent at all, nothing is processed and only importesPending is raised.
			importesPending = true;
			DebugLog.error(TAG, "ERROR: REQUEST_CODE_IMPORTES con data==null");
		}
	}

	public static void setLastStop(String lastStop) {
		TDActivity.lastStop = lastStop;
	}

	///////////////////////////////////////////
	// Funciones de carga de Layouts Auxiliares
	///////////////////////////////////////////

	/**
	 * Carga en pantalla el layout del módulo que interactúa con el PinPad Lorlavan (DCC)
	 *
	 * @param detCancel      Mensaje guardado en detailMessage
	 * @param detAuth        Mensaje guardado en cancelMessage
	 */
	private void loadLayoutLorlaVanDcc(String detCancel, String detAuth) {
		DebugLog.debug(TAG, "loadLayoutLorlaVanDCC()");

		// The detAuth argument goes to cancelMessage and detCancel to detailMessage.
		cancelMessage = detAuth;
		dialogExtraCo = "";
		detailMessage = detCancel;

		// Pantalla Lorlavan DCC
		screenState = 28;
		loadLayoutOkCancel2(true, true);
	}

	public static void setFilterKeyZoneDist(boolean filtrokavezonadistCFG) {
		filterKeyZoneDist = filtrokavezonadistCFG;
		DebugLog.debug(TAG, "filtrollavezonadist =" + filtrokavezonadistCFG);
	}

	/**
	 * Convierte el string de coordenadas GPS recibido al formato "grados y minutos"
	 * para su visualización por pantalla cuando se muestran las coordenadas GPS
	 *
	 * @param coord Cadena con coordenadas GPS.
	 *
	 * @return Cadena de coordenadas GPS convertida a formato "grados y minutos", cadena vacía si son
	 * las coordenadas por defecto (0) o null si la cadena no es válida.
	 */
	public static String formatCoordinates(final String coord){
		// Comprobar que exista la variable y que coincida la longitud
		String newcoord = null;
		// Null or fewer than 21 characters returns null. Characters after position 20 are ignored.
		if ((coord != null) && (coord.length() >= 21)) {
			// Comprobar que no coincida con las coordenadas por defecto (0)
			if(!coord.substring(0,9).equals("0000.0000") || !coord.substring(10,20).equals("00000.0000")){

				// Latitud
				newcoord = "";
				// Expects a fixed-width string: latitude "DDMM.MMMM" at 0-8, its hemisphere letter
				// at 9, longitude "DDDMM.MMMM" at 10-19 and its letter at 20. Leading zeros of the
				// degrees are dropped. For example, "4024.1234N00342.5678W" gives
				// "40°24.1234'N,3°42.5678'W".
				if(coord.charAt(0) == '0')
					newcoord += coord.substring(1, 2);
				else
					newcoord += coord.substring(0, 2);
				newcoord += "°";
				newcoord += coord.substring(2, 9);
				newcoord += "'";
				newcoord += coord.charAt(9);

				// Longitud
				newcoord += ",";
				if(coord.charAt(10) == '0')
					if(coord.charAt(11) == '0')
						newcoord += coord.substring(12, 13);
					else
						newcoord += coord.substring (11, 13);
				else
					newcoord += coord.substring (10, 13);
				newcoord += "°";
				newcoord += coord.substring(13, 20);
				newcoord += "'";
				newcoord += coord.charAt(20);
			} else {
				// Only when both latitude and longitude are all zeros is the result empty rather
				// than null.
				newcoord = "";
			}
		}
		return newcoord;
	}

	public static void setDecimalPlaces(int nd) {
		decimalPlaces = nd;
		DebugLog.debug(TAG, "numerodecimales =" + nd);
	}

	/**
	 * Función auxiliar de onActivityResult()
	 *
	 * Procesa la lectura de pistas magnéticas procedente del PinPad Ingenico
	 */
	private void onIngenicoPrivativaResult(int requestCode, Intent data) {

		// Código resultado
		int pos = 1;			// Valor por defecto
		// Obtenemos el código de resultado
		if (data != null) {
			pos = data.getIntExtra("result", 1);
		} else {
			DebugLog.error(TAG, "resultActivityIngenicoPrivativa() ERROR; null intent from Ingenico");
		}

		String s0 = "resultActivityIngenicoPrivativa() Code Result: ";
		s0 += pos;
		s0 += " from Ingenico PinPad";
		DebugLog.debug(TAG, s0);

		// Tratamiento de código
		if (requestCode == Activity.RESULT_OK) {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_OK " + pos);

			//read extras
			if (data != null) {

				String stMagtrack1Len = data.getStringExtra("com.ingenico.pos.readMagtracksLen1");
				String stMagtrack2Len = data.getStringExtra("com.ingenico.pos.readMagtracksLen2");
				String stMagtrack1Result = data.getStringExtra("com.ingenico.pos.readMagtracksResult1");
				String stMagtrack2Result = data.getStringExtra("com.ingenico.pos.readMagtracksResult2");

				// Missing extras become empty strings so the length checks below cannot fail on
				// null.
				if (stMagtrack1Len == null) {
					stMagtrack1Len = "";
				}
				if (stMagtrack2Len == null) {
					stMagtrack2Len = "";
				}
				if (stMagtrack1Result == null) {
					stMagtrack1Result = "";
				}
				if (stMagtrack2Result == null) {
					stMagtrack2Result = "";
				}

				// El contenido de las pistas no se registra
				DebugLog.debug(TAG, "Code Result: " + pos);
				DebugLog.debug(TAG, "Track 1: ****" + "\n");
				DebugLog.debug(TAG, "Track 1 Length: " + stMagtrack1Len + "\n");
				DebugLog.debug(TAG, "Track 2: ****" + "\n");
				DebugLog.debug(TAG, "Track 2 Length: " + stMagtrack2Len);


				// Si la pista 2 empieza por '9' se extraen los códigos de las posiciones 4-8 y 8-12
				// y el nombre de la pista 1, entre los dos primeros "="
				if ((stMagtrack2Result.length() > 12) && ("9".equals(stMagtrack2Result.substring(0, 1)))) {

					String abonado = stMagtrack2Result.substring(4, 8);

					BravoService.amountCount = parseIntSafe(abonado);

					String autor = stMagtrack2Result.substring(8, 12);

					BravoService.pendingCount = parseIntSafe(autor);

					if (stMagtrack1Result.length() > 3) {

						int idx1 = stMagtrack1Result.indexOf("=");

						if ((idx1 > 0) && (idx1 < (stMagtrack1Result.length() - 1))) {

							// idx2 is searched after the first '=' and then made absolute. If
							// there is no second '=', indexOf gives -1, so idx2 equals idx1 and
							// the name is skipped. Adjacent "==" is skipped too, so an empty name
							// is never stored. For example, "X=NAME=..." gives idx1=1, idx2=6 and
							// the name "NAME".
							int idx2 = stMagtrack1Result.substring(idx1 + 1).indexOf("=");

							idx2 += idx1 + 1;

							if ((idx2 > (idx1 + 1)) && (idx2 < stMagtrack1Result.length())) {

								String nombre = stMagtrack1Result.substring(idx1 + 1, idx2);

								BravoService.setCardHolderName(nombre);

								DebugLog.debug(TAG, "IDX1=" + (idx1 + 1) + "IDX2=" + idx2 + "NAME=" + BravoService.getCardHolderName());
							}

						}

					}

					BravoService.cardRead = true;


					int idFinalT = 0;

					if (BravoService.paymentEnabled && (BravoService.currentDispatch !=null)) {
						idFinalT = parseIntSafe(BravoService.currentDispatch.getBillingType());
					}

					// Payment type 5 opens the card subscriber layout. Any other value, or
					// payments disabled or unconfigured, opens the street layout.
					if (idFinalT == 5) {
						loadLayoutAbonadoTarjeta2();
					} else {
						loadLayoutAbonadoCalle2();
					}
				}
			}
		} else {
			DebugLog.debug(TAG, "IngenicoActivity.RESULT_CANCELED " + pos);
		}
	}

	public static void setStopDetected(String stopDetected) {
		DebugLog.debug(TAG, "set_ParadaDetectada=" + stopDetected);
		TDActivity.stopDetected = stopDetected;
	}

	public static void setFilterKeyZone(boolean filtrokavezonaCFG) {
		filterKeyZone = filtrokavezonaCFG;
		DebugLog.debug(TAG, "filtrollavezona =" + filtrokavezonaCFG);
	}

	 ///////////////////
	// LANZAR APLICACIONES EXTERNAS
	///////////////////

	/**
	 * Lanza la aplicación de navegación seleccionada en la configuración para navegar
	 * hasta la cadena de texto especificada como argumento y, opcionalmente, hasta las coordenadas
	 * GPS especificadas también como argumento de entrada.
	 *
	 * @param address      Dirección en formato textual para realizar la navegación mediante la aplicación externa.
	 * @param coord    Coordenadas GPS de la posición del destino para la navegación
	 *
	 * @return 'true' si se ha lanzado Google Navigation, o "false" en caso contrario.
	 */
	private boolean launchGoogleNavigator(String address, final String coord) {
		boolean result = false;

		String lat = null;
		String lon = null;

		//Google Navigation in regular mode
		if (TDActivity.getNavigatorType() == 0) {
			String frmtAddr = "";

			String coordinates = formatCoordinates(coord);

			// Hay coordenadas
			if (coordinates != null && coordinates.length() > 0) {
				// Hay dirección. Se muestran ambos en pantalla
				if (address != null && address.length() > 0) {
					frmtAddr = coordinates + "\r\n" + address;
				} else {
					frmtAddr = coordinates;
				}
				// Coordinates take precedence over the address for the query, but both are shown
				// on screen.
				address = "q=" + coordinates;
			}
			// Si no hay coordenadas, se muestra la dirección
			else {
				if (address != null && address.length() > 0) {
					frmtAddr = address;
					address = "q=" + address;
				} else {
					// With neither coordinates nor address, the navigation URI is
					// "google.navigation:fd=true".
					address = "fd=true";
				}
			}
			address = "google.navigation:" + address;

			try {
				if (frmtAddr.length() > 0) {
					DebugLog.debug(TAG, "invocaGoogleNavigator=" + frmtAddr);
					showToast4(frmtAddr);
				}
				// Throws ActivityNotFoundException when no app handles the google.navigation URI.
				// That case is logged and false is returned.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(address));
				startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				DebugLog.error(TAG, "ERROR invocaGoogleNavigator() e=" + e.getMessage());
				result = false;
			}
		} // if TDActivity.getNavigatorType() == 0
		// Yandex Navigator o mapa interno
		else {
			String coordinates = formatCoordinates(coord);

			// Si no hay coordenadas válidas se usa la posición del LocationTracker
			if ((coordinates != null) && (coordinates.length() > 0)) {
				lat = formatCoordinate(false, coord);
				lon = formatCoordinate(true, coord);
			}

			// An unusable or absent coordinate string falls back to the tracker's current
			// position.
			if ((lat == null) || (lon == null) || (lat.length()<1) || (lon.length()<1)) {
				lat = LocationTracker.getFormattedLatitude(true);
				lon = LocationTracker.getFormattedLongitude(true);
			}

			// Yandex is used only when type 2 is selected and the app is installed. Every other
			// non-zero type opens the internal map.
			if (getNavigatorType() == 2 && isYandexNaviInstalled()) {
				lat = ConversionUtils.formatLatitude(lat);
				lon = ConversionUtils.formatLongitude(lon);
				launchYandexNavigator(lat, lon);
			} else { //use Mapa interno
				showMap2(lat, lon);
			}
		}

		// True only when the Google path started an activity. The Yandex and internal map paths
		// always return false.
		return result;
	}

	private void onUserConfigResult(int requestCode, Intent data){

		// Only changes to shuttle mode, navigator, victory URL, screen turn-off or the PinPad
		// serial rebuild the main layout. Other settings are just saved.
		boolean bHayCambios = false;

		if (requestCode == RESULT_OK) {

			DebugLog.debug(TAG, "resultActivityUserConfig() resultCode=RESULT_OK");

			if (data != null) {

				Bundle extras = data.getExtras();
				if (extras != null) {
					int shuttle = 0;
					int navigator = 0;
					int victory_on = 0;
					int turnofscree = 0;
					int lorlavan_pinpad = 0;
					int entornoLorlavan = 0;
					int blind_office = 0;
					int beep_on = 0;
					int vibrator_on = 0;
					int volver_on = 0;
					int show_navig = 0;
					int light_off = 0;
					int led_on = 0;
					int efleet = 0;
					int ingenico = 0;

					int old_shuttle = 0;
					int old_navig = 0;
					int old_victory_on = 0;
					int old_turnofscree = 0;
					int old_lorlavan_pinpad = 0;
					int old_entornoLorlavan = 0;

					// Missing integer keys read as 0, so an absent option turns that setting off.
					shuttle = extras.getInt("SHUTTLE_MODE");
					old_shuttle = getShuttleMode();
					if (shuttle != old_shuttle) {

						DebugLog.debug(TAG, "old_shuttle " + old_shuttle);
						DebugLog.debug(TAG, "New shuttle " + shuttle);

						setShuttleMode(shuttle);
						bHayCambios = true;
					}

					int tts = extras.getInt("TTS");
					if ((isTtsEnabled() ? 1 : 0) != tts)
					{
						setTtsEnabled(tts != 0);
					}

					int ttsMsg = extras.getInt("TTS_MSG");
					if ((isTtsMsgEnabled() ? 1 : 0) != ttsMsg)
					{
						setTtsMessagesEnabled(ttsMsg != 0);
					}

					int ttsDispatch = extras.getInt("TTS_DISPATCH");
					if ((isTtsDispatchEnabled() ? 1 : 0) != ttsDispatch)
					{
						setTtsDispatchEnabled(ttsDispatch != 0);
					}

					navigator = extras.getInt("NAVIGATOR_TYPE");
					old_navig = getNavigatorType();
					if (navigator != old_navig) {

						DebugLog.debug(TAG, "old_navig " + old_navig);
						DebugLog.debug(TAG, "New navig " + navigator);

						setNavigatorType(navigator);
						bHayCambios = true;
					}


					victory_on = extras.getInt("VICTORY_URL");
					old_victory_on = getShiftMode();
					if (victory_on != old_victory_on) {

						DebugLog.debug(TAG, "Antiguo victory_url " + old_victory_on);
						DebugLog.debug(TAG, "Nuevo victory_url " + victory_on);

						setVictoryUrl(victory_on);
						bHayCambios = true;
					}

					turnofscree = extras.getInt("TURN_OFF_SCREEN");
					old_turnofscree = getPendingCount();
					if (turnofscree != old_turnofscree) {

						DebugLog.debug(TAG, "Antiguo turnoff " + old_turnofscree);
						DebugLog.debug(TAG, "Nuevo turnoff " + turnofscree);

						setTurnOffScreen(turnofscree);
						bHayCambios = true;
					}


					// Número de serie del PinPad Lorlavan
					String str = extras.getString("SERIAL_NUMBER");
					// Serial numbers of six characters or fewer are ignored.
					if ((str != null) && (str.length() > 6)) {

						bHayCambios = PinPadLorlavan.setSerialNumber(str);

					}


					// obtención del número de teléfono al que llamar
					String numeoroLlamada = extras.getString("PHONE_CALL");

					if (numeoroLlamada != null) {
						BravoService.setPhoneCall(numeoroLlamada);
					}

					int iValue =

							extras.getInt("PHONE_CALL_TIMER");

					// Always applied; 0 when the key is missing.
					BravoService.setPhoneCallTimer(iValue);

					iValue =

							extras.getInt("MINUTES_BEFORE_WARNING");

					BravoService.setMinutesBeforeWarning(iValue);

					lorlavan_pinpad = extras.getInt("PINPAD_TYPE");
					old_lorlavan_pinpad = getPinpadType();
					if (lorlavan_pinpad != old_lorlavan_pinpad) {

						DebugLog.debug(TAG, "Antiguo PINPAD " + old_lorlavan_pinpad);
						DebugLog.debug(TAG, "Nuevo PINPAD " + lorlavan_pinpad);

						setPinpadType(lorlavan_pinpad);
					}

					entornoLorlavan = extras.getInt("ENTORNO");
					old_entornoLorlavan = PinPadLorlavan.getEnvironment();
					if (entornoLorlavan != old_entornoLorlavan) {

						DebugLog.debug(TAG, "Antiguo entorno " + old_entornoLorlavan);
						DebugLog.debug(TAG, "Nuevo entorno " + entornoLorlavan);

						PinPadLorlavan.setEnvironment(entornoLorlavan);
					}

					blind_office = extras.getInt("BLIND_LOCUTION");
					setBlindLocution(blind_office);


					beep_on = extras.getInt("BEEP_NO_BT");


					if ((isCourtesyOn() ? 1 : 0) != beep_on)
					{
						setBeepNoBt(beep_on != 0);
					}

					vibrator_on = extras.getInt("VIBRATE_NO_BT");

					if ((isCourtesyDisplayed() ? 1 : 0) != vibrator_on)
					{
						setFlagD(vibrator_on != 0);
					}

					volver_on = extras.getInt("VOLVER");

					if ((isSkyglassAllowed() ? 1 : 0) != volver_on)
					{
						setVolverEnabled(volver_on != 0);
					}

					show_navig = extras.getInt("SHOW_NAVIGATOR");

					if ((isShowNavigator() ? 1 : 0) != show_navig)
					{
						setTicketPending(show_navig != 0);
					}

					light_off = extras.getInt("LIGHT_OFF");

					if ((BravoService.isLightOff() ? 1 : 0) != light_off)
					{
						BravoService.setLightOff(light_off != 0);
					}

					led_on = extras.getInt("STATE_LIGHT");
					if ((isStateLight() ? 1 : 0) != led_on) {

						setSoundEnabled(led_on != 0);
					}

					efleet = extras.getInt("EFLEET");

					if ((isDispatchEnabled() ? 1 : 0) != efleet)
					{
						setTestMode(efleet != 0);
					}

					// The Ingenico printer option is read only while Ingenico is enabled.
					// Otherwise the stored value is kept.
					if (isIngenicoPresent()) {
						ingenico = extras.getInt("IMPRESORA_INGENICO");
						if ((isPrintingEnabled() ? 1 : 0) != ingenico)
						{
							setIngenicoPrinter(ingenico != 0);
						}
					}

					// Diferentes métodos de tratamiento del tono
					if (extras.containsKey("RINGTONE_TITLE")) {
						setRingtoneTitle(extras.getString("RINGTONE_TITLE"));
					}
					// An absent URI clears the stored ringtone, while an absent title keeps the
					// previous one.
					if (extras.containsKey("RINGTONE_URI")) {
						setRingtoneUri((Uri)extras.getParcelable("RINGTONE_URI"));
					}
					else {
						setRingtoneUri((Uri) null);
					}

					// Diferentes métodos de tratamiento de la notificación
					if (extras.containsKey("NOTIFICATION_TITLE")) {
						setNotificationTitle(extras.getString("NOTIFICATION_TITLE"));
					}
					// Same as the ringtone: a missing URI clears it, a missing title is left as
					// is.
					if (extras.containsKey("NOTIFICATION_URI")) {
						setNotificationUri((Uri)extras.getParcelable("NOTIFICATION_URI"));
					}
					else {
						setNotificationUri((Uri)null);
					}

					// Preferences are saved on every successful result, whether or not anything
					// changed.
					savePreferences2();

					if (bHayCambios) {
						setupMainLayout();
					}
				}
			}
		}
	}

	public static final int REQUEST_CHANGEPINPASS = 23;
	public static final int LIMIT_50 = 50;
	public static final int REQUEST_CODE_49 = 49;
	public static final int REQUEST_CODE_50 = 50;
	public static final int REQUEST_CODE_51 = 51;
	public static final int REQUEST_CODE_32 = 32;
	public static final int DEFAULT_COUNT = 2;
	public static final int modeFirst = 1;
	public static final int modeSecond = 2;
	public static final int modeThird = 4;

	private static String LOG_TAG = "TDActivity";

	static private int configLevel = 0;
	static private int configOffset = 0;
	static private int configMode = 2;

	private static boolean featureEnabled = true;
	private static int offsetZonas = 10;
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
	public static String deviceModel = "";
	public static String deviceSerial = "";
	public static float density = 1.5F;
	public static int heightPixels = 800;
	public static int widthPixels = 480;
	private static boolean newVersionInstalled = false;
	private static boolean enPrimerPlano = false;
	private static boolean auxiliaryEnabled = false;
	private static String ringtoneTitle = "";
	private static String notificationTitle = "";
	private static boolean abonadoFechaActive = false;
	private static boolean code51Active = false;
	private static boolean abonadoNumberActive = false;
	private static boolean bravoPending = false;
	private static int pendingArg1 = 0;
	private static int pendingArg2 = 0;
	private static boolean alternateModeEnabled = false;
	private static boolean remoteModeEnabled = false;
	private static int waitSeconds = 0;

	private void showChangePinPadPassword(String user, String pass) {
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
	 * Copies bravoCfgDefault only when it differs and marks the install. The flag is never cleared
	 * here, so repeating the call with the same value changes nothing.
	 */
	public static void setNewVersion2() {
		if (!lastVersionCode.equals(bravoCfgDefault)) {
			DebugLog.debug(LOG_TAG, "setNewVersion() " + lastVersionCode + "->" + bravoCfgDefault);
			lastVersionCode = bravoCfgDefault;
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

	public static int getStoredSlotMask() {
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

	public static boolean isDuplicateUserError() {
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
	 * A non-positive maxSecondsWithoutBluetooth disables the countdown whatever the card payment setting.
	 */
	public static boolean isCountdownActive() {
		return (maxSecondsWithoutBluetooth > 0) && getCardPaymentAllowed();
	}

	public static boolean isVrfTag(String stop) {
		return (stop != null) && (stop.length() >= 5) && stop.contains("@vrf");
	}

	public static int getAuctionSeconds() {
		return amount;
	}

	public static void setStatusCode(int state) {
		gpsState = state;
	}

	public static void setPhone(String driverCode) {
		TDActivity.driverCode = driverCode;
	}

	public static void setImporteMinimoAeroSupl(boolean importeMinimoAeroSupl) {
		TDActivity.importeMinimoAeroSupl = importeMinimoAeroSupl;
		DebugLog.debug(LOG_TAG, "importeminimoaerosupl =" + importeMinimoAeroSupl);
	}

	public static void setSegsDevuelveDesp(int segsDevuelveDesp) {
		TDActivity.segsDevuelveDesp = segsDevuelveDesp;
	}

	public static void setPassword(String keyName) {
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

	public static int getZoneMinMeters() {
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
	public static void setForeground(boolean pEnPrimerPlano) {
		if (pEnPrimerPlano != TDActivity.enPrimerPlano) {
			DebugLog.debug(LOG_TAG, "EnPrimerPlano=" + (pEnPrimerPlano ? "true" : "false"));
			TDActivity.enPrimerPlano = pEnPrimerPlano;
		}
	}

	public static boolean isStopUnlocateNeedsKey() {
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
			int timeout = LocationTracker.getSendCounter();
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
	public void appInit() {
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
			bravoService.setParameters2(command, data, message, data2);
		} else {
			DebugLog.error(LOG_TAG, "ERROR: Couldn't sendDataToBravoService() because mBravoService==NULL !!!!!!!!!!!!!!!!!!!!");
			// Kept so the request can be sent once the service is bound
			reconnectArg1 = command;
			reconnectArg2 = data;
			reconnectText = message;
			reconnectPending = true;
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
	public void showSoftKeyboard(final View view) {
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
	 * is off, the screen is in the foreground and the service is bound. If only the last two are missing it is
	 * deferred by setting auctionActive. In any other case it is dropped.
	 */
	public void showSubasta(String subasta) {
		finishInfoZonasActivity();
		finishActivityIfOpen(getFareType());
		closeLayout();
		if (!TDActivity.isSetupDone() && !TDActivity.isAutoMode()) {
			if (!TDActivity.isEnPrimerPlano() || !serviceBound) {
				// Shown later, once it can be displayed
				DebugLog.debug(LOG_TAG, "SUBASTA PENDIENTE DE MOSTRAR");
				auctionActive = true;
			} else {
				Intent intent = new Intent(this, SubastaActivity.class);
				intent.putExtra("SUBASTA", subasta);
				intent.putExtra("IDSIZE", 6);
				auctionActive = false;
				// Request code 4 is the same value as REQUEST_CODE_4.
				launchIntent(intent, 4);
			}
		} else {
			DebugLog.debug(LOG_TAG, "Ignoramos subasta recibida");
		}
	}

    public static final int REQUEST_CODE_TAXIMETER = 3;
    public static boolean enabledByDefault = true;
    public static boolean optionActive = false;
    public static boolean pendingUpdate = false;
    public static int maxWidthPx = 800;
    public static SharedState sharedState = null;
    public static String serviceStatusText = "";
    public static String extraText = "";
    private static boolean messagesBlocked = false;
    private static int iconIdBtSettings = -1;

    /**
     * OK forwards the typed text, which may be empty, through sendMessageValue; Cancel does
     * nothing.
     */
    public void showEditDialog(String message, String title, boolean isCancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);

        // Set up the input
        final EditText input = new EditText(this);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                DebugLog.debug(LOG_TAG, "showAlertDialegEditText() " + m_Text);

                sendMessageValue(m_Text);
            }
        });
        builder.setNegativeButton(getString(R.string.strCancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

    }

    /**
     * Sends msg to an external print activity, bracketed by "<b>" markers, with "<z>" appended
     * only when enabled_linefeeds is set. Returns without printing when printing is disabled or
     * msg is null or empty.
     */
    public void printTicket(String msg, boolean enabled_linefeeds){
        boolean enabled = isPrintingEnabled();
        if(!enabled){
            return;
        }

        if(msg==null){
            return;
        }
        if(msg.length()<=0){
            return;
        }

        String linefeed = "<r>";

        String textToSent = "<b>";
        int longitud = 0;
        // Wraps lines at 25 counted characters: once 25 are on a line, a break goes in before the
        // next one. Example: a 30-character message with no newlines becomes 25 characters, "<r>",
        // 5 characters, and then the closing "<r>".
        for(int i=0; i<msg.length(); i++){
            char c = msg.charAt(i);

            // A newline or carriage return each emits its own break and resets the count, so
            // "\r\n" produces two breaks.
            if(c=='\n' || c=='\r'){
                longitud = 0;
                textToSent += linefeed;
            } else{
                if(longitud>24){
                    longitud = 0;
                    textToSent += linefeed;
                }
                // Folds lowercase accented vowels and both cases of ñ to plain letters; other
                // non-ASCII characters, including uppercase accented vowels, pass through
                // unchanged.
                if(c=='ñ'){
                    c = 'n';
                } else if(c=='Ñ'){
                    c = 'N';
                } else if(c=='ú'){
                    c = 'u';
                } else if(c=='ù'){
                    c = 'u';
                } else if(c=='á'){
                    c = 'a';
                } else if(c=='à'){
                    c = 'a';
                } else if(c=='é'){
                    c = 'e';
                } else if(c=='è'){
                    c = 'e';
                } else if(c=='ó'){
                    c = 'o';
                } else if(c=='ò'){
                    c = 'o';
                } else if(c=='í'){
                    c = 'i';
                } else if(c=='ì'){
                    c = 'i';
                }
                textToSent += c;

                // a "<x>" tag is copied whole and does not count towards the line length
                if(c=='<' && i+2<msg.length() && msg.charAt(i+2)=='>'){
                    // Moves i past the two tag characters so the loop neither counts nor re-maps
                    // them; the '<' itself was already appended and not counted.
                    i++;
                    textToSent += msg.charAt(i);
                    i++;
                    textToSent += msg.charAt(i);
                } else{
                    longitud++;
                }
            }
        }

        // A trailing break is added only when the last line holds counted characters, so a message
        // that ends in a newline does not get a doubled break.
        if(longitud>0){
            textToSent += linefeed;
        }

        textToSent +=  "<b>";

        if(enabled_linefeeds){
            textToSent += "<z>";
        }

        Intent intent = new Intent();
        intent.putExtra("com.ingenico.pos.stampa", textToSent);

        String dispatcher = "com.ingenico.pos";
        String dispatcherClass = "PayActivity";

        intent.setClassName(dispatcher, dispatcher+"."+dispatcherClass);
        intent.setFlags(0x04000000);
        intent.putExtra("print", true);
        // The result comes back to onActivityResult under request code 900.
        startActivityForResult(intent, 900);
    }

    /**
     * Builds a geo: query from both coordinates. Returns true only when a handler resolved and was
     * started; a missing handler just returns false.
     */
    public boolean showMap2(String latitud, String longitud) {
        boolean shown = false;
        String lnrent = "geo:0,0?q=" + ConversionUtils.formatDegreesDecimal(latitud) + "," + ConversionUtils.formatDegreesDecimal(longitud);
        Intent mapsInt = new Intent(Intent.ACTION_VIEW);
        DebugLog.debug(LOG_TAG, "showMap() lat=" + latitud + " lon=" + longitud + " url=" + lnrent);
        mapsInt.setData(Uri.parse(lnrent));

        try {
            if (mapsInt.resolveActivity(getPackageManager()) != null) {
                startActivity(mapsInt);
                shown = true;
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.error(LOG_TAG, "ERROR showMap() e=" + e.getMessage());
        }
        return shown;
    }

    /**
     * The worker thread only posts back to uiHandler, so the 300 ms vibration runs on the looper
     * of the thread that initialised this class. The vibrator field is replaced on every call.
     */
    public void vibrate() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vibrator.vibrate(300);
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Falls back to RINGER_MODE_NORMAL when the audio service is unavailable.
     */
    public int getRingerMode() {
        int volumeMode = AudioManager.RINGER_MODE_NORMAL;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null){
            volumeMode = audioManager.getRingerMode();
        }
        return volumeMode;
    }

    /**
     * Does nothing when the service is both started and bound. Otherwise it drops any existing
     * binding, starts the service and binds again, reusing the connection object if one exists.
     * Replies come back through a Messenger that wraps this activity's handler.
     */
    public void startBravoService2() {
        if(!serviceStarted || !serviceBound){
            DebugLog.debug(LOG_TAG, "startBravoService() from TDActivity");
            Intent intent = new Intent(getApplicationContext(), BravoService.class);
            intent.putExtra("TELEFONO", getKeyValue());
            intent.putExtra("PASSWORD", getKeyName());
            intent.putExtra("MSG", new Messenger(handler));

            if(serviceBound){
                if(bravoConnection!=null){
                    DebugLog.debug(LOG_TAG, "unbindService");
                    unbindService(bravoConnection);
                    bravoConnection = null;
                }

                DebugLog.debug(LOG_TAG, "mBound=false");
                serviceBound = false;
            }

            startService(intent);
            serviceStarted = true;

            // This method never sets serviceBound to true, so bindService is issued whenever the
            // flag is still false at this point.
            if(!serviceBound){
                if(bravoConnection==null){
                    bravoConnection = createServiceConnection();
                }
                // The service is started as well as bound, so unbinding alone does not end it.
                // stopBravoService2 has to both unbind and stop.
                bindService(intent, bravoConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * When lista is 1 this uses getRecordB with ids 16..30; otherwise it uses getRecordA with ids
     * 01..15. Only records whose ticket flag is not NO_VALUE are kept.
     */
    public void showInfoList(int lista) {
        finishInfoZonasActivity();
        finishActivityIfOpen(getFareType());
        closeLayout();
        // The list is handled only while the service is bound, setup is not done and auto mode is
        // off; otherwise it is only logged.
        if (serviceBound && !isSetupDone() && !isAutoMode()) {
            int count = 0;
            String result = "";
            if (lista != 1) {
                for (int j = 1; j < 16; j++) {
                    String item = MeterConfig.getRecordA(j);
                    if (TicketManager.parseTicketFlag(item) != NO_VALUE) {
                        // Each entry is the two-digit id followed by the record and then "#".
                        // Example: j=3 with record "ABC" gives "03ABC#".
                        String entry = "" + String.format(Locale.US, "%02d", j) + item;
                        // The id always takes 2 characters, so this check drops empty records.
                        if (entry.length() > 2) {
                            result += entry;
                            result += "#";
                            count++;
                        }
                    }
                }
            } else {
                for (int j = 1; j < 16; j++) {
                    String item = MeterConfig.getRecordB(j);
                    if (TicketManager.parseTicketFlag(item) != NO_VALUE) {
                        String entry = "" + String.format(Locale.US, "%02d", j + 15) + item;
                        if (entry.length() > 2) {
                            result += entry;
                            result += "#";
                            count++;
                        }
                    }
                }
            }
            // TurnosActivity is launched only when at least one entry was collected. The earlier
            // finish and close calls run even when the list is ignored.
            if (count > 0) {
                Intent intent = new Intent(this, TurnosActivity.class);
                intent.putExtra("SUBASTA", result);
                intent.putExtra("IDSIZE", 2);
                launchIntent(intent, 14);
            }
        } else {
            DebugLog.debug(LOG_TAG, "Ignoramos showListaInformacion()");
        }
    }

    /**
     * Uses the same guard as showInfoList and passes info through unchanged, with request code 11.
     */
    public void showTurnos(String info) {
        finishInfoZonasActivity();
        finishActivityIfOpen(getFareType());
        closeLayout();
        if (serviceBound && !isSetupDone() && !isAutoMode()) {
            Intent intent = new Intent(this, TurnosActivity.class);
            intent.putExtra("SUBASTA", info);
            intent.putExtra("IDSIZE", 2);
            launchIntent(intent, 11);
        } else {
            DebugLog.debug(LOG_TAG, "Ignoramos turnos recibidos");
        }
    }

    /**
     * Accepting clears the print and HQ flags only while a confirmation is pending. Dismissing a
     * cancelable dialog leaves them untouched.
     */
    public void showNeutralDialog(String message, String title, boolean isCancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);

        // Set up the buttons
        builder.setNeutralButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isDuplicateUserError()){
                    setPrintEnabled(false);
                    setHqFlag(false);
                }
            }
        });

        builder.show();
    }

    /**
     * True only for a non-empty file whose version code is positive and greater than the installed
     * one.
     */
    public boolean hasPendingFile() {
        boolean hasPending = false;

        File file = getApkFile();
        if (file.exists() && file.length() > 0) {
            int newapkv = getAppVersionCode();
            if(newapkv>0 && newapkv>getInstalledVersionCode()) {
                hasPending = true;
            }
        }
        return hasPending;
    }

    /**
     * Unbinds before stopping. serviceStarted is cleared even when no binding existed.
     */
    public void stopBravoService2() {
        DebugLog.debug(LOG_TAG, "stopBravoService()");

        if(serviceBound){
            if(bravoConnection!=null){
                DebugLog.debug(LOG_TAG, "unbindService");
                unbindService(bravoConnection);
                bravoConnection = null;
            }
            DebugLog.debug(LOG_TAG, "mBound=false");
            serviceBound = false;
        }

        stopService(new Intent(getApplicationContext(), BravoService.class));
        serviceStarted = false;
    }

    /**
     * Uses the same guard as showInfoList, launches SubastaActivity and uses request code 16.
     */
    public void showLorlavanOperations(String info) {
        finishInfoZonasActivity();
        finishActivityIfOpen(getFareType());
        closeLayout();
        if (serviceBound && !isSetupDone() && !isAutoMode()) {
            Intent intent = new Intent(this, SubastaActivity.class);
            intent.putExtra("SUBASTA", info);
            intent.putExtra("IDSIZE", 2);
            launchIntent(intent, 16);
        } else {
            DebugLog.debug(LOG_TAG, "Ignoramos showOperacionesLorlavan");
        }
    }

    /**
     * Posts what=51 with the text under "value" to this activity's handler; both the edit dialog
     * and the free icon use it.
     */
    public void sendMessageValue(String value){
        android.os.Message msg = new android.os.Message();
        Bundle b = new Bundle();
        msg.what = 51;
        b.putString("value", value);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * The state-independent icons are matched first, in order. The per-state switch runs only when
     * none of them matches. While ids remain at their -1 default, an indice of -1 matches the
     * first of them still at -1.
     */
    public void handleIconClick(int indice) {
        int tipoCliente = 0;
        DebugLog.debug(LOG_TAG, "onIconClick() " + indice + " mState=" + currentState);

        if (indice == iconIdPrimary) {
            // Primary icon: states 2, 3 and 6 start a trip by hand. Otherwise it moves 4→5, 5→2, 7→8, 8→6, 9→10
            // and 10→2, and only the moves out of 4, 7 and 9 clear enteredFromSkyglass.
            switch (currentState) {
                case STATE_2:
                case STATE_3_ALT:
                case MSG_TRIP_CANCELED:
                    cancelAction();
                    break;
                case 4:
                    enteredFromSkyglass = false;
                    transitionState(1, 5, "MANUAL", 0);
                    break;
                case 5:
                    transitionState(1, 2, "MANUAL", 0);
                    break;
                case 7:
                    enteredFromSkyglass = false;
                    transitionState(1, 8, "MANUAL", 0);
                    break;
                case 8:
                    transitionState(1, 6, "MANUAL", 0);
                    break;
                case 9:
                    enteredFromSkyglass = false;
                    transitionState(1, 10, "MANUAL", 0);
                    break;
                case 10:
                    transitionState(1, 2, "MANUAL", 0);
                    break;
                default:
                    break;
            }
        } else if (indice == iconIdClientType) {
            if (BravoService.flagWaitingOpen && BravoService.currentDispatch != null) {
                tipoCliente = parseIntSafe(BravoService.currentDispatch.getBillingType());
                DebugLog.debug(LOG_TAG, "tipoCliente=" + tipoCliente);
            }
            // tipoCliente stays 0 unless a trip is active. Type 5 gets the card layout and every
            // other type the street layout, each only when invokeIngenicoPrivativa reports no
            // error.
            if (tipoCliente==5) {
                boolean error = invokeIngenicoPrivativa();
                if (!error) {
                    loadLayoutAbonadoTarjeta2();
                }
            } else {
                boolean errorIngenico = invokeIngenicoPrivativa();
                if (!errorIngenico) {
                    loadLayoutAbonadoCalle2();
                }
            }
        } else if (indice == iconIdMessages) {
            startMsgListActivity();
        } else if (indice == iconIdClosure) {
            showTotalizers();
        } else if (indice == iconIdNavigator) {
            launchGoogleNavigator(null, null);
        } else if (indice == iconIdOutOfService) {
            // A shift can be closed only from states 2 and 6.
            if(currentState==STATE_2
                    || currentState==MSG_TRIP_CANCELED){
                showConfirmShiftClose();
            }
        } else if (indice == iconIdPaperFeed) {
            transitionState(14, 0, "", 0);
        } else if (indice == iconIdTicket) {
            // Mode 1 reloads the ticket from the service and mode 2 prints by amount; any other
            // mode does nothing.
            int mode = checkTicketPending(true);
            switch (mode) {
                case 1:
                    loadTicketFromService(false);
                    break;
                case 2:
                    printTicketByAmount();
                    break;
                default:
                    break;
            }
        } else if (indice == iconIdDestination) {
            startLocationActivity();
        } else if (indice == iconIdLights) {
            showLights();
        } else if (indice == iconIdCentral) {
            showCentral();
        } else if (indice == iconIdPartials) {
            transitionState(24, 0, "", 0);
        } else if (indice == iconIdDispatchInfo) {
            lastDispatchId = "";
            showDispatch();
        } else if (indice == iconIdLightToggle) {
            boolean isPrintingAllowed = isPrintAllowed();
            if (isPrintingAllowed) {
                loadLayoutHiredRoofLight2();
            } else {
                showLights();
            }
        } else {
            switch (currentState) {
                case 1:
                    if (indice == iconIdStartFree) {
                        if (checkPrerequisites() && shouldShowNavigation()) {
                            btConnectPending = false;
                            transitionState(1, 6, "MANUAL", 0);
                        } else {
                            openConfig();
                        }
                    } else if (indice == iconIdBtSettings) {
                        openBtSettings();
                    } else if (indice == iconIdStartCentral) {
                        // A positive pending amount that is not yet confirmed takes precedence:
                        // "0" is sent instead of going free.
                        if (parseIntSafe(BravoService.getPendingAmount()) > NO_VALUE &&
                                !BravoService.isConfirmed(BravoService.getPendingId())) {
                            sendMessageValue("0");
                        } else {
                            if (checkPrerequisites() && shouldShowNavigation()) {
                                boolean autoMode = BravoService.zonesLoaded();
                                if (autoMode) {
                                    btConnectPending = false;
                                    // While configuration is being requested, only the status text
                                    // is set and open screens are closed. A nonzero last error
                                    // code opens the driver layout instead of the transition.
                                    if (BravoService.isConfigurationPending()) {
                                        statusText = getString(R.string.strSolicitandoConfiguracion);
                                        finishActivityIfOpen(getFareType());
                                        closeLayout();
                                    } else {
                                        int configError = getLastErrorCode();
                                        if (configError != NO_VALUE) {
                                            loadLayoutConductor2();
                                        } else {
                                            transitionState(1, 2, "MANUAL", 0);
                                        }
                                    }
                                } else {
                                    showToast4(getString(R.string.strLoadingZones));
                                }
                            } else {
                                openConfig();
                            }
                        }
                    } else if (indice == iconIdStartBackup) {
                        if (checkPrerequisites() && shouldShowNavigation()) {
                            boolean autoMode = BravoService.zonesLoaded();
                            if (autoMode) {
                                // Quick free sets both Bluetooth flags and transitions with an
                                // empty reason rather than "MANUAL".
                                btConnectPending = true;
                                btSettingsOpen = true;
                                transitionState(1, 2, "", 0);
                            } else {
                                showToast4(getString(R.string.strLoadingZones));
                            }
                        } else {
                            openConfig();
                        }
                    } else if (indice == iconIdOptions) {
                        openOptionsMenu();
                    } else if (indice == iconIdExit) {
                        confirmExit();
                    } else if (indice == menuIdShiftSummary) {
                        passwordDialog.route(this, 2);
                    } else if (indice == menuIdStatistics) {
                        passwordDialog.route(this, 3);
                    } else if (indice == menuIdSkyglass) {
                        Intent intent = new Intent(this, SkyGlassConfActivity.class);
                        startActivity(intent);
                    }
                    break;
                case STATE_2:
                    if (indice == iconIdPinPad) {
                        showDetail();
                    } else if (indice == iconIdFreePending) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    } else if (indice == iconIdLocation) {
                        boolean allowed = isLogAllowed();
                        if (allowed) {
                            cancelMessage = getString(R.string.confirmarDesactivarUbicacion);
                            dialogExtraCo = "";
                            detailMessage = "";
                            // screenState records which confirmation is showing: 3 for location, 4
                            // for client and 5 for return dispatch.
                            screenState = 3;
                            loadLayoutOkCancel2(true, true);
                        } else {
                            LocationTracker.resetMessage();
                            boolean hasActiveMessage = LocationTracker.messageReceived;
                            if (hasActiveMessage) {
                                setScreenLocked(true);
                                appInit();
                            }
                        }
                    } else if (indice == iconIdTaxiStand) {
                        char statusCar = LocationTracker.getVehicleStatus();
                        // Any status other than 'P' goes to state 18; 'P' goes to handleFlagCt.
                        boolean inGarage = (statusCar != 'P');
                        if (inGarage) {
                            transitionState(18, NO_VALUE, "", NO_VALUE);
                        } else {
                            confirmDesubParada();
                        }
                    }
                    break;
                case 3:
                case 9:
                    if (indice == iconIdPending) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    } else if (indice == iconIdAtDoor) {
                        if (!dispatchBlocked) {
                            transitionState(4, NO_VALUE, "", NO_VALUE);
                        }
                    } else if (indice == iconIdClientInTaxi) {
                        if (!messagesBlocked) {
                            transitionState(43, NO_VALUE, "", NO_VALUE);
                        }
                    } else if (indice == iconIdClientPresent) {
                        // The question asked flips with the centre's no-client button (M96).
                        cancelMessage = BravoService.mShowNoClientButton ?
                                getString(R.string.strAskNoHayCliente) : getString(R.string.strAskSiHayCliente);
                        dialogExtraCo = "";
                        detailMessage = "";
                        screenState = 4;
                        loadLayoutOkCancel2(true, true);
                    } else if (indice == iconIdReturnDispatch) {
                        cancelMessage = getString(R.string.strAskDevuelveDespacho);
                        dialogExtraCo = "";
                        detailMessage = "";
                        screenState = 5;
                        loadLayoutOkCancel2(true, true);
                    }
                    break;
                case 4:
                    if (indice == iconIdPending) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    }
                    break;
                case 5:
                case 8:
                case 10:
                    if (indice == iconIdCard) {
                        // Card payment starts only for a positive printAmount, which is static and
                        // shared across instances.
                        if(printAmount>0){
                            startPaymentByCard(printAmount);
                        }
                    }
                    break;
                case MSG_TRIP_CANCELED:
                    if (indice == iconIdPinPad) {
                        showDetail();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Preferences are saved before the service stops, and exitRequested is set before finish.
     */
    protected void exitApp(){
        savePreferences2();
        stopBravoService2();

        exitRequested = true;
        DebugLog.debug(LOG_TAG, "Saliendo...");
        RemoteLog.stop();
        finish();
    }

    public static final String EXTRA_LIGHT_ON = "LIGHT_ON";
    public static final String EXTRA_CONFIG_COURTESY = "CONFIG_COURTESY";
    public static final String EXTRA_LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";
    public static final String EXTRA_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    public static final String EXTRA_MINUTES_BEFORE_WARNING = "MINUTES_BEFORE_WARNING";
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_4 = 4;

    public static boolean useInternalGps = false;
    public static int confirmTicks = 0;
    public static int secsUb = 15;
    /**
     * The length is 8, matching the copy loop in restorePreferences.
     */
    public static int[] slotValues = new int[8];

    public static boolean updateTestText = false;
    public static boolean updateRealtimeText = false;
    // Indica si se han podido cargar las zonas de tarificación
    public static boolean zonesLoaded = true;
    public static boolean creditLockEnabled = true;
    public static boolean secondaryMode = false;
    public static boolean stopTimeReport = true;
    public static int maxLimit = 800;
    public static int layoutCode = 236;

    // Opción para la lectura NFC que se lee de las preferencias.
    private static int nfcOption = 100;
    /**
     * "1" enables bluetooth GPS through setBluetoothGps.
     */
    private static String btGpsMode = "1";
    private static String txsAcceptDispatch = " ";

    /**
     * Get Preferences
     */
    protected void restorePreferences2() {
        com.td.taxi.DebugLog.debug(TAG, "restorePreferences()");
        String k = "";

        // The instance is kept in a static field, so it stays available after this call returns.
        prefs = getSharedPreferences("tdconfig", MODE_PRIVATE);

        if (prefs.contains("telefono")) {
            setPhone(prefs.getString("telefono", ""));
        } else {
            setPhone("");
        }
        if (prefs.contains("password")) {
            // The current key value is the default, so an absent or unchanged key keeps what is
            // already set.
            setPassword(prefs.getString("password", getKeyName()));
        } else {
            setPassword(getKeyName());
        }
        btMac = prefs.getString("btMac", "00");
        btName = prefs.getString("btName", "");
        pinBt = prefs.getString("pinBT", "");
        // Cargar máscara de parámetros del taxímetro Bravo.
        if (prefs.contains("BRAVOCFG")) {
            k = prefs.getString("BRAVOCFG", "000");
        } else {
            k = "000";
        }
        // Masks shorter than three characters are not applied. A missing key still applies "000",
        // because k is set to it above.
        if (k != null && k.length() >= 3) {
            MeterConfig.loadValue(k);
            BravoService.setConfigVersion(k);
        }
        // Número de transacciones pendientes almacenadas.
        if (prefs.contains("TXS_MASK_PENDING")) {
            txsMaskPending = prefs.getInt("TXS_MASK_PENDING", 0);
            // Negative stored values are clamped to 0, which skips the block below.
            if (txsMaskPending < 0) {
                txsMaskPending = 0;
            }
        } else {
            txsMaskPending = 0;
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore mTxsMaskPending=" + txsMaskPending);
        // The three pending-transaction strings are refreshed only when the mask is nonzero.
        // Otherwise they keep whatever values they already hold in this process.
        if (txsMaskPending != 0) {
            if (prefs.contains("TXS_IMPORT_AB")) {
                txsImportAb = prefs.getString("TXS_IMPORT_AB", " ");
            } else {
                txsImportAb = " ";
            }
            // A single space is the placeholder for "no value", so only longer strings are real
            // data worth logging.
            if (txsImportAb.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsImportAb=" + txsImportAb);
            }
            if (prefs.contains("TXS_IMPORT_SERVEI")) {
                txsImportServei = prefs.getString("TXS_IMPORT_SERVEI", " ");
            } else {
                txsImportServei = " ";
            }
            if (txsImportServei.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsImportServei=" + txsImportServei);
            }
            if (prefs.contains("TXS_ACEP_DESP")) {
                txsAcceptDispatch = prefs.getString("TXS_ACEP_DESP", " ");
            } else {
                txsAcceptDispatch = " ";
            }
            if (txsAcceptDispatch.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsAceptaDespacho=" + txsAcceptDispatch);
            }
        }
        // Recuperar lista de mensajes
        if (messageList == null) {
            messageList = new ArrayList<>();
            lastStatus = 0;
            for (int i = 1; i <= CODE_MESSAGE_COUNT; i++) {
                String s = prefs.getString("MESSAGE_" + i, " ");
                if (s != null && s.length() > 1) {
                    messageList.add(s);
                    lastStatus++;
                }
            }
        }
        // Leer opción de NFC a utilizar
        if (prefs.contains("OP_NFC")) {
            nfcOption = prefs.getInt("OP_NFC", 100);
        } else {
            nfcOption = 100;
        }
        applyPreferences(prefs);
        // Reports are loaded only when the in-memory copy is empty, so a report already built in
        // this process is not replaced. Stored line breaks "\n" become "\r", so "A\nB" is restored
        // as "A\rB".
        if (BravoService.partialsTicketText.length() == 0) {
            if (prefs.contains("CIERRE")) {
                BravoService.partialsTicketText = prefs.getString("CIERRE", "");
                BravoService.partialsTicketText = BravoService.partialsTicketText.replaceAll("\n", "\r");
            }
        }
        if (BravoService.summaryTicketText.length() == 0) {
            if (prefs.contains("PARCIALES")) {
                BravoService.summaryTicketText = prefs.getString("PARCIALES", "");
                BravoService.summaryTicketText = BravoService.summaryTicketText.replaceAll("\n", "\r");
            }
        }
        // Each of the three close groups (cash, account, card) uses the same defaults. The start
        // date is the current date-time, the number is 1, and the operation count and amount are
        // 0.
        if (prefs.contains("CIERRE_CONTADO_FECHA_INI")) {
            BravoService.cashCloseStartDate = prefs.getString("CIERRE_CONTADO_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.cashCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_CONTADO_NUMBER")) {
            BravoService.cashCloseNumber = prefs.getInt("CIERRE_CONTADO_NUMBER", 1);
        } else {
            BravoService.cashCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_CONTADO_NUM_OPERS")) {
            BravoService.cashCloseOpCount = prefs.getInt("CIERRE_CONTADO_NUM_OPERS", 0);
        } else {
            BravoService.cashCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_CONTADO_AMOUNT")) {
            BravoService.cashCloseAmount = prefs.getInt("CIERRE_CONTADO_AMOUNT", 0);
        } else {
            BravoService.cashCloseAmount = 0;
        }
        if (prefs.contains("CIERRE_ABONADO_FECHA_INI")) {
            BravoService.accountCloseStartDate = prefs.getString("CIERRE_ABONADO_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.accountCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_ABONADO_NUMBER")) {
            BravoService.accountCloseNumber = prefs.getInt("CIERRE_ABONADO_NUMBER", 1);
        } else {
            BravoService.accountCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_ABONADO_NUM_OPERS")) {
            BravoService.accountCloseOpCount = prefs.getInt("CIERRE_ABONADO_NUM_OPERS", 0);
        } else {
            BravoService.accountCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_ABONADO_AMOUNT")) {
            BravoService.accountCloseAmount = prefs.getInt("CIERRE_ABONADO_AMOUNT", 0);
        } else {
            BravoService.accountCloseAmount = 0;
        }
        if (prefs.contains("CIERRE_TARJETA_FECHA_INI")) {
            BravoService.cardCloseStartDate = prefs.getString("CIERRE_TARJETA_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.cardCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_TARJETA_NUMBER")) {
            BravoService.cardCloseNumber = prefs.getInt("CIERRE_TARJETA_NUMBER", 1);
        } else {
            BravoService.cardCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_TARJETA_NUM_OPERS")) {
            BravoService.cardCloseOpCount = prefs.getInt("CIERRE_TARJETA_NUM_OPERS", 0);
        } else {
            BravoService.cardCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_TARJETA_AMOUNT")) {
            BravoService.cardCloseAmount = prefs.getInt("CIERRE_TARJETA_AMOUNT", 0);
        } else {
            BravoService.cardCloseAmount = 0;
        }
        // Recuperar número de servicio manual
        if (prefs.contains("NUM_SERV_MANUAL")) {
            // Service and ticket counters start at 1 when nothing is stored.
            BravoService.setManualServiceCount(prefs.getInt("NUM_SERV_MANUAL", 1));
        } else {
            BravoService.setManualServiceCount(1);
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore _numServmanual=" + BravoService.nextManualServiceNumber(0));
        // Recuperar número de tiquets impresos
        if (prefs.contains("NUM_TIQUET_IMPRESO")) {
            BravoService.setPrintedTicketCount(prefs.getInt("NUM_TIQUET_IMPRESO", 1));
        } else {
            BravoService.setPrintedTicketCount(1);
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore _numTiquetImpreso=" + BravoService.nextPrintedTicketNumber(0));
        // Obtener datos de la última version instalada.
        if (prefs.contains("LAST_VERSION_CODE")) {
            lastVersionCode = prefs.getString("LAST_VERSION_CODE", "000");
        } else {
            lastVersionCode = "000";
        }
        // Obtener acreditación.
        try {
            acreditacio = (com.cybevel.config.ConfigData) readObjectFromFile(CREDENTIALS_FILE_NAME);
        } catch (Exception exception) {
            acreditacio = null;
        }
        // Obtener parámetros.
        try {
            cardReaderDevice = (com.cybevel.config.TaxiSettings) readObjectFromFile(PARAMETERS_FILE_NAME);
        } catch (Exception exception) {
            cardReaderDevice = null;
        }
        // si hemos cargado los parametros asignarlos a las necesarias.
        if (cardReaderDevice != null) {
            stopMinMeters = cardReaderDevice.getPollInterval();
            maxSecondsWithoutBluetooth = cardReaderDevice.getSessionTimeout();
            timeoutSeconds = cardReaderDevice.getRefreshInterval();
            confirmTicks = cardReaderDevice.getConnectTimeout();
            useInternalGps = cardReaderDevice.getPrinterEnabled();
            debugMode = cardReaderDevice.getCardPayment();
            setKioskMode(cardReaderDevice.getKioskMode());
            amount = cardReaderDevice.getTicketTimeout();
            com.td.taxi.DebugLog.setDebugEnabled(cardReaderDevice.getAutoLogout());
            com.td.taxi.DebugLog.debug(TAG, String.format(Locale.US, "parameters:%dm - %ds - %ds - GPS:%d - Fake:%d - SinTX:%d -sub:%d", stopMinMeters, maxSecondsWithoutBluetooth, timeoutSeconds, useInternalGps ? 1 : 0, debugMode ? 1 : 0, firstRun ? 1 : 0, amount));
            int i2 = cardReaderDevice.getTicketLimit();
            // This second group is applied only when the ticket limit is positive. Otherwise
            // secsUb, maxValue, segsDevuelveDesp, addFlag, tiempoFlag and slotValues keep their
            // current values.
            if (i2 > 0) {
                secsUb = i2;
                maxValue = cardReaderDevice.getRetryCount();
                segsDevuelveDesp = cardReaderDevice.getLockTimeout();
                addFlag = cardReaderDevice.getPrintReceipt();
                tiempoFlag = cardReaderDevice.getOfflineMode();
                // Exactly 8 slots are copied, matching the length of slotValues.
                for (int i = 0; i < 8; i++) {
                    TDActivity.slotValues[i] = cardReaderDevice.getSlotValue(i);
                }
            }
            com.td.taxi.DebugLog.debug(TAG, String.format(Locale.US, "parameters2: secsUb=%d - retornoDesp=%d - segsDevuelveDesp=%d add=%d tiempo=%d", secsUb, maxValue, segsDevuelveDesp, addFlag ? 1 : 0, tiempoFlag ? 1 : 0));
            setLightOffDisabled(cardReaderDevice.getShowLegalText());
            setCloseButtonEnabled(cardReaderDevice.getShowHeader());
            setDecimalPlaces(cardReaderDevice.getDecimalDigits());
            setDecimalSeparator(cardReaderDevice.getDecimalSeparator());
            setCurrencySymbol(cardReaderDevice.getCurrencySymbol());
            setOffsetZonas(cardReaderDevice.getLineWidth());
            setParkingKeyFilter(cardReaderDevice.getPrintBarcode());
            setFilterKeyForDistance(cardReaderDevice.getPrintLogo());
            setFilterKeyZone(cardReaderDevice.getPrintDuplicate());
            setFilterKeyZoneDist(cardReaderDevice.getPrintSummary());
            setHdopMaximo(cardReaderDevice.getMaxWaitMinutes());
            setNumSatelitesMinimo(cardReaderDevice.getMaxStops());
            setTaximetroOffDesubica(cardReaderDevice.getRequireSignature());
            setDevolverDespacho(cardReaderDevice.getAskConfirm());
            setDevolverOcupado(cardReaderDevice.getVibrateOnEvent());
            setNoHayClienteOcupado(cardReaderDevice.getSoundOnEvent());
            setBalancesEnabled(cardReaderDevice.getShowTaxRate());
            setDetalleServicios(cardReaderDevice.getShowDiscount());
            setListAbonadoRequired(cardReaderDevice.getRoundTotals());
            setModificarImportesCredito(cardReaderDevice.getAutoPrint());
            setTriggerZoneLength(cardReaderDevice.getPrintCopies());
            setProtocolVersion(cardReaderDevice.getShowTips());
            setMaxTariff(cardReaderDevice.getTipPercent());
            setPermitePeajes(cardReaderDevice.getShowClock());
            setImporteMaximoPeajes(cardReaderDevice.getTripCount());
            setTipoAlarmas(cardReaderDevice.getLastTripIndex());
            setNumberMsgAbonado(cardReaderDevice.getReceiptCount());
            setImporteMinimoAeroSupl(cardReaderDevice.getShowMeter());
            setTimeServices(cardReaderDevice.getMeterDigits());
            setMostrarDireccionTckSrv(cardReaderDevice.getShowStatus());
            setInvoiceEnabled(cardReaderDevice.getDebugMode());
            setInvoiceUrl(cardReaderDevice.getWebServiceUrl());
            setBravoRestUrl(cardReaderDevice.getUpdateUrl());
            printer.setShowRefundIva(cardReaderDevice.getShowRefundIva());
            printer.setShowLegalTextAtStart(cardReaderDevice.getShowLegalTextAtStart());
            printer.setLegalText(cardReaderDevice.getLegalText());
            printer.setDemoMode(cardReaderDevice.getDemoMode());
            printer.setFiscalService(cardReaderDevice.getFiscalService());
            // Fiscal logging is only switched on here, never off, so it stays on once enabled in
            // this process.
            if (printer.getFiscalService()) {
                com.td.taxi.DebugLog.enableTag(FiscalState.COUNTRY);
            }
            printer.setInvoiceMode(cardReaderDevice.getInvoiceMode());
            printer.setRequestNif(cardReaderDevice.getRequestNif());
            printer.setSendCashAmounts(cardReaderDevice.getSendCashAmounts());
            printer.setShowPendingServices(cardReaderDevice.getShowPendingServices());
            printer.setFreePendingServices(cardReaderDevice.getFreePendingServices());
            printer.setDisableLocation(cardReaderDevice.getDisableLocation());
            printer.setContactKeyMode(cardReaderDevice.getContactKeyMode());
            printer.setWebUpdateEnabled(cardReaderDevice.getWebUpdateEnabled());
        }
        // Obtener zonas de tarificación
        try {
            LocationTracker.setZoneTable((ZonesConfig) readObjectFromFile(ZONES_FILE_NAME));
            zonesLoaded = true;
        } catch (Exception exception) {
            LocationTracker.setZoneTable((ZonesConfig) null);
            zonesLoaded = false;
        }
        // Obtener fitxers de tarificació
        try {
            // As with the zones, a failed read clears the previous configuration instead of
            // keeping it.
            TicketManager.config = (com.cybevel.config.ParameterMap) readObjectFromFile(FITXERS_FILE_NAME);
        } catch (Exception exception) {
            TicketManager.config = null;
        }

        if (acreditacio != null) {
            setPrimaryText(acreditacio.getSecond());
            setSecondaryText(acreditacio.getFirst());
            setDomainXmpp(acreditacio.getEighth());
            setDestinatario(acreditacio.getSixth());
            // Comprobamos si tenemos las claves necesarias.
            if (getKeyValue() != null && getKeyValue().length() > 0 && getPrimaryText().length() > 0) {
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() USR=" + getKeyValue() + " usrXMPP=" + getPrimaryText() + " domain=" + getXmppHost());
            }
        } else {
            com.td.taxi.DebugLog.debug(TAG, "restorePreferences() acreditacio==null");
        }
        // The stored "btgps" value is honoured only when useInternalGps is true, and useInternalGps was
        // just set from the parameters file above. Otherwise the mode is forced to "1", which
        // turns bluetooth GPS on. This block must therefore stay after the parameters file is
        // applied.
        if (useInternalGps) {
            if (prefs.contains("btgps")) {
                btGpsMode = prefs.getString("btgps", "1");
            } else {
                btGpsMode = "1";
            }
        } else {
            btGpsMode = "1";
        }
        setExternalGps(btGpsMode.equals("1"));
        if (prefs.contains("PINPAD_TYPE")) {
            int pinPadType = prefs.getInt("PINPAD_TYPE", 0);
            // El tipo 2 se restaura como 0.
            setPinpadType(pinPadType == 2 ? 0 : pinPadType);
        }
        if (ValidationUtils2.isModeOne()) {
            if (prefs.contains("PINPAD_SERIAL_NUMBER")) {
                PinPadLorlavan.setSerialNumber(prefs.getString("PINPAD_SERIAL_NUMBER", ""));
            }
            if (prefs.contains("PINPAD_USUARIO")) {
                PinPadLorlavan.setUser(prefs.getString("PINPAD_USUARIO", ""));
            }
            if (prefs.contains("LORLAVAN_ENTORNO")) {
                PinPadLorlavan.setEnvironment(prefs.getInt("LORLAVAN_ENTORNO", 2));
            }
        }
        if (prefs.contains("VICTORY_URL")) {
            setVictoryUrl(prefs.getInt("VICTORY_URL", 2));
        }
        // Llave de contacto.
        boolean llave_contacto_detectada = false;
        // Only a stored value of exactly 1 counts as detected. Any other value makes no call, so a
        // state already set in memory is left as it is.
        if (prefs.contains("LLAVE_CONTACTO")) {
            if (prefs.getInt("LLAVE_CONTACTO", 0) == 1) {
                llave_contacto_detectada = true;
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() llave_contacto_detectada=true");
            }
        }
        if (llave_contacto_detectada) {
            BluetoothLink.setKeyDetected(true, false);
            com.td.taxi.DebugLog.debug(TAG, "Restored llave_contacto_detectada");
        }
        // Pisón.
        boolean pison_detectado = false;
        // Same rule as the contact key: only 1 restores the state, and nothing is cleared
        // otherwise.
        if (prefs.contains("PISON")) {
            if (prefs.getInt("PISON", 0) == 1) {
                pison_detectado = true;
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() pison_detectado=true");
            }
        }
        if (pison_detectado) {
            BluetoothLink.setEmergencyPressed(true, false);
            com.td.taxi.DebugLog.debug(TAG, "Restored pison_detectado");
        }
        // The following flags are stored as ints, and any nonzero value means true. A missing key
        // leaves the current setting unchanged.
        if (prefs.contains("VIBRATE_NO_BT")) {
            setFlagD(prefs.getInt("VIBRATE_NO_BT", 0) != 0);
        }
        if (prefs.contains("BEEP_NO_BT")) {
            setBeepNoBt(prefs.getInt("BEEP_NO_BT", 0) != 0);
        }
        if (prefs.contains("VOLVER")) {
            setVolverEnabled(prefs.getInt("VOLVER", 0) != 0);
        }
        if (prefs.contains("SHOW_NAVIGATOR")) {
            setTicketPending(prefs.getInt("SHOW_NAVIGATOR", 0) != 0);
        }
        if (prefs.contains("IMPRESORA_INGENICO")) {
            setIngenicoPrinter(prefs.getInt("IMPRESORA_INGENICO", 0) != 0);
        }
        if (prefs.contains("IMPRESORA_INGENICO")) {
            setIngenicoPrinter(prefs.getInt("IMPRESORA_INGENICO", 0) != 0);
        }

        // Recuperar la alarma activa.
        if (!LocationTracker.isOccupiedState()) {
            if (prefs.contains("ALARMA_ACTIVA")) {
                if (prefs.getInt("ALARMA_ACTIVA", 0) == 1) {
                    com.td.taxi.DebugLog.debug(TAG, "Restaurando alarma activa");
                    LocationTracker.setTrackingMode(prefs.contains("ALARMA_MODO") ? prefs.getInt("ALARMA_MODO", 0) : 0);
                    LocationTracker.setMetersThreshold(prefs.contains("ALARMA_METROS") ? prefs.getInt("ALARMA_METROS", 100) : 100);
                    LocationTracker.setSecondsThreshold(prefs.contains("ALARMA_SEGUNDOS") ? prefs.getInt("ALARMA_SEGUNDOS", 30) : 30);
                    LocationTracker.setDriverId("1");
                    LocationTracker.setTrackingState(2, "1");
                }
            }
        }

        // Obtener transacciones pendientes de transmitir.
        if (prefs.contains("NUM_STORED_TXS")) {
            numStoredTxs = prefs.getInt("NUM_STORED_TXS", 0);
            if (numStoredTxs > 0) {
                if (TransmissionManager.pendingTransmissions == null) {
                    TransmissionManager.pendingTransmissions = new ArrayList<>();
                }
                if (TransmissionManager.pendingTransmissions.size() == 0) {
                    String s;
                    for (int i = 0; i < numStoredTxs; i++) {
                        if (prefs.contains("TXS_" + i)) {
                            s = prefs.getString("TXS_" + i, "");
                            if (s != null && s.length() > 0) {
                                TransmissionManager.pendingTransmissions.add(s);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Datos fiscales de Portugal
        if (parseIntSafe(lastVersionCode) >= 152) {
            if (prefs.contains("PORTUGAL_HASH")) {
                FiscalState.setHashFull(prefs.getString("PORTUGAL_HASH", ""));
            }
            if (prefs.contains("PORTUGAL_SECUENCIA")) {
                FiscalState.setSequence(prefs.getInt("PORTUGAL_SECUENCIA", 0), false);
            }
            if (prefs.contains("PORTUGAL_NUM_SERVICE")) {
                FiscalState.setWishedNumService2(prefs.getInt("PORTUGAL_NUM_SERVICE", 0));
            }
        }

        // Última posición conocida, si aún no hay ninguna.
        if (prefs.contains("LAST_GOOD_POSITION")) {
            // A stored position is used only when none is known yet, so a position obtained in
            // this run is not overwritten by an older one.
            if (LocationTracker.getGpsCache().length() < 1) {
                LocationTracker.setGpsCache(prefs.getString("LAST_GOOD_POSITION", ""));
            }
        }
        // The value is Base64 without line wraps. Values shorter than 5 characters, including the
        // "0" default, are ignored.
        if (prefs.contains("M92")) {
            k = prefs.getString("M92", "0");
            if (k != null && k.length() >= 5) {
                BravoService.setM92Data(Base64.decode(k, Base64.NO_WRAP));
            }
        }
        // Servicio en curso.
        if (prefs.contains("CURRENT_DISPATCH_NUMBER")) {
            String dispatchNumber = prefs.getString("CURRENT_DISPATCH_NUMBER", "");
            int dispatchType = 0;
            if (prefs.contains("CURRENT_DISPATCH_TYPE")) {
                dispatchType = prefs.getInt("CURRENT_DISPATCH_TYPE", 0);
            }
            BravoService.setCurrentDispatchNumber(dispatchNumber, dispatchType);
        }

        // Empty strings are ignored, so the current title or URI is kept.
        if (prefs.contains("RINGTONE_TITLE")) {
            k = prefs.getString("RINGTONE_TITLE", "");
            if (k != null && k.length() > 0) {
                setRingtoneTitle(k);
            }
        }
        if (prefs.contains("RINGTONE_URI")) {
            k = prefs.getString("RINGTONE_URI", "");
            if (k != null && k.length() > 0) {
                setRingtoneUri(Uri.parse(k));
            }
        }
        if (prefs.contains("NOTIFICATION_TITLE")) {
            k = prefs.getString("NOTIFICATION_TITLE", "");
            if (k != null && k.length() > 0) {
                setNotificationTitle(k);
            }
        }
        if (prefs.contains("NOTIFICATION_URI")) {
            k = prefs.getString("NOTIFICATION_URI", "");
            if (k != null && k.length() > 0) {
                setNotificationUri(Uri.parse(k));
            }
        }
        if (prefs.contains("LOGIN_EFLEET")){
            setTestMode(prefs.getInt("LOGIN_EFLEET", 0) != 0);
        }
        if (prefs.contains("LIGHT_OFF_DISPATCHED")) {
            BravoService.setLightOffDispatched(prefs.getInt("LIGHT_OFF_DISPATCHED", 0) != 0);
        }
        if (prefs.contains("STATE_LIGHT")) {
            setSoundEnabled(prefs.getInt("STATE_LIGHT", 0) != 0);
        }
        if (prefs.contains("TURN_OFF_SCREEN")) {
            setTurnOffScreen(prefs.getInt("TURN_OFF_SCREEN", 0));
        }
        if (prefs.contains("NAVIGATOR_TYPE")) {
            setNavigatorType(prefs.getInt("NAVIGATOR_TYPE", 0));
        }
        if (prefs.contains("SHUTTLE_MODE")) {
            setShuttleMode(prefs.getInt("SHUTTLE_MODE", 0));
        }
        // Información del TTS.
        if (prefs.contains("TTS")) {
            setTtsEnabled(prefs.getInt("TTS", 0) != 0);
        }
        // Información del TTS. Mensajes.
        if (prefs.contains("TTS_MSG")) {
            setTtsMessagesEnabled(prefs.getInt("TTS_MSG", 0) != 0);
        }
        // Información del TTS. Despachos.
        if (prefs.contains("TTS_DISPATCH")) {
            setTtsDispatchEnabled(prefs.getInt("TTS_DISPATCH", 0) != 0);
        } else if (prefs.contains("TTS")) { // Si no tenemos la opción el valor por defecto es el de TTS.
            setTtsDispatchEnabled(prefs.getInt("TTS", 0) != 0);
        }
        // When nothing is stored, BravoService's default is applied, so the value is always reset
        // on each call.
        if (prefs.contains("PHONE_CALL")) {
            BravoService.setPhoneCall(prefs.getString("PHONE_CALL", BravoService.getDefaultPhoneCall()));
        } else {
            BravoService.setPhoneCall(BravoService.getDefaultPhoneCall());
        }
        if (prefs.contains("PHONE_CALL_TIMER")) {
            BravoService.setPhoneCallTimer(prefs.getInt("PHONE_CALL_TIMER", BravoService.getDefaultPhoneCallTimer()));
        } else {
            BravoService.setPhoneCallTimer(BravoService.getDefaultPhoneCallTimer());
        }
        if (prefs.contains("MINUTES_BEFORE_WARNING")) {
            BravoService.setMinutesBeforeWarning(prefs.getInt("MINUTES_BEFORE_WARNING", BravoService.getDefaultMinutesBeforeWarning()));
        } else {
            BravoService.setMinutesBeforeWarning(BravoService.getDefaultMinutesBeforeWarning());
        }
        if (prefs.contains("BLIND_LOCUTION")) {
            setBlindLocution(prefs.getInt("BLIND_LOCUTION", getBlindLocution()));
        }
    }

	public final static int CODE_CONTADO_AMOUNT = 48;
	public final static int CODE_ABONADO_NUM_OPERS = 51;
	public final static int CODE_TARJETA_FECHA = 53;
	public final static int CODE_TARJETA_NUM_OPERS = 55;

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
			editor.putString("TXS_ACEP_DESP", txsAcceptDispatch);
		}
		// Stores the latest messages from MESSAGE_50 downwards, padding with blanks
		int i = lastStatus;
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

		editor.putString("RECIBO", BravoService.pendingDestination);
		editor.putString("RESUMEN", BravoService.dispatchText);
		editor.putString("CIERRE", BravoService.partialsTicketText);
		editor.putString("PARCIALES", BravoService.summaryTicketText);

		editor.putString("CIERRE_CONTADO_FECHA_INI", BravoService.cashCloseStartDate);
		editor.putInt("CIERRE_CONTADO_NUMBER", BravoService.cashCloseNumber);
		editor.putInt("CIERRE_CONTADO_NUM_OPERS", BravoService.cashCloseOpCount);
		editor.putInt("CIERRE_CONTADO_AMOUNT", BravoService.cashCloseAmount);

		editor.putString("CIERRE_ABONADO_FECHA_INI", BravoService.accountCloseStartDate);
		editor.putInt("CIERRE_ABONADO_NUMBER", BravoService.accountCloseNumber);
		editor.putInt("CIERRE_ABONADO_NUM_OPERS", BravoService.accountCloseOpCount);
		editor.putInt("CIERRE_ABONADO_AMOUNT", BravoService.accountCloseAmount);

		editor.putString("CIERRE_TARJETA_FECHA_INI", BravoService.cardCloseStartDate);
		editor.putInt("CIERRE_TARJETA_NUMBER", BravoService.cardCloseNumber);
		editor.putInt("CIERRE_TARJETA_NUM_OPERS", BravoService.cardCloseOpCount);
		editor.putInt("CIERRE_TARJETA_AMOUNT", BravoService.cardCloseAmount);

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

		editor.putString("LAST_GOOD_POSITION", LocationTracker.getGpsCache());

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
		editor.putString("RINGTONE_URI", getRingtoneUri() != null ? getRingtoneUri().toString() : "");
		editor.putString("NOTIFICATION_TITLE", getTicketNote() != null ? getTicketNote() : "");
		editor.putString("NOTIFICATION_URI", getNotificationUri() != null ? getNotificationUri().toString() : "");

		editor.putInt("LOGIN_EFLEET", isDispatchEnabled() ? 1 : 0);
		editor.putInt("LIGHT_OFF_DISPATCHED", BravoService.isLightOffDispatched() ? 1 : 0);
		editor.putInt("STATE_LIGHT", isStateLight() ? 1 : 0);

		editor.putInt("TURN_OFF_SCREEN", getPendingCount());

		editor.putInt("NAVIGATOR_TYPE", getNavigatorType());

		editor.putInt("SHUTTLE_MODE", getShuttleMode());

		editor.putInt("TTS", isTtsEnabled() ? 1 : 0);
		editor.putInt("TTS_MSG", isTtsMsgEnabled() ? 1 : 0);
		editor.putInt("TTS_DISPATCH", isTtsDispatchEnabled() ? 1 : 0);

		editor.apply();
	}

	public void openDestinations() {
		if (BravoService.currentDispatch != null) {
			String recogida = BravoService.currentDispatch.getPickupAddress();
			if (recogida != null && recogida.length() > 0) {
				String destino1 = BravoService.currentDispatch.getDestination(0);
				if (destino1 == null || destino1.length() <= 0) {
					launchGoogleNavigator(recogida, BravoService.currentDispatch.getPickUpCoordinates());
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

	public static final int NUMERO_ABONADO_CODE = 50;
	public static final int CONDUCTOR_LOGIN_CODE = 1;
	public static final int DIALOG_PINPAD_DETAILS = 3;
	public static final int DIALOG_CONFIRM_REFUND = 0;
	public static final int DIALOG_PINPAD_STATUS = 1;
	public static final int ABONADO_LOGIN_CODE = 2;
	public static final int EVENT_SYNC_FILES = 4;
	public static final int TTS_DISPATCH_CODE = 2;

	public static TaxiSettings ts = new TaxiSettings();


	/** Index of the selected Lorlavan operation. */
	public static int selectedLorlavanOperation = 0;

	///////////////////////////////////////////////////////////////////////////
	// Receiving Results
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug(TAG, "onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);		
		if (requestCode == 1001) {
			// Cleared before the result is handled, so it happens whatever the result code.
			BravoService.setPaymentInProgress(false);
			handlePaymentResult(resultCode, data);	
		}			
		else if (requestCode == 23) handlePinpadChangeResult(resultCode, data);
		else if (requestCode == 20) onIngenicoStornoResult(resultCode, data);
		else if (requestCode == 19) onIngenicoPrivativaResult(resultCode, data);
		else if (requestCode == 13) onIngenicoResult(resultCode, data);
		else if (requestCode == 18) onUserConfigResult(resultCode, data);
		else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_CONFIG");
				if (data != null) {
					String strPhone = data.getExtras().getString("TELEFONO");
					String strPass = data.getExtras().getString("PASSWORD");
					String strDownload = data.getExtras().getString("DESCARGA");
					// Only a non-empty phone and password with DESCARGA "1" apply the new
					// configuration; anything else leaves settings untouched.
					if (strPhone != null && strPhone.length() > 0 && strPass != null && strPass.length() > 0) {
						if (strDownload != null && strDownload.length() > 0 && strDownload.equals("1")) {
							// Length of the previous phone, 0 when nothing changed
							int previousPhoneLength;
							if (getKeyValue().equals(strPhone) && getKeyName().equals(strPass)) {
								previousPhoneLength = 0;
							} else {
								// Read before setPhone so it holds the old length. A first
								// configuration over an empty phone gives 0 and shows no restart
								// toast.
								previousPhoneLength = getKeyValue().length();
								setPhone(strPhone);
								setPassword(strPass);
							}
							// Saved before restored, so the restore reads back the values just
							// written.
							savePreferences2();
							// Show message to restart if a previous configuration was replaced
							if (previousPhoneLength > 0) {
								showToast4(getString(R.string.strRestartToApplyChanges));
							}
							restorePreferences2();
							BravoService.setConfigChanged(true);
							setPendingWarningDownloadCfg(false);
						}
					}
				}
			}
		} else if (requestCode == 2) {
			///////////////////////////////////////////////////////////////////////////
			// Dispatch arrives
			///////////////////////////////////////////////////////////////////////////
			DebugLog.debug(TAG, "onActivityResult resultCode=" + resultCode + " requestCode=REQUEST_DISPATCH");
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
			}
			// Without extras the dispatch is kept pending and started rather than cleared.
			if (data != null && bundle != null) {
				if (bravoService != null) bravoService.stopRingtone();
				setDispatchPending(false);
				setDispatchStarted(false);
				dialogTextCm = "";
				String dispatchNumber = bundle.getString("DISP_NUMBER");
				// A missing number is sent as "000000". Missing PREDISPATCH or TIEMPO read as 0,
				// the Bundle default.
				if (dispatchNumber == null) dispatchNumber = "000000";
				final int intExt1 = bundle.getInt("PREDISPATCH");
				final int intExt2 = bundle.getInt("TIEMPO");
				DebugLog.debug(TAG, "Tiempo=" + intExt2);
				sendPinpadRequest(resultCode, dispatchNumber, intExt1, intExt2, bundle.getString("AUTOACCEPT"));
				// the details of an accepted dispatch; a rejected or timed-out one leaves the taxi free
				if (resultCode == RESULT_OK) {
					showDispatch();
				}
			} else {
				DebugLog.debug(TAG, "REQUEST_DISPATCH data == null");
				setDispatchPending(true);
				setDispatchStarted(true);				
			}
		} else if (requestCode == 3) {
			///////////////////////////////////////////////////////////////////////////
			// Taximeter Id (Bluetooth device Id)
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_TAXIMETER");
				boolean values = false;
				String btMac = data.getExtras().getString("BTMAC");
				String btName = data.getExtras().getString("BTNAME");	
				String btGps = data.getExtras().getString("GPS_EXTERNO");
				// Data has changed
				if (!btGpsMode.equals(btGps)) {
					values = true;
					// Assigned before setExternalGps reads it; mode "1" means external GPS.
					btGpsMode = btGps;
					setExternalGps(btGpsMode.equals("1"));
				}
				// The local btMac and btName shadow the static fields, so the class-qualified name
				// is needed to compare against the stored MAC. Only a MAC change triggers the PIN
				// update; a name change alone does not.
				if (!TDActivity.btMac.equals(btMac)) {
					values = true;
					updateBluetoothPin(btName, btMac);
				}
				// Save values
				if (values) savePreferences2();
			}
		} else if (requestCode == 4) {
			///////////////////////////////////////////////////////////////////////////
			// DISPATCH REQUEST WITH NUMBER 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_SUBASTA");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() > 5) sendServiceRequest(3, 0, strMsg, 0);
			} 
		} else if (requestCode == 11) {
			///////////////////////////////////////////////////////////////////////////
			// LEVEL TWO WITH TWO DIGITS CODE 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_TURNOS");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() == 2) sendServiceRequest(12, 0, strMsg, 0);
			} 
		} else if (requestCode == 16) {
			///////////////////////////////////////////////////////////////////////////
			// LORLAVAN OPERATION SELECTED 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_OPERS_LORLAVAN");
				String strID = data.getExtras().getString("DESPACHO");
				String strText = data.getExtras().getString("TEXTO");
				if (strID != null && strID.length() == 2 && strText != null && strText.length() > 0) {
					// The two-character id is one-based, so "03" selects operation index 2.
					selectedLorlavanOperation = parseIntSafe(strID) - 1;
					refundText = strText;
					DebugLog.debug(TAG, "_idxOperacionLorlavanSeleccionada=" + selectedLorlavanOperation);							
					// Sale-named operations open the details dialog when the type matches the sale
					// type and the refund confirmation otherwise. Other operations open the status
					// dialog only for the other type and otherwise do nothing.
					if (PinPadLorlavan.getOperationName(selectedLorlavanOperation).contains("Venta")) {
						if (PinPadLorlavan.getSaleOperationType() == PinPadLorlavan.getOperationType(selectedLorlavanOperation)) showPinPadDetails();
						else showConfirmRefund();
					}
					else {
						if (PinPadLorlavan.getOtherOperationType() == PinPadLorlavan.getOperationType(selectedLorlavanOperation)) showPinPadStatus();
					}
				}
			} 
		} else if (requestCode == 14) {
			///////////////////////////////////////////////////////////////////////////
			// LEVEL TWO CODE 
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_INFORMACION");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (strMsg.length() == 2) sendServiceRequest(29, 0, strMsg, 0);
			}
		} else if (requestCode == 6) {
			///////////////////////////////////////////////////////////////////////////
			// Message Presented
			///////////////////////////////////////////////////////////////////////////
			setActiveRequestCode(0);
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_LISTA_MENSAJES");
				int delete = 0;
				// Without DELETE the value stays 0 and the id is treated as a single message to
				// show.
				if (data.getExtras().containsKey("DELETE")) delete = data.getExtras().getInt("DELETE");
				String strMsg = data.getExtras().getString("DESPACHO");
				if (delete > 0) {
					// Message ids are concatenated with a fixed width
					int idSize = data.getExtras().getInt("IDSIZE");
					while (strMsg.length() >= idSize) {
						int cad = parseIntSafe(strMsg.substring(0, idSize));
						if (cad > 0 && cad <= lastStatus) {
							pendingResultCode = cad - 1;
							removeMessage(pendingResultCode);
							// Reset after each removal so no stale index stays set. The
							// single-message branch below leaves it pointing at the shown message.
							pendingResultCode = -1;
						}
						strMsg = strMsg.substring(idSize);
					}
				} else {
					int cad = parseIntSafe(strMsg);
					if (cad > 0 && cad <= lastStatus) {
						pendingResultCode = cad - 1;
						final String strCompleteMessage = messageList.get(pendingResultCode);
						// The text must be longer than the prefix, so "(D)Calle Mayor" shows
						// "Calle Mayor" under the dispatch title. A bare "(D)" falls through and
						// is shown whole under the message title.
						if (strCompleteMessage.length() > "(D)".length() && 
								strCompleteMessage.substring(0, "(D)".length()).equals("(D)")) {
							cancelMessage = getString(R.string.strDespachoRecibido);
							detailMessage = strCompleteMessage.substring("(D)".length());
						} else if (strCompleteMessage.length() > "(M)".length() && 
								strCompleteMessage.substring(0, "(M)".length()).equals("(M)")) {
							cancelMessage = getString(R.string.strMensajeRecibido);
							detailMessage = strCompleteMessage.substring("(M)".length());
						} else {
							cancelMessage = getString(R.string.strMensajeRecibido);
							detailMessage = strCompleteMessage;
						}
						dialogExtraCo = "";
						// Set before loadLayoutOkCancel2 so the layout is built for the message
						// screen.
						screenState = 9;
						if (isTtsMsgEnabled()) {
							speak(ConversionUtils.normalizeText(cancelMessage) + ". " + ConversionUtils.normalizeText(detailMessage).replaceAll("\r", "\r\n"));
						}
						loadLayoutOkCancel2(false, true);
					}
				}			
			}
		} else if (requestCode == 22) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Defaults to -1, so only an explicit 1 deletes; any other value opens the
					// selected ticket.
					int delete = bundle.getInt("DELETE", -1);
					if (delete == 1) {
						deleteTrips2(bundle.getStringArrayList("IDX"));
						screenState = 0;
						appInit();
					} else {
						final String msg = bundle.getString("TICKET_BUFF");
						selectedTicketIndex = bundle.getInt("TICKET_POS");
						// The page follows the ticket index, and with the fiscal service on, a
						// local copy prints only from page 0.
						currentPage = selectedTicketIndex;
						sendTicketText(msg, false);
					}
				}
			}
		} else if (requestCode == 5) {
			///////////////////////////////////////////////////////////////////////////
			// Destination Selected from list/grid
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				DebugLog.debug(TAG, "EN onActivityResult resultCode=RESULT_OK requestCode=REQUEST_CODE_DESTINOS");
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String address = bundle.getString("DESTINO");
						// A missing POSITION gives -1. Position 0 takes the pickup's coordinates
						// and 1..6 a stop's, each keeping the listed address. Any other position, or no current trip,
						// navigates by address alone with null coordinates.
						int position = bundle.getInt("POSITION", -1);
						String latLong = null;
						if (position >= 0 && BravoService.currentDispatch != null) {
							switch (position) {
								case 0:
									latLong = BravoService.currentDispatch.getPickUpCoordinates();
									break;
								case 1:
									latLong = BravoService.currentDispatch.getStop1LatLong();
									break;
								case 2:
									latLong = BravoService.currentDispatch.getStop2LatLong();
									break;
								case 3:
									latLong = BravoService.currentDispatch.getStop3LatLong();
									break;
								case 4:
									latLong = BravoService.currentDispatch.getStop4LatLong();
									break;
								case 5:
									latLong = BravoService.currentDispatch.getStop5LatLong();
									break;
								case 6:
									latLong = BravoService.currentDispatch.getStop6LatLong();
									break;
								default:
									break;
							}
						}
						launchGoogleNavigator(address, latLong);
					}
				}
			}
		} else if (requestCode == 7) {
			///////////////////////////////////////////////////////////////////////////
			// Near Field Communication
			///////////////////////////////////////////////////////////////////////////
			if (resultCode == RESULT_OK) {
				showToast4("PAGO OK NFC " + nfcOption);
			} else {
				showToast4("ERROR EN PAGO NFC " + nfcOption);
			}
			// Starts at 100 and advances after every NFC result, success or not, and is saved each
			// time.
			nfcOption++;
			savePreferences2();
		} else if (requestCode == 8) {
			///////////////////////////////////////////////////////////////////////////
			// PAYMENT DIALOG 
			///////////////////////////////////////////////////////////////////////////
			importesOpen = false;
			onImportesResult2(resultCode, data);
		} else if (requestCode == 15) {
			handlePinpadResult(resultCode, data);
			appInit();
		} else if (requestCode == 17) { 
			firmaShown = false;
			// OK and CANCELED both end the service as a card sale and differ only in the signature
			// flag and request 37 versus 47. Other result codes only refresh the layout.
			if (resultCode == RESULT_OK) {
				PinPadLorlavan.setSignatureAccepted(true);
				showToast4("VENTA AUTORIZADA");
				endService2("TARJETA");
				sendServiceRequest(37, 1, "", 0);
			} else if (resultCode == RESULT_CANCELED) {
				PinPadLorlavan.setSignatureAccepted(false);
				showToast4("VENTA AUTORIZADA");
				endService2("TARJETA");
				sendServiceRequest(47, 1, "", 0);
			}
			appInit();
		} else if (requestCode == 24) {
			onImportesResult(resultCode, data);
		} else if (requestCode == 25) {
			onAbonadoResult(resultCode, data);
		} else if (requestCode == 26) {
			DebugLog.debug(TAG, "resultActivityTCC() resultCode=" + resultCode);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Back key pressed
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {			
		DebugLog.debug(TAG, "onBackPressed()");
		// A screenState above 0 is an overlay that back closes. States 34 and 35 use
		// handleBackPress, 6 clears the stop first, and 28 records a declined answer. On the main
		// screen, state 1 resets to idle and 2 and 6 ask before closing the shift.
		if (screenState > 0) {
			if (screenState == 35 || screenState == 34) {
				handleBackPress();
			} else if (screenState == 6) {
				setStopDetected("");
				closeLayout();
			} else if (screenState == 28) {
				setConversionAccepted(false);
				setOptionAnswered(true);
				closeLayout();
			} else {
				closeLayout();
			}
		} else {
			switch (currentState) {
				case 1: {
					confirmExit();
					break;
				}
				case 2:
				case 6: {
					showConfirmShiftClose();
					break;
				}
				default: {
					super.onBackPressed();
					break;
				}
			}
		}		
	}

	///////////////////////////////////////////////////////////////////////////
	// Handle main button clicks
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(final View view) {	
		// Always true, so the call button ends an active call and starts one otherwise.
		boolean value = true;
		// The view id is used directly as the button index in the grid.
		int i = view.getId();
		DebugLog.debug(TAG, "onClick() " + i + " layout=" + screenState);
		if (screenState > 0) {
			if (screenState == 38) {
				if (i == 0) loadLayoutAskNif2();
				else closeLayout();
			} else if (screenState == 37) {
				// Screens 37, 36, 29 and 28 close after any button, including ones with no action.
				switch (i) {
					case 0: {
						cancelAction();
						break;
					}
					case 1: {
						toggleStatusFlag();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 36) {
				switch (i) {
					case 0: {
						// Storno Ingenico
						invokeIngenicoStorno();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 29) {
				switch (i) {
					case 0: {
						showAuthCodeDialog();
						break;
					}
					case 1: {
						// Storno Ingenico
						invokeIngenicoStorno();
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 28) {
				switch (i) {
					case 0: {
						setConversionAccepted(true);
						setOptionAnswered(true);
						break;
					}
					case 1: {
						setConversionAccepted(false);
						setOptionAnswered(true);
						break;
					}
					default: break;
				}
				closeLayout();
			} else if (screenState == 8) {
				// A slot of -1 is a button not shown, and the >= 0 check keeps it from matching.
				if (slotPrint >= 0 && i == slotPrint) {
					if (BravoService.isPrinterReady()) sendServiceRequest(16, 0, "", 0);
				} else if (slotNavigation >= 0 && i == slotNavigation) {
					openDestinations();
				} else if (slotCall >= 0 && i == slotCall) {
					if (isTicketPayable()) {
						if (isTicketAwaitingPayment()) {
							BravoService.toggleCall(BravoService.getCallState() > 0 ? false : value, BravoService.currentDispatch.getCustomerPhone());
						} else {
							setDispatchPending(BravoService.currentDispatch.isPickupPending());
						}
					}
				} else if (slotDoor >= 0 && i == slotDoor) {
					// Door and client-in-taxi requests are sent only in state 3 or 9 and when not
					// blocked.
					switch (currentState) {
						case 3:
						case 9: if (!dispatchBlocked) sendServiceRequest(4, 0, "", 0); break;
						default: break;
					}
				} else if (slotClientInTaxi >= 0 && i == slotClientInTaxi) {
					switch (currentState) {
						case 3:
						case 9: if (!clientInTaxiBlocked) sendServiceRequest(43, 0, "", 0); break;
						default: break;
					}
				} else {
					// Any other button closes the screen, first activating the service when a
					// dispatch is pending.
					if (isAutoMode()) activateBravoService();
					closeLayout();
				}
			} else {
				switch (screenState) {
					case 12: {
						if (i == indexOk) {
							// The confirmation screen 13 appears only while the partials' period
							// holds trips; otherwise the click does nothing.
							if (BravoService.canCloseShift()) {
								cancelMessage = getString(R.string.strConfirmarCierre);
								dialogExtraCo = "";
								detailMessage = "";
								screenState = 13;
								appInit();
							}
						} else if (i == indexPrint) {
							sendServiceRequest(25, 0, "", 0);
							handleBackPress();
						} else if (i == indexCancel) {
							handleBackPress();
						}
						break;
					}
					case 14: {
						switch (i) {
							case 0: 
								// Print local copy, depends on fiscal service
								if (printer.getFiscalService()) {
									if (currentPage == 0) {
										handleScreenState();
									} else {
										showToast4(getString(R.string.no_print_ticket));
									}
								} else {
									handleScreenState();
								}
								break;
							case 1: startTicketsListActivity(); break;
							// This button may be for invoice request
							case 2:
								if (gridAdapter2.getLabel(2) == getString(R.string.generate_invoice_option)) {
									if (gridAdapter2.isItemEnabled(2)) {
										Navigator.openInvoiceFirstStep(this);
									}
								} else {
									handleBackPress(); 
								}													
								break;
							case 3: handleBackPress(); break;
							default: break;
						}
						break;
					}
					case 20: {
						switch (i) {
							case 0: showCheckScreen(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 26: {
						switch (i) {
							case 0: sendServiceRequest(32, 1, "", 0); handleBackPress(); break;
							case 1: showConfirmRefund(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 32: {
						switch (i) {
							case 0: handleScreenState(); break;
							case 1: 
								// Slot 1 starts a card payment only when labelled as card, and any
								// other label acts as back. Card payment is prepared before the
								// pinpad opens with printAmount.
								if (abonadoAdapter.getLabel(i).equals(getString(R.string.strTarjeta))) {
									BravoService.prepareCardPayment();
									Navigator.openPinpadForPayment(this, printAmount);
								} else handleBackPress();
								break;
							case 2: handleBackPress(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 33: {
						switch (i) {
							case 0: handleScreenState(); break;
							case 1: 
								// Same as the payment screen, but opens the pinpad for a refund.
								if (abonadoAdapter.getLabel(i).equals(getString(R.string.strTarjeta))) {
									BravoService.prepareCardPayment();
									Navigator.openPinpadForRefund(this, printAmount);
								} else handleBackPress();
								break;
							case 2: handleBackPress(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 41: {
						switch (i) {
							// While the centre shows the voice request (M96), the driver confirms it;
							// otherwise request 15 goes at once and the screen closes.
							case 0: if (BravoService.showVoiceRequestButton) showVoicePrompt(); else { sendServiceRequest(15, 0, "", 0); handleBackPress(); } break;
							case 1: showInfoList(1); break;
							case 2: showInfoList(0); break;
							default: handleBackPress(); break;
						}
						break;
					}
					case 42: {
						switch (i) {
							case 0: BravoService.postEvent67(); break;
							case 1: BravoService.postEvent85(); break;
							default: handleBackPress(); break;
						}
						break;
					}
					default: {
						switch (i) {
							// On other screens slot 0 continues, slot 2 asks before deleting, and
							// the rest go back.
							case 0: handleScreenState(); break;
							case 2: askDeleteConfirmation(); break;
							default: handleBackPress(); break;
						}
						break;
					}
				}
			}
		} else {
			// Go directly to activity when button pushed
			handleIconClick(i);
		}
	}


	// Dialogs
	public static final int DIALOG_CONFIRM_CLOSE = 2;
	public static final int DIALOG_NONE = 0;
	private static final int id = 10070;
	public static boolean hqEnabled = true;
	public static boolean isHtc = false;
	public static boolean isGalaxyTab2 = true;
	public static boolean isSamsungSmTab = false;
	public static boolean isLargeTablet = true;
	public static int referenceValue = 800;
	private static String deviceProduct = "";
	public static String operatorName = "";
	public static String displayLabel = "";
	public static boolean initialized = false;
	private boolean firstRun2;

	// Timers
	private Timer pollTimer = null;
	private TimerTask pollTask = null;
	private Handler pollHandler = null;

	Runnable uiUpdater = TDActivityRunnable.create(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initShiftPasswordManager();

		appVersionLabel = getAppVersionText(true, true, true);
		lastMessage = getAppVersionText(true, true, false);

		bravoCfgDefault = loadVersionInfo();
		// A downloaded TD.apk newer than the installed version goes to the package installer.
		if (hasPendingFile()) {
			installApk();
		}

		appContext = this;

		firstRun2 = false;

		initHandler();

		if (!initialized) {

			setModeCode("D");

			showLayout(R.layout.splash);

			initSplash();

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					restorePreferences2();
					if (DebugLog.isDebugEnabled()
							|| DebugLog.isTagEnabled(FiscalState.COUNTRY)) {
						RemoteLog.init(getString(R.string.logfile),
								getString(R.string.oldlogfile));
					}

					// A configuration number below 71 discards parametres.dat and flags that the
					// configuration must be downloaded again.
					if (parseIntSafe(bravoCfgDefault) < 71) {
						deleteLocalFile(PARAMETERS_FILE_NAME);
						setPendingWarningDownloadCfg(true);
					}

					if (getImporteDifference() > 0) {
						int nLastCode = parseIntSafe(lastVersionCode);

						// This only applies when a previous code was recorded (positive) and is
						// lower than the current one. For example, a stored 70 against a current
						// 72 forces a config update.
						if (nLastCode > 0 && nLastCode < parseIntSafe(bravoCfgDefault)) {
							ConfigReader.setUpdateRequired(true);
							DebugLog.debug(TAG, "nLastCode=" + nLastCode);
							setPendingWarningDownloadCfg(true);
						}
						deleteCrashLog();
					}

					DebugLog.debug(FiscalState.COUNTRY, "Iniciando... "
							+ appVersionLabel);

					ingenicoPresent = isIngenicoInstalled();

					DebugLog.debug(TAG, "mIngenicoAppPresent="
							+ (ingenicoPresent ? 1 : 0));

					// Build fields may be null. They are normalised to "" so the contains() checks
					// below cannot throw.
					deviceManufacturer = android.os.Build.MANUFACTURER;
					if (deviceManufacturer == null)
						deviceManufacturer = "";
					deviceModel = android.os.Build.MODEL;
					if (deviceModel == null)
						deviceModel = "";
					deviceProduct = android.os.Build.PRODUCT;
					if (deviceProduct == null)
						deviceProduct = "";
					androidRelease = android.os.Build.VERSION.RELEASE;
					if (androidRelease == null)
						androidRelease = "";

					DebugLog.debug(FiscalState.COUNTRY, "Manufacturer="
							+ deviceManufacturer + " Model=" + deviceModel + " "
							+ deviceProduct + " Android=" + androidRelease);

					isHtc = (!deviceManufacturer.contains("HTC")) ? false
							: true;
					isGalaxyTab2 = (!(deviceManufacturer.contains("samsung") && (deviceModel
							.contains("P3100") || deviceModel.contains("P3200")
							|| deviceModel.contains("P3110") || deviceModel
								.contains("P3210")))) ? false : true;

					// The Tab2 and SM-T flags are mutually exclusive; a Tab2 match skips the SM-T
					// check.
					if (isGalaxyTab2)
						isSamsungSmTab = false;
					else
						isSamsungSmTab = (!(deviceManufacturer.contains("samsung") && (deviceModel
								.contains("SM-T211") || deviceModel
								.contains("SM-T210") || deviceModel
								.contains("SM-T310") || deviceModel
								.contains("SM-T311")))) ? false : true;

					autoPrint = isLargeScreen(5.75);
					isLargeTablet = isLargeScreen(8.5);

					// These Samsung models force autoPrint on whatever the 5.75 screen-size test
					// returned.
					if (isGalaxyTab2 || isSamsungSmTab)
						autoPrint = true;

					if (DebugLog.isDebugEnabled()) {
						DebugLog.debug(TAG, "HTC="
								+ (isHtc ? "true" : "false") + " Tab2="
								+ (isGalaxyTab2 ? "true" : "false") + " tablet="
								+ (autoPrint ? 1 : 0));
						DebugLog.debug(TAG, "density="
								+ getScreenInfo(getAppContext()));
					}

					TelephonyManager tManager2 = (TelephonyManager) getApplicationContext()
							.getSystemService(TELEPHONY_SERVICE);

					operatorName = tManager2.getNetworkOperatorName();

					appInit();

					showPrinterMessage();
				}
			};

			// Startup work is delayed 2000 ms on the main looper so the splash layout is drawn
			// first. It still runs on the UI thread, so long steps inside it block the screen.
			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(myRunnable, 2000L); // Tiempo en milisegundos

			// This is set before the delayed runnable runs, so an activity re-created within those
			// 2 s takes the else branch and calls appInit2() without the device setup above.
			initialized = true;

		} else {

			closeImportesActivity();
			DebugLog.debug(TAG, "iniciado==true");
			appInit();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		menu.add(1, 0, 0, getString(R.string.config));
		menu.add(1, 0, 0, getString(R.string.bluetooth));
		menu.add(2, 0, 0, getString(R.string.GPS));
		menu.add(2, 0, 0, getString(R.string.userconfig));
		menu.add(2, 0, 0, getString(R.string.about));
		menu.add(1, 0, 0, getString(R.string.exit));
		updateMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		DebugLog.debug(TAG, "onDestroy");
		// All pending callbacks are dropped so none runs against the destroyed activity.
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		setForeground(false);
		XmppConnectionManager.getInstance(appContext).stop();
		releaseResources();
		optionsMenu = null;
		super.onDestroy();
		// The process is ended only after super.onDestroy() when exit was requested, so normal
		// lifecycle teardown finishes first.
		if (exitRequested) {
			DebugLog.debug(TAG, "exiting...");
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK while BravoService reports it locked, so the activity is
		// not closed.
		return keyCode == KeyEvent.KEYCODE_BACK && BravoService.setBackPressed() ? true
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item has id 0, so items are told apart by title only. The config, bluetooth, GPS,
		// userconfig, about and exit strings must stay distinct.
		String title = item.toString();
		if (getString(R.string.userconfig).equals(title)) {
			showUserConfig();
		} else if (getString(R.string.config).equals(title)) {
			// Config and exit are only reachable in state 1. Any other state shows the
			// strBluetoothConectado message instead.
			if (currentState != 1) {
				showToast4(getString(R.string.strBluetoothConectado));
			} else {
				openConfig();
			}
		} else if (getString(R.string.bluetooth).equals(title)) {
			if (!checkPrerequisites()) {
				openConfig();
			} else if (currentState != 1) {
				showToast4(getString(R.string.strBluetoothConectado));
			} else if (BravoService.isBluetoothConnected()) {
				showToast4(getString(R.string.strBluetoothConectado));
			} else {
				Intent intent = new Intent(this, TaximeterActivity.class);
				intent.putExtra("BTNAME", btName);
				intent.putExtra("BTMAC", btMac);
				intent.putExtra("GPS_EXTERNO", btGpsMode);
				startActivityForResult(intent, REQUEST_CODE_TAXIMETER);
			}
		} else if (getString(R.string.GPS).equals(title)) {
			showGpsInfo();
		} else if (getString(R.string.about).equals(title)) {
			showAbout();
		} else if (getString(R.string.exit).equals(title)) {
			if (currentState != 1) {
				showToast4(getString(R.string.strBluetoothConectado));
			} else {
				confirmExit();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		DebugLog.debug(TAG, "onPause");
		setForeground(false);
		super.onPause();
	}

	@Override
	public void onRestart() {
		DebugLog.debug(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		DebugLog.debug(TAG, "onResume");
		setForeground(true);
		super.onResume();
		refreshTexts();
		if (serviceBound) {
			reconnectService();
			refreshTexts();
		} else if (checkPrerequisites()) {
			DebugLog.debug(TAG, "onStart--->startBravoService");
			startBravoService2();
			refreshTexts();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void showMenuFromBottomBar(View v) {
		if (v != null) {
			int mId = v.getId();
			DebugLog.debug(TAG, "showMenuFromBottomBar=" + mId);
			if (mId == R.id.layoutBottom) {
				if (checkPrerequisites())
					openOptionsMenu();
			}
		}
	}

	// Opens the menu a second time while reporting a large screen layout,
	// so that it can be shown on screens bigger than that
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
		Configuration config = getResources().getConfiguration();
		// Screen layouts above large report the size as large for a second call. config is the
		// live Resources configuration, so the original value is restored right after to keep it
		// from leaking into the rest of the activity.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	// Sets the layout and keeps the screen on according to the configured mode
	void showLayout(int layoutId) {
		setContentView(layoutId);
		// Mode 0 always keeps the screen on, 2 never does, and 1 keeps it on except on the main
		// layout. Any other value leaves the window flag as it was.
		if (getPendingCount() == 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (getPendingCount() == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (getPendingCount() == 1) {
			if (layoutId == R.layout.main) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		currentLayoutId = layoutId;
	}

	@Override
	public void onStart() {
		stopped = false;
		DebugLog.debug(TAG, "onStart");
		super.onStart();
		setHqFlag(false);
		// A cancelled java.util.Timer cannot be scheduled again. onStop nulls it so each start
		// creates a fresh one.
		if (pollTimer == null) {
			pollTimer = new Timer();
			pollCount = 0;
		}
		if (pollHandler == null) {
			pollHandler = new Handler();
		}
		// The timer thread cannot touch views. Every 500 ms, after a 500 ms delay, it posts to the
		// UI-thread handler, which runs uiUpdater on the UI thread.
		pollTask = new TimerTask() {
			@Override
			public void run() {
				// onStop nulls pollHandler. A tick that fires after that does nothing.
				if (pollHandler != null) {
					try {
						pollHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									TDActivity.this.runOnUiThread(uiUpdater);
								} catch (Exception bp) {
									DebugLog
											.error(
													TAG,
													"Crash NullPointerException in runOnUiThread ");
									bp.printStackTrace();
								}
							}
						});
					} catch (NullPointerException p) {
						DebugLog.error(TAG,
								"Crash NullPointerException myHandler is null");
						p.printStackTrace();
					}
				}
			}
		};

		if (pollTimer != null && pollTask != null) {
			pollTimer.schedule(pollTask, 500L, 500L);
		}

	}

	@Override
	public void onStop() {
		stopped = true;
		DebugLog.debug(TAG, "onStop");
		// The timer is stopped before pending handler messages are removed, so no new post can
		// arrive after the queue is cleared.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			try {
				pollTask.cancel();
				pollTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pollHandler != null) {
			try {
				pollHandler.removeCallbacksAndMessages(null);
				pollHandler = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setForeground(false);
		super.onStop();
	}

    // ---- Requests to BravoService: each is one function of its setParameters2 switch ----

    private void transitionState(int function, int parameter, String text, int parameter2) {
        sendToBravoService(function, parameter, text, parameter2);
    }

    private void openLayout(int function, int parameter, String text, int parameter2) {
        sendToBravoService(function, parameter, text, parameter2);
    }

    private void sendRequest(int function, int parameter, String text, int parameter2) {
        sendToBravoService(function, parameter, text, parameter2);
    }

    private void sendServiceRequest(int function, int parameter, String text, int parameter2) {
        sendToBravoService(function, parameter, text, parameter2);
    }

    /**
     * Keeps the pin pad operation and amount, and asks for the merchant user and password first
     * (PinpadConfigActivity, whose result logs in); message 38 resumes the operation once the data is in.
     */
    private void startPinpadSale(int operation, int amount) {
        pinpadOperation = operation;
        pinpadAmount = amount;
        openPinpadConfig(operation, amount);
    }

    private void handlePendingAction() {
        if (pinpadOperation > 0) {
            sendToBravoService(pinpadOperation, 1, "", pinpadAmount);
        }
    }

    /** Message 41: a card sale approved with neither signature nor receipt ends the service. */
    private void handlePinpadResult() {
        showToast4("VENTA AUTORIZADA");
        endService2("TARJETA");
    }

    private void disableService() {
        BravoService.setActivated(false);
    }

    private void reconnectService() {
        startImportesIfNeeded();
        startDispatchIfNeeded();
    }

    private void speak(String text) {
        BravoService.setTtsRequest(true, text);
    }

    // ---- Button styles (AppUtils.getButtonDrawable codes) ----

    private StateListDrawable buttonIcon(int style) {
        return getIconDrawable(style);
    }

    private StateListDrawable createButtonDrawable(int style) {
        return getIconDrawable(style);
    }

    private StateListDrawable createButtonSelector(int style) {
        return getIconDrawable(style);
    }

    private StateListDrawable getStateDrawable(int style) {
        return getIconDrawable(style);
    }

    /** Red while a call is active, blue otherwise. */
    private int getCallButtonStyle() {
        return BravoService.getCallState() > 0 ? 1 : 2;
    }

    // ---- Screens ----

    private void clearDisplayText() {
        displayText = "";
    }

    private void showPendingText(String text) {
        showNeutralDialog(text, getString(R.string.strLlamadaCliente), false);
    }

    /** Shows statusText on screen 7 at once, as the timer tick does for a pending one. */
    private void showStatusScreen() {
        cancelMessage = "";
        dialogExtraCo = "";
        detailMessage = statusText;
        screenState = 7;
        loadLayoutOkCancel2(false, true);
        statusText = "";
    }

    private void openBtSettings() {
        Intent intent = new Intent(this, TaximeterActivity.class);
        intent.putExtra("BTNAME", btName);
        intent.putExtra("BTMAC", btMac);
        intent.putExtra("GPS_EXTERNO", btGpsMode);
        startActivityForResult(intent, REQUEST_CODE_TAXIMETER);
    }

    private boolean isLocationShown() {
        return !isLocationDisabled();
    }

    // ---- Settings over the static state ----

    private static boolean externalGps = false;
    private static String lptStatus = "";
    private static boolean pickupPending = false;
    private static boolean dropoffPending = false;
    private static String pendingAddress = "";
    private static boolean labelFourShown = false;
    private static boolean dccDeclined = false;
    private static boolean dccAnswered = false;

    private static boolean allowsTips() {
        return permitePropinas;
    }

    private static boolean allowsTolls() {
        return permitePeajes;
    }

    private static int getMaxTips() {
        return importeMaximoPropinas;
    }

    private static int getMaxTolls() {
        return importeMaximoPeajes;
    }

    private static int getMaxTrip() {
        return importeMaximoManual;
    }

    public static boolean isAbonadoFechaActive() {
        return abonadoFechaActive;
    }

    public static boolean isAbonadoNumberActive() {
        return abonadoNumberActive;
    }

    public static boolean isCode51Active() {
        return code51Active;
    }

    private static boolean hasAbonadoSession() {
        return abonadoFechaActive || abonadoNumberActive || code51Active;
    }

    public static boolean isShowNavigator() {
        return ticketPending;
    }

    private static boolean isNavFlag() {
        return navFlag;
    }

    private static int getInstalledVersionCode() {
        return returnCode;
    }

    private static String getServiceMode() {
        return serviceCode;
    }

    public static boolean isDuplicateDialogShown() {
        return hqFlag;
    }

    public static boolean isExternalGps() {
        return externalGps;
    }

    public static void setExternalGps(boolean value) {
        externalGps = value;
    }

    private static String getLptStatus() {
        return lptStatus;
    }

    private static void setLptStatus(String status) {
        lptStatus = status;
    }

    private static boolean isPickupPending() {
        return pickupPending;
    }

    private static void setPickupPending(boolean value) {
        pickupPending = value;
    }

    private static boolean isDropoffPending() {
        return dropoffPending;
    }

    private static void setDropoffPending(boolean value) {
        dropoffPending = value;
    }

    private static String getPendingAddress() {
        return pendingAddress;
    }

    private static void setPendingAddress(String address) {
        pendingAddress = address;
    }

    private static void setLabelFourShown(boolean value) {
        labelFourShown = value;
    }

    private static void setModeCode(String code) {
        modeLetter = code;
    }

    private static void setConversionAvailable(boolean value) {
        dccOffered = value;
    }

    private static void setConversionAccepted(boolean value) {
        dccAccepted = value;
    }

    private static void setConversionDeclined(boolean value) {
        dccDeclined = value;
    }

    private static void setOptionAnswered(boolean value) {
        dccAnswered = value;
    }

    public static void setLocationEnabled(boolean value) {
        logAllowed = value;
    }

    public static void setTtsEnabled(boolean value) {
        ttsEnabled = value;
    }

    public static void setTtsMessagesEnabled(boolean value) {
        ttsMsgEnabled = value;
    }

    public static void setTtsDispatchEnabled(boolean value) {
        ttsDispatchEnabled = value;
    }

    public static void setNavigatorType(int value) {
        navigatorType = value;
    }

    public static void setShuttleMode(int value) {
        shuttleMode = value;
    }

    public static void setPinpadType(int value) {
        pinpadType = value;
    }

    public static void setBlindLocution(int value) {
        blindLocution = value;
    }

    public static void setBeepNoBt(boolean value) {
        courtesyOn = value;
    }

    public static void setFlagD(boolean value) {
        flagD = value;
    }

    public static void setVolverEnabled(boolean value) {
        flagE = value;
    }

    public static void setIngenicoPrinter(boolean value) {
        paymentEnabled = value;
    }

    public static void setTurnOffScreen(int value) {
        pendingCount = value;
    }

    public static void setVictoryUrl(int value) {
        shiftMode = value;
    }

    // ---- Read by other classes ----

    public static String DEFAULT_SEQUENCE = "000";
    public static String pendingDetail = "";
    public static boolean closeRequested = false;
    public static int openDialogCount = 0;
    public static int trackingLockCount = 0;
    private static boolean multiSlave = false;

    /** The chart and table suffix of an amount: the currency symbol. */
    public static String addFlag() {
        return getCurrencySymbol();
    }

    public static String getAmountLabel() {
        return getCurrencySymbol();
    }

    public static String getAmountSuffix() {
        return getCurrencySymbol();
    }

    public static String getCurrencyLabel() {
        return getCurrencySymbol();
    }

    public static int getCodeContadoFecha() {
        return pinpadType;
    }

    public static int getKeepScreenOnMode() {
        return pendingCount;
    }

    public static int getMaxHdop() {
        return hdopMaximo;
    }

    public static int getMinSatellites() {
        return numSatelitesMinimo;
    }

    public static int getAirportMinimumAmount() {
        return importeMinimoAeropuerto;
    }

    public static boolean isMultiSlave() {
        return multiSlave;
    }

    public static boolean isGpsFromBluetooth() {
        return externalGps;
    }

    public static boolean hasLightControl() {
        return isStateLight();
    }

    public static boolean hasPanicButton() {
        return tipoAlarmas != 0;
    }

    public static boolean checkTxTimeout() {
        return taximetroOffDesubica;
    }

    public static boolean acceptsAutoPayment() {
        return cardReaderDevice != null && cardReaderDevice.getOfflineAllowed();
    }

    public static boolean useSensorsForIgnition() {
        return printer.getContactKeyMode() == 2;
    }

    /** The configuration download has ended: the download warning no longer applies. */
    public static void onConfigDownloaded() {
        setPendingWarningDownloadCfg(false);
    }

    public static int getSecondsToNextAuction() {
        return amount;
    }

    public static int getAirportMinFare() {
        return importeMinimoAeropuerto;
    }

    public static boolean isAirportMinWithExtras() {
        return importeMinimoAeroSupl;
    }

    public static String getDriverCode() {
        return driverCode;
    }

    public static int getBuildNumber() {
        return returnCode;
    }

    public static int getLoginMode() {
        return modoInicioTurno;
    }

    public static boolean isBluetoothCheckEnabled() {
        return taximetroOffDesubica;
    }

    /** A meter is needed unless the service runs without one ("ServicioSinTaximetro"). */
    public static boolean isBluetoothRequired() {
        return !firstRun;
    }

    public static boolean isReturnDispatchDisabled() {
        return !devolverDespacho;
    }

    public static boolean isReadingDispatch() {
        return ttsDispatchEnabled;
    }

    public static boolean isReadingMessage() {
        return ttsMsgEnabled;
    }

    public static boolean isVibrationEnabled() {
        return flagD;
    }

    public static boolean isWarningEnabled() {
        return courtesyOn;
    }

    public static boolean isFareScreen() {
        return importesOpen;
    }

    public static boolean isAbonadoScreen() {
        return screenState == LAYOUT_ABONADO_CALLE || screenState == LAYOUT_ABONADO_TARJETA;
    }

    public static boolean isTariffScreen() {
        return screenState == CODE_SHOW_TARIFF;
    }

    // Read by BravoService.
    public static String returnDispatchCode = "";
    public static String dispatchData = "";
    public static int extrasMode = 0;
    public static boolean refreshPending = false;
    public static int refreshCount = 0;
    private static String fiscalIssuer = "";
    private static String fiscalCertificate = "";
    private static int infoLevel = 0;
    private static int loginState = 0;
    private static boolean extrasEnabled = false;
    private static boolean warningForced = false;
    private static int configDigit = 0;
    private static int screenType = 0;

    public static String getFiscalIssuer() {
        return fiscalIssuer;
    }

    public static String getFiscalCertificate() {
        return fiscalCertificate;
    }

    public static int getInfoLevel() {
        return infoLevel;
    }

    public static int getLoginState() {
        return loginState;
    }

    public static boolean isExtrasEnabled() {
        return extrasEnabled;
    }

    public static boolean isWarningForced() {
        return warningForced;
    }

    public static int getConfigDigit() {
        return configDigit;
    }

    public static int getScreenType() {
        return screenType;
    }

	/**
	 * Writes a text crash report to Downloads, then hands the exception to the handler that was
	 * installed before this one.
	 */
	public class CrashHandler implements Thread.UncaughtExceptionHandler {

		private Activity activity = null;

		// the UncaughtException handler
		private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		public CrashHandler(Activity app) {
			this.activity = app;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		public String getCrashLogPath() {
			final String downloadPath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

			return downloadPath + "/SmartTD_crashLog.txt";
		}

		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			// If the package lookup fails, the report shows "null" as the version.
			String appVersion = null;
			try {
				appVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			String result = "--------- SmartTD CRASH ---------\n" + "\n";
			result += "Crash time: " + BravoService.formatDateTime() + "\n";
			result += "AppVersion: " + appVersion + "\n";

			StackTraceElement[] elements = exception.getStackTrace();
			String threadInfo = thread.toString();

			result += exception.toString() + "\n\n";

			result += "--------- Stack trace ---------\n\n";
			result += threadInfo;
			for (StackTraceElement s : elements) {
				result += "    " + s.toString() + "\n";
			}

			result += "-------------------------------\n\n";

			// Append the cause, if any
			result += "--------- Cause ---------\n\n";
			// Only the first level of cause is written; deeper causes are left out.
			Throwable cause = exception.getCause();
			if (cause != null) {
				result += cause.toString() + "\n\n";
				elements = cause.getStackTrace();
				for (StackTraceElement s : elements) {
					result += "    " + s.toString() + "\n";
				}
			}
			result += "-------------------------------\n\n";

			DebugLog.error(TAG, result);

			final String downloadPath = getCrashLogPath();

			try {
				// The stream is opened without append, so each crash overwrites the previous
				// report. Write failures are only printed and do not stop the chaining below.
				FileOutputStream trace = new FileOutputStream(downloadPath);
				// getBytes() uses the platform default charset.
				byte[] data = result.getBytes();
				trace.write(data, 0, data.length);
				trace.flush();
				trace.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Chaining keeps the platform's normal crash handling, so the process still terminates
			// as usual.
			defaultHandler.uncaughtException(thread, exception);

		}

	}
}
