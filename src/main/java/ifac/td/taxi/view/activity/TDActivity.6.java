package ifac.td.taxi.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.config.ConfigData;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import com.td.taxi.GeocoderState;
import com.td.taxi.Coordinates;
import com.td.taxi.IfacAddress;
import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.data.shifts.ShiftsPasswordStore;
import ifac.td.taxi.billing.model.view.TokenView;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.view.adapter.ButtonGridAdapter;
import ifac.td.taxi.view.map.MapController;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.service.BravoService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TDActivity extends Activity implements View.OnClickListener {

    /**
     * Several codes share a value (2, 6, 8, 16, 17 and 50 each appear twice, and 1 is both
     * CODE_VOLVER and CODE_CONDUCTOR_LOGIN), so a switch on these values cannot tell the paired
     * names apart.
     */
    public static final int CODE_VOLVER = 1;
    public static final int CODE_TTS_DISPATCH = 2;
    public static final int CODE_SECOND_STEP = 2;
    public static final int CODE_IMPRESORA_INGENICO = 4;
    public static final int stateFive = 5;
    public static final int stateSix = 6;
    public static final int stateSeven = 7;
    public static final int MAX_SCREEN_COUNT = 8;
    public static final int CODE_SHUTTLE_MODE = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_RECIBO = 11;
    public static final int CODE_RESUMEN = 12;
    public static final int CODE_CIERRE = 13;
    public static final int CODE_PARCIALES = 14;
    public static final int CODE_PRINT_TICKET = 15;
    public static final int CODE_CANCEL_TRIP = 16;
    public static final int MSG_STOP_DETECTED = 16;
    public static final int SETTINGS_REQUEST_CODE = 17;
    public static final int REQUEST_CODE_17 = 17;
    public static final int MENU_ID_CONFIG = 18;
    public static final int CODE_19 = 19;
    public static final int MENU_ID_BLUETOOTH = 20;
    public static final int REQUEST_ACTIVITY_RESULT = 1001;
    public static final int CODE_22B = 22;
    public static final int CODE_23B = 23;
    public static final int CODE_SHOW_TARIFF = 24;
    public static final int REQUEST_LORLAVAN_DCC = 25;
    public static final int MENU_ID_GPS = 26;
    public static final int CODE_CONDUCTOR_LOGIN = 1;
    public static final int CODE_6 = 6;
    public static final int CODE_8 = 8;
    public static final int CODE_LOAD_ABONADO = 32;
    public static final int CODE_38 = 38;
    public static final int CODE_39 = 39;
    public static final int CODE_VICTORY_URL = 40;
    public static final int REQUEST_CODE_SETTINGS = 41;
    public static final int CODE_TURN_OFF_SCREEN = 42;
    public static final int CODE_LOGIN_EFLEET = 43;
    public static final int CODE_44 = 44;
    public static final int CODE_CONTADO_NUMBER = 46;
    public static final int CODE_TIMEOUT_LONG = 50;
    public static final int CODE_MESSAGE_COUNT = 50;
    public static final String MESSAGE_PREFIX = "MESSAGE_";
    public static final String TXS_KEY_PREFIX = "TXS_";
    public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
    public static final String LIGHT_ON_KEY = "LIGHT_ON";
    public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
    public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
    public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    /**
     * These statics are shared by every instance of the activity and outlive any single one.
     */
    private static Timer statusTimer;
    private static int elapsedMinutes = 0;
    private static SharedPreferences prefs = null;
    private static boolean hqFlag = false;

    public static int getWaitLimit() {
        return segsDevuelveDesp;
    }

    public static int getShiftMode() {
        return shiftMode;
    }

    public static boolean isConnected() {
        return DebugLog.isDebugEnabled();
    }

    public static void deleteCrashLog() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file1 = new File(file, "SmartTD_crashLog.txt");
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

    public static boolean isSyncPending() {
        return syncPending;
    }

    public static boolean isSkyglassAllowed() {
        // Both autoPrint and flagE must be set.
        return autoPrint && flagE;
    }

    public static boolean isPrintingEnabled() {
        // Needs ticket mode on and payment enabled together.
        return isTicketModeOn() && paymentEnabled;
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
        return (getSoundMode() == 1) &&
                ((currentState != 1) || (screenState != 11));
    }

    public static boolean isLocationEnabled() {
        return connected;
    }

    public static String getPickupAddress() {
        // A null or empty stored address falls back to the pickup of the map controller's current
        // route.
        if (pickupAddress == null || pickupAddress.length() == 0) {
            return new MapController().getCurrent().getPickup().getFullAddress();
        } else {
            return pickupAddress;
        }
    }

    public static String getDropAddress() {
        // A null or empty stored address falls back to the destination of the map controller's
        // current route.
        if (dropAddress == null || dropAddress.length() == 0) {
            return new MapController().getCurrent().getDestination().getFullAddress();
        } else {
            return dropAddress;
        }
    }

    public static boolean isTicketRequired() {
        // With a smart printer a ticket is required, except when the meter is not connected and
        // the tracker marks the ticket optional.
        if (isSmartPrinter()) {
            if (!BravoService.isMeterConnected()) {
                if (LocationTracker.isTicketOptional()) {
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

    private Handler handler = null;

    private Timer refreshTimer;
    private GridView gridView = null;
    private ButtonGridAdapter gridAdapter = null;
    private int selectedTicketIndex = -1;
    private int currentPage = 0;
    private ShiftsPasswordRouter passwordDialog;

    private boolean enteredFromSkyglass;

    private void loadTicketFromService(boolean manage) {
        int n = 0;
        // The selection is cleared even when no ticket is shown.
        selectedTicketIndex = -1;

        // Nothing is shown unless the printer settings exist and the service holds a non-empty
        // last ticket.
        if (printer != null) {
            if (BravoService.mBufLastTicketServ != null) {
                if (BravoService.mBufLastTicketServ.length() > 0) {
                    if (printer.isFiscalEnabled()) {
                        sendRequest(TDActivity.CODE_44, n, "", n);
                    }

                    if (manage) {
                        printReceipt(true);
                    }

                    dialogTextCm = "";
                    dialogExtraCo = "";
                    // The ticket buffer separates lines with carriage returns; they become
                    // newlines for the on-screen receipt before padding.
                    detailMessage = padToLineWidth(BravoService.mBufLastTicketServ.replaceAll("\r", "\n"));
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
            if (BravoService.mBufLastTicketServ.length() > 0) {
                if (isPrintingEnabled()) {
                    printTicket(BravoService.mBufLastTicketServ, true);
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
                String rawtext1 = trip.getFirst();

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

        if (BravoService.mBufLastTicketServ == null) {
            DebugLog.error(TAG, "ERROR: BravoService.mBufLastTicketServ == null");
            // A null buffer gets one attempt at reloading from preferences before the length
            // check.
            restorePreferences(prefs);

            if (BravoService.mBufLastTicketServ != null) {
                DebugLog.error(TAG, "RESTORED: BravoService.mBufLastTicketServ length=" + BravoService.mBufLastTicketServ.length());
            }
        }

        if ((BravoService.mBufLastTicketServ != null) && (BravoService.mBufLastTicketServ.length() >= 1)) {
            if (printer.isFiscalEnabled()) {
                if (printer.getFiscalMode() == 2) {

                    if ((FiscalState.getTicketInProgress().length() == 0) && (FiscalState.isSending() == false)) {
                        if (FiscalState.hasPendingTickets()) {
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
    private void startActivityImportes(int fare, int extras, int subscriberAmount, int cashAmount, int modify) {
        DebugLog.debug(TAG, "startActivityImportes()");
        if (BluetoothLink.isKnownDevice(btName)) {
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

        // A return is flagged only when return dispatch is enabled, maxValue is positive and the
        // current dispatch has at least one return.
        if (BravoService.returnDispatchEnabled && maxValue > 0 && BravoService.currentDispatch.getReturnCount() > 0) {
            intent.putExtra("RETORNO_DESPACHADO", 1);
        } else {
            intent.putExtra("RETORNO_DESPACHADO", 0);
        }

        // card payment only offered in ticket mode or fare mode 1
        if (!isTicketModeOn() && fareMode != 1) {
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
        ads.setCountry(GeocoderState.getCountry());
        ads.setMunicipality(GeocoderState.getMunicipality());
        ads.setCity(GeocoderState.getCity());
        ads.setStreetName(GeocoderState.getStreetName());
        ads.setStreetNumber(GeocoderState.getStreetNumber());
        ads.setProvince(GeocoderState.getProvince());
        ads.setNmeaCoordinates(coordinates);
        new MapController().pushRoute(ads);
    }

    private void sendTicketText(String ticket, boolean mustPrintMore) {
        // Same flow as loading the service ticket, but for the given text; the text must be
        // non-null.
        if (ticket.length() > 0) {
            if (printer.isFiscalEnabled()) {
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
                BluetoothLink.postResetEvent();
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
        if (BravoService.fareAmount != 0) {
            statusText = statusText +
                    getString(R.string.csv_importe).toLowerCase() + ": " +
                    formatCents(BravoService.fareAmount);
        }

        if (BravoService.supplementsAmount != 0) {
            statusText = statusText +
                    getString(R.string.csv_suplementos).toLowerCase() + ": " +
                    formatCents(BravoService.supplementsAmount);
        }

        if ((BravoService.fareAmount != 0) && (BravoService.supplementsAmount != 0)) {
            statusText = statusText +
                    getString(R.string.csv_importe_total).toLowerCase() + ": " +
                    formatCents(BravoService.fareAmount + BravoService.supplementsAmount);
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
        refreshLayoutState();

        // The service starts only when the prerequisite check passes.
        if (checkPrerequisites()) {
            startBravoService2();
        }
    }

    private void playSplashAnimation() {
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

    public static final int modeOff = 0;
    private static String TAG = "TDActivity";
    public static String BUILD_DATE = "2017-09-12";
    private static boolean testMode = false;
    private static boolean printerReady = false;
    private static int currentMode = 0;
    private static int shiftMode = 2;
    public static int counterS = 0;
    public static int maxValue = 99;
    private static int segsDevuelveDesp = 600;
    private static boolean alertActive = false;
    private static boolean invoiceEnabled = false;

    public static TaxiSettings printer = new TaxiSettings();
    public static boolean courtesyOn = false;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static String lastMessage = "";
    public static String lastVersionCode = "000";
    public static boolean flagL = false;
    public static boolean flagN = false;
    public static boolean autoPrint = true;
    public static boolean flagP = true;
    public static int pauseLimit = 480;
    public static int pauseLimitMax = 800;
    public static String deviceManufacturer = "";
    public static ConfigData acreditacio = null;
    public static TaxiSettings savedSettings = null;
    public static int lastStatus = 0;
    public static int pendingReceiptCount = 0;
    public static ArrayList<String> messageList = null;
    public static int numStoredTxs = 0;
    public static String btName = "";
    private static boolean bravoEnabled = true;
    private static String xmppHost = "xmpp.dispatch.example";
    private static boolean predispatchActive = false;
    public static int currentState = 1;
    public static String dialogTextCm = "";
    public static String cancelMessage = "";
    public static String dialogExtraCo = "";
    public static String detailMessage = "";
    private static boolean importesOpen = false;
    public static int screenState = 0;
    private static boolean syncPending = false;
    public static int countA = 4;
    public static int buttonCount = 4;
    public static boolean connected = true;
    private static boolean working = false;
    public static int fareMode = 1;

    private static boolean dispatchReceived = false;
    private static boolean paymentEnabled = false;
    private static String pickupAddress = "";
    private static String dropAddress = "";
    private static boolean dispatchCancelled = false;
    private static boolean screenReady = true;

    private static Uri logUri = null; //mNotificationUri
    private static String currencyCode2 = "978";
    private static String exchangeRate = "12.74";
    private static String currencyCodeAlt = "840";
    private static String currencyCode3 = "USD";
    private static boolean showCurrencyChoice = false;
    private static boolean cardPaymentOn = false;
    private static boolean receiptPending = false;
    private static int pendingCount = 0;

}
