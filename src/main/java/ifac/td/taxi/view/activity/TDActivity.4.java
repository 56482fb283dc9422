package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import com.cybevel.config.TaxiSettings;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.R;
import ifac.td.taxi.alerts.TimeLimitAlert;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.prefs.PrefsHelper;
import ifac.td.taxi.service.BravoService;
import java.util.ArrayList;
import java.util.Timer;

public class TDActivity extends Activity implements View.OnClickListener {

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
    public static final String MESSAGE_PREFIX = "MESSAGE_";
    public static final int MSG_BRAVO_CONFIG = 49;
    public static final int MSG_NO_INTERNET = 50;
    public static final int MSG_PENDING_AMOUNT = 51;
    public static final int MSG_PENDING_TEXT = 53;
    public static final String KEY_CONFIG_COURTESY = "CONFIG_COURTESY";
    public static final int MSG_EHAIL_AMOUNT = 10;
    public static final int MSG_TITLE = 12;
    public static final int MSG_PARADA = 16;
    public static final String DEFAULT_CODE = "00";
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

    private static String TAG = "TDActivity";

    public static final int REQUEST_ACTIVITY_RESULT = 1001;

    public static String BUILD_DATE="2017-09-12";

    private static int currentMode = 0;
    public static boolean extendedMode = false;

    public static int stateCounter = 0;
    public static int amount = 0;
    
    private boolean enteredFromSkyglass;

    public static String libreSuffix = "";

    public static CharSequence displayText = "";

    public static final int MSG_STOP_DETECTED = 16;
    public static final int MSG_DIRECTIVE = 41;
    public static final int MSG_SCREEN_MESSAGE = 24;
    public static final int MSG_SCREEN_RING = 25;

    public static final int MSG_TIME_LEFT = 58;
    public static final int MSG_SERVICE_START = 57;

    private static int minutesLeft;
    public static int refreshInterval = 60;
    public static int timeoutSeconds = 60;
    public static int maxValue = 99;
    public static TaxiSettings settings = new TaxiSettings();
    public static boolean compactMode = false;
    public static boolean demoMode = false;
    public static String lastInfoText = "";
    public static String zoneCode = "000";
    public static String stopCode = "000";
    public static boolean screenLocked = false;
    public static boolean nightMode = false;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static String statusText = "";
    public static TaxiSettings previousSettings = null;
    public static int selectedStop = 0;
    public static ArrayList<String> stopList = null;
    public static int stopCount = 0;
    public static int layoutWidth = 480;

    private static String taxiStatus = "?";
    private static int serviceType = 0;
    public static boolean btSettingsOpen = false;
    private static int carreraScreen = 0;
    private static int extrasAmount = 0;

    private static int savedFlagA = 0;
    private static int savedFlagB = 0;
    private static int savedFlagC = 0;

    private static BravoService bravoService = null;

    /**
     * State 1 is the logged-off state assumed at start. Several handlers skip work while in it.
     */
    public static int currentState = 1;
    public static String dispatchText = "";
    public static String centralText = "";

    public static String cancelMessage = "";
    public static String extraMessage = "";
    public static String detailMessage = "";

    public static boolean importesActivityOpen = false;
    public static boolean isDispatchShown = false;
    public static boolean alertPending = false;

    private static String auctionText = "";
    private static boolean auctionActive = false;

    public static boolean allowBack = true;
    public static boolean allowCancel = true;

    public static int screenState = 0;

    private static int pinpadAmount = 0;
    private static int pinpadOperation = 0;

    private static boolean dispatchAckReceived = false;
    private static boolean dispatchBlocked = false;
    private static String lastStop = "";

    public static String primaryNotice = "";
    public static String secondaryNotice = "";
    public static String dispatchMessage = "";
    public static String screenMessage = "";
    public static String cancelScreenMessage = "";

    public static boolean autoSaveEnabled = true;

    private static String ingenicoTicket = "";

    private static int importeMode = 1;

    private static boolean dispatchReceived = false;
    private static boolean screenReady = true;

    private Timer refreshTimer;

    private boolean timeWarningActive;

    private int pendingTypeA = 0;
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
                        libreSuffix = "";
                        
                        // This switch reads the state being left, and the switch below reads the
                        // state being entered. Both depend on currentState still holding the old
                        // value, so it must only be assigned after them. Leaving state 1 falls
                        // through, so it clears the dispatch and also drops any stored Ingenico
                        // ticket, as leaving 4, 7 or 9 does.
                        switch (currentState) {
                        case 1:
                            clearDispatch();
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
                            cancelPrintTimer();
                            clearDispatch();
                            resetMainScreen();
                            exitZoneMode();
                            btSettingsOpen = false;
                            if (isSettingsOpen()) {
                                disableService();
                            }
                            break;
                        // Entering state 2 closes dialogs, turns location on, and then falls
                        // through into the state 6 check. Coming from 5, 8 or 10 with a mandatory
                        // ticket, a pending receipt is printed (result 1) or confirmed virtually
                        // (result 2).
                        case 2:
                            closeOpenDialogs();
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
                                        confirmVirtualPrint();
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
                                cancelPrinting();
                            }

