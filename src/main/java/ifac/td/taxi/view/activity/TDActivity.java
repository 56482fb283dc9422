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
import ifac.td.taxi.subasta.SubastaConfigReader;
import ifac.td.taxi.view.adapter.ButtonGridAdapter;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.shifts_password.adapter.ShiftsPagerAdapter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main screen. Most of its state is static and shared by every instance and by code elsewhere that
 * reads or sets it directly.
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
    private static boolean soundEnabled = true;
    public static int timeoutSeconds = 60;
    public static int secondsCounter = 0;
    public static int limitSeconds = 60;
    public static int timeSeconds = 900;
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
    private static boolean parkingKeyFilter = true;
    private static boolean filterKeyForDistance = true;
    private static boolean filterKeyZone = false;
    private static boolean filterKeyZoneDist = false;
    private static int pauseSeconds = 15;
    private static int shortPauseSeconds = 5;
    private static boolean alertFlag = false;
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
    private static String textV = null;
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
    public static int messageCount = 0;
    public static int countAg = 0;
    /**
     * This stays null until loaded. addMessage and removeMessage need it set, and messageCount is
     * kept equal to its size.
     */
    public static ArrayList<String> messages = null;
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
    private static String txsImportAb = " ";
    private static String txsImportServei = " ";
    private static String labelFour = " ";
    private static int counterZ = 0;
    private static int counterA = 0;
    private static int counterB = 0;
    private static int counterC = 0;
    private static int counterD = 0;
    private static BravoService bravoService = null;
    private static boolean serviceBound = false;
    public static int gpsMode = 0;
    private static boolean serviceStarted = false;
    /**
     * The state starts at 1. endService acts only on states 5, 8 and 10.
     */
    public static int currentState = 1;
    public static String serviceCode = "";
    public static String mLastRequest = "";
    public static String serviceText = "";
    public static String clientAddress = "";
    public static String serviceNote = "";
    public static int pendingRequests = 0;
    public static boolean requestActive = false;
    private static boolean dispatchStarted = false;
    private static boolean autoMode = false;
    private static int activeRequestCode = 0;
    public static boolean isDispatchShown = false;
    public static boolean dispatchHandled = false;
    private static boolean suspended = false;
    public static boolean firmaShown = false;
    private static String pendingText = "";
    private static boolean pendingShown = false;
    public static boolean allowBack = true;
    public static boolean allowCancel = true;
    public static int screenState = 0;
    private static int pinCode = 0;
    private static int pinOperation = 0;
    public static boolean busy = false;
    private static boolean exitRequested = false;
    private static boolean stopped = true;
    private static boolean restarting = false;
    private static boolean dispatchBlocked = false;
    private static String currentStop = "";
    private static String lastStop = "";
    private static boolean logAllowed = true;
    private static boolean syncPending = false;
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
    private static int indexOk = -1;
    private static int indexPrint = -1;
    private static int indexCancel = -1;
    private static int slotPrint = -1;
    private static int slotNavigation = -1;
    private static int slotCall = -1;
    private static int slotDoor = -1;
    private static int slotClientInTaxi = -1;
    private static int slotBack = -1;
    public static int countA = 4;
    private static int defaultPage = 4;
    public static int buttonCount = 4;
    public static boolean autoSaveEnabled = true;
    public static boolean connected = true;
    public static int pendingResultCode = -1;
    private static String ingenicoTicket = "";
    private static int importeMode = 1;
    private static int printAmount = 0;
    private static boolean working = false;
    private static boolean warnedDownloadCfg = false;
    private static boolean ingenicoPresent = false;
    public static SubastaConfigReader subastaHelper = null;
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
    private static boolean demoMode = false;
    private static boolean screenReady = true;
    private static Uri photoUri = null;
    private static String photoPath = "";
    private static Uri logUri = null;
    private static String ticketNote = "";
    private static boolean optionsShown = false;
    private static boolean optionsChanged = false;
    private static boolean optionsLocked = false;
    private static Menu optionsMenu = null;
    public static int tripType = 0;
    public static int currentStep = 0;
    private static boolean overlayShown = false;
    private static int savedPosition = 0;
    private static int savedOffset = 0;
    private static String infoText = "";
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
    private static String exchangeRate = "0.784966";
    private static String paymentProvider = "Comercia Global Payments";
    private static boolean showCurrencyChoice = false;
    private static String receiptBody = "";
    private static boolean dccOffered = false;
    private static boolean dccAccepted = false;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * it throws if that thread has no looper.
     */
    private static Handler uiHandler = new Handler();
    private static Geocoder geocoder = null;
    private static int retryCount = 0;
    private static int lastIndex = -1;
    private static int selectedIndex = 0;
    private static boolean notificationShown = false;
    private Timer refreshTimer;
    private ViewPager pager;
    private ShiftsPagerAdapter shiftsAdapter;
    private boolean pagerReady;
    private boolean initialized;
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
    private GridView gridViewAskNif = null;
    private SwitchableButtonAdapter adapterAskNif = null;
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
     */
    ExecutorService executor = Executors.newFixedThreadPool(4);
    private final CrashHandler crashHandler = new CrashHandler(this);

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * messages must already be set, since it starts as null. messageCount is raised with each add
     * so it tracks the list size, and the list is saved after every change.
     */
    private void addMessage(String message) {
        messageCount++;
        messages.add(message);
        saveMessages();
    }

    public static void setConnectedFlag(boolean b) {
        connectedFlag = b;
    }

    public static boolean isFilterKeyForDistance() {
        return filterKeyForDistance;
    }

    public static void setWidthValue(int tmp) {
        widthValue = tmp;
    }

    private void endService(String serviceId) {
        DebugLog.debug(TAG, "endService() " + serviceId);
        // Only states 5, 8 and 10 send anything. States 5 and 10 send (1, 2) and state 8 sends (1,
        // 6). Any other state ignores the call.
        switch (currentState) {
            case 5:
                sendServiceMessage(1, 2, serviceId, 0);
                break;
            case 8:
                sendServiceMessage(1, 6, serviceId, 0);
                break;
            case 10:
                sendServiceMessage(1, 2, serviceId, 0);
                break;
        }
    }

    public static void setTrackingEnabled(boolean value) {
        trackingEnabled = value;
    }

    public static boolean isFilterKeyZone() {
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
        setDispatchPending(getFareType());
        closeLayout();
        finishInfoZonasActivity();
        dispatchHandled = false;
        setAutoMode(true);
        setDispatchStarted(true);
        // This is stored before the branch, so the request id is set whichever path is taken
        // below.
        TDActivity.mLastRequest = str;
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
            } else if (!isInForeground()) {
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

    public static boolean isFilterKeyZoneDist() {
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
        setDispatchPending(getFareType());
        closeLayout();
        dispatchHandled = false;
        isDispatchShown = true;
        setDispatchStarted(true);
        TDActivity.mLastRequest = str;
        if (!serviceBound) {
            DebugLog.debug(TAG, "showTienePredespacho() !mBound ");
            showDispatchNotification(str);
            restoreMainScreen();
        } else {
            if (stopped) {
                DebugLog.debug(TAG, "showTienePredespacho() mStopped ");
                showDispatchNotification(str);
                restoreMainScreen();
            } else if (!isInForeground()) {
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
     * An out-of-range id is only logged, and both the list and messageCount stay unchanged.
     */
    private void removeMessage(int id) {
        if ((id >= 0) && (id < messages.size())) {
            // Because id is an int, List.remove(int) removes by position, not by value.
            messages.remove(id);
            messageCount--;
            saveMessages();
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
            String addrStr2 = BravoService.currentDispatch.getStreet() + " " + BravoService.currentDispatch.getStreetNumber();
            actIn.putExtra("TEXT2", addrStr2);
            String pickup = EMPTY_VALUE;
            // With addFlag off, TEXT3 is sent as an empty string.
            if (addFlag) {
                String despType = BravoService.currentDispatch.getDispatchType();
                // With addFlag on, getDispatchType() must not return null, since equals is called
                // on it. Type "1" shows the stop name. Any other type shows zone code and zone
                // name, e.g. "12 Centre".
                if (despType.equals("1")) {
                    pickup = pickup + BravoService.currentDispatch.getStopName();
                } else {
                    pickup = pickup + BravoService.currentDispatch.getZoneCode();
                    pickup = pickup + " " + BravoService.currentDispatch.getZoneName();
                }
            }
            actIn.putExtra("TEXT3", pickup);
            actIn.putExtra("TEXT4", BravoService.currentDispatch.getRemarks());
            actIn.putExtra("DISP_NUMBER", BravoService.currentDispatch.getDispatchNumber());
            int value3 = 0;
            // PREDISPATCH is sent as an int, so the receiver must read it with getIntExtra.
            // getStringExtra would return null.
            actIn.putExtra("PREDISPATCH", value3);
            String autoaccept = BravoService.currentDispatch.getAutoAccept();
            // A missing value defaults to "0", so AUTOACCEPT and CAN_REJECT always carry a
            // non-null string.
            if (autoaccept == null) autoaccept = "0";
            actIn.putExtra("AUTOACCEPT", autoaccept);
            String canReject = BravoService.currentDispatch.getCanReject();
            if (canReject == null) canReject = "0";
            actIn.putExtra("CAN_REJECT", canReject);
            int value4 = 2;
            // Auto mode is cleared before the screen starts, so nothing keeps treating this
            // dispatch as pending automatic handling once it is shown.
            setAutoMode(false);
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
    private StateListDrawable loadButtonDrawable(int resId) {
        return ifac.td.taxi.helper.AppUtils.getButtonDrawable(resId, getAppContext());
    }
}