                            cancelPrintTimer();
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
                                reloadLayout();
                                break;
                            default:
                                break;
                            }
                            
                            exitZoneMode();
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
                    if (importesActivityOpen) {
                        switch (BravoService.serviceState) {
                        case 5:
                        case 8:
                        case 10:
                            break;
                        default:
                            DebugLog.debug(TAG, "cerramos pantalla ImportesActivity sin haberla abierto");
                            showAmountSummary(0, importeMode > 0 ? -1 : 0, carreraScreen, extrasAmount, 0, 0, carreraScreen + extrasAmount, 0);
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
                        checkTxsChanges();
                        refreshTexts();

                        switch (screenState) {
                        case 9:
                        case 12:
                        case 14:
                        case 26:
                            loadLayoutOkCancel(allowBack, allowCancel);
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
                    selectScreen(defaultScreen());
                    reloadLayout();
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
                stopDispatchAlert();
                clearDispatch();
                if (isTtsTripEnabled() || isTtsEnabled() || isTtsMessagesEnabled()) {
                    speak(getString(R.string.tts_trip_canceled));
                }
                cancelMessage = getString(R.string.strDespachoAnuladoPorCentral);
                extraMessage = "";
                detailMessage = "";
                // A cancelled trip shows screen 7 with cancel allowed and back not allowed.
                screenState = 7;
                loadLayoutOkCancel(false, true);
                break;

            case MSG_DISPATCH_TIMEOUT:
                DebugLog.debug(TAG, "WHAT_DISPATCH_TIMEOUT");
                stopDispatchAlert();
                clearDispatch();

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
                    int carrera = BravoService.tripAmount = data.getInt("CARRERA");
                    BravoService.supplementAmount = data.getInt("SUPL");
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
                        BravoService.tripAmount = importeCentral;
                        BravoService.supplementAmount = 0;
                    } else {
                        if (siempreImporteDeCentralSinCoplementoAeropuerto > 0) {
                            BravoService.tripAmount = siempreImporteDeCentralSinCoplementoAeropuerto;
                        } else {
                            if (siempreImporteDeCentralSinCoplementoDespacho > 0) {
                                BravoService.tripAmount = siempreImporteDeCentralSinCoplementoDespacho;
                            }
                        }
                    }

                    showAmount(BravoService.tripAmount + BravoService.supplementAmount);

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
                    carreraScreen = BravoService.tripAmount;
                    extrasAmount = BravoService.supplementAmount;
                    savedFlagA = pendingTypeA;
                    savedFlagB = importeMode;
                    savedFlagC = pendingTypeB;

                    // Modification is forced on when MODIFICAR gave 0, either for message 10 or
                    // when the meter showed 0 and the dispatch value was the one applied.
                    if (savedFlagC == 0) {
                        if (msg.what == 10) {

                            savedFlagC = 1;

                        } else if (carrera == 0 && siempreImporteDeCentralSinCoplementoDespacho > 0
                                && BravoService.tripAmount == siempreImporteDeCentralSinCoplementoDespacho) {
                            DebugLog.debug(TAG, "Amount modification allowed");
                            savedFlagC = 1;
                        }
                    }

                    exitZoneMode();
                    selectScreen(defaultScreen());
                    dispatchReceived = false;
                    reloadLayout();
                    startAmountTimer();
                    applyFare(carreraScreen, extrasAmount, savedFlagA, savedFlagB, savedFlagC);
                }
                break;
            }
            
            case 9:
                if (data != null) {
                    BravoService.tripAmount = data.getInt("CARRERA");
                    BravoService.supplementAmount = data.getInt("SUPL");
                    TDActivity.taxiStatus = data.getString("ST");
                    showAmount(BravoService.tripAmount + BravoService.supplementAmount);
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
                        onTaxiOccupied();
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
                    libreSuffix = data.getString("LIBRESUFFIX");
                    refreshTexts();
                }
                break;

            case 14:

                if (screenState == 8) {
                    showCheckScreen();
                } else if (screenState == 41) {
                    showDirective();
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
                            selectScreen(defaultScreen());
                            reloadLayout();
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
                if (isLocationEnabled() && BravoService.isLocationSending()) {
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
                showInfo(getString(R.string.strAvisoPuertaTransmitido));
                if (screenState == 8) {
                    showCheckScreen();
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
                    selectScreen(defaultScreen());
                    reloadLayout();
                    speak(ConversionUtils.normalizeText(screenMessage));
                }
                break;

            case 25:
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE_SOLO_PANTALLA_RING");
                    screenMessage = data.getString("MENSAJE");
                    selectScreen(defaultScreen());
                    reloadLayout();
                    updateScreen();
                    if (isTtsEnabled()) {
                        speak(ConversionUtils.normalizeText(screenMessage));
                    }
                }
                break;

            case 26:
                reloadConfig();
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
                showCentralScreen();
                break;

            case 32:
                if (data != null && data.containsKey("MENSAJE")) {
                    DebugLog.debug(TAG, "WHAT_MENSAJE_SOLO_PANTALLA_CANCEL");
                    cancelScreenMessage = data.getString("MENSAJE");
                    selectScreen(defaultScreen());
                    reloadLayout();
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
                showInfo("VENTA AUTORIZADA");
                loadLayoutLorlaVan("VENTA AUTORIZADA", 21, false);
                setPaymentMethod("TARJETA");
                startPinpadCommand(31, 1, "", 0);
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
                        showPinpadMessage(text);
                        if (pinpadOperation > 0) {
                            startPinpadCommand(pinpadOperation, 1, "", pinpadAmount);
                        }
                        break;
                    }
                    if (PinPadLorlavan.isPasswordExpired()) {
                        showPinpadExpired("CONTRASE\u00d1A CADUCADA");
                        break;
                    }
                    showPinpadMessage("ERROR EN LA OBTENCI\u00d3N DE LOS DATOS DE COMERCIO");
                }
                break;

            case 39:
                if (data != null && data.containsKey("MSG")) {
                    loadLayoutLorlaVan(data.getString("MSG"), 23, false);
                }
                break;

            case 40:
                handlePinpadEvent();
                break;

            case MSG_DIRECTIVE:
                handlePinpadResult();
                break;

            case 42: {
                String result = PinPadLorlavan.describeResult(PinPadLorlavan.getResultCode(), PinPadLorlavan.getOperationType());
                showInfo(result);
                loadLayoutLorlaVan(result, 21, false);
                break;
            }

            case 43:
                if (data != null && data.containsKey("MSG")) {
                    loadLayoutLorlaVan(data.getString("MSG"), 27, true);
                }
                break;

            case 44:
                showInfo("DEVOLUCION AUTORIZADA");
                loadLayoutLorlaVan("DEVOLUCION AUTORIZADA", 23, false);
                startPinpadCommand(33, 1, "", 0);
                break;

            case 45:
                showInfo("DEVOLUCI\u00d3N DENEGADA");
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
                    showInfo(text);
                }
                updateScreen();
                reloadConfig();
                break;
            }

            case 50:
                DebugLog.debug(TAG, "WHAT_DESACTIVAR_UBICACION_NO_ACKS");
                screenMessage = getString(R.string.ubDesactivadaPorNoInternet);
                updateScreen();
                break;

            case 51:
                if (bravoService != null && data != null) {
                    int pendingAmount = parseAmount(data.getString("value"));
                    // The second argument is true once the dispatch status is 3 or higher.
                    bravoService.sendAmount(0, BravoService.getDispatchStatus() >= 3, pendingAmount, 0,
                            bravoService.getTripId(), BravoService.getDispatchId(),
                            BravoService.currentDispatch.getPickup(), BravoService.currentDispatch.getPickupDetail(),
                            BravoService.currentDispatch.getDestination(),
                            BravoService.currentDispatch.getDestinationDetail());
                    // The amount is in cents and is printed as units, a dot and two digits. For
                    // example, 1234 becomes "12.34" and 5 becomes "0.05".
                    String text = BravoService.getDispatchId() + " -" + BravoService.getDispatchStatus() + "- "
                            + pendingAmount / 100 + "." + String.format("%02d", pendingAmount % 100);
                    DebugLog.debug(TAG, "WHAT_AMOUNT_PENDING_DISPATCH " + text);
                    showInfo(text);
                    if (BravoService.needsReload("", 0)) {
                        reloadConfig();
                    }
                }
                break;

            case 52:
                // The dispatch acknowledgement is recorded before redrawing, so the check screen
                // (8) shows it.
                dispatchAckReceived = true;
                if (screenState == 8) {
                    showCheckScreen();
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
                        showPinpadMessage(text);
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
                    TimeLimitAlert.prepare();
                }
            // 57 resets the time limit, prepares the alert only while no timer exists, and then
            // falls through to read the minutes like 58. The timer starts once, only when none
            // exists and the minutes are zero or more.
            case 58:
                if (data != null && data.containsKey("LEFT_TIME_IN_MINUTES")) {
                    minutesLeft = data.getInt("LEFT_TIME_IN_MINUTES");
                    if (refreshTimer == null && minutesLeft >= 0) {
                        startTimeLimitTimer();
                    }
                    // The warning applies only with minutes left between 1 and the configured
                    // warning minutes. For example, with 10 warning minutes, 5 left warns, while 0
                    // or 11 do not. Event 44 is sent only when not logged off.
                    timeWarningActive = minutesLeft > 0 && minutesLeft <= BravoService.getWarningMinutes();
                    if (timeWarningActive && currentState != 1) {
                        bravoService.sendEvent(44);
                    }
                    refreshTimeWarning();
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

}
