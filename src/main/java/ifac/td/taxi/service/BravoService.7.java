package ifac.td.taxi.service;

import android.app.Service;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;
import com.td.taxi.StateNames;

import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.db.store.DispatchStore;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.state.StateConfig;
import ifac.td.taxi.state.StateRecorder;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.dialog.TripDialog;
import ifac.td.taxi.view.infozones.InfozonasActivity;
import java.util.Locale;

public class BravoService extends Service implements BravoServiceCallback {

    public static final int FUNCTION_ABONADO_CALLE = 26;
    public static final int FUNCTION_REJECT_PREDISPATCH = 27;

    public static final int MSG_ALERT = 29;
    public static final int MSG_TIMER_ACTION = 37;

    public static final int CODE_FORTY_THREE = 43;
    public static final int CODE_TIMEOUT_45 = 45;
    public static final int MSG_VERIFY = 47;

    public static final int TIMEOUT_MS = 900;

    public static final char CHAR_SIX = '6';
    public static final char CHAR_EIGHT = '8';
    public static final char CHAR_NINE = '9';
    public static final char CHAR_Z = 'z';

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;

    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;

    public static final int FUNCTION_STATE_CODE = 13;

    public static final int FUNCTION_PANIC = 15;
    public static final int FUNCTION_DISPATCH_RECEIVED = 16;

    public static final int CODE_EIGHTEEN = 18;

    public static final int STATE_19 = 19;

    public static final int STATE_REJECT = 20;
    public static final int STATE_22 = 22;
    public static final int STATE_PENDING = 24;

    private static String LOG_TAG = "BravoService";

    private static int idleCounter = 0;

    public static String dispatchNumberLimpio = "";
    private static int mCallCounter = 0;
    public static int centralAmount = 0;
    public static int dispatchCounter = 0;

    public static int retryAttempts = 0;
    public static String horaInicio = "";
    public static String horaInicioCopia = "";
    public static boolean keepAlive = false;
    public static int amountCount = 0;
    public static int pendingCount = 0;
    public static boolean pendingOffer = false;

    private static String lastCommand = "";
    public static String lastError = "";
    public static String lastServiceText = "";
    public static String displayLine = " ";

    public static int ticketCountF = 1;

    public static int currentState = 1;

    public static boolean connectedToDispatch = false;
    public static boolean freeStateFlag = true;

    private static long askBravoCfgAckId = 0; // ID of the message waiting for ACK (Askfor configuration)
    private static Messenger activityMessenger = null; // Callback interface to communicate messages to the UI

    public static AttributeConfig currentDispatch = null;
    public static AttributeConfig pendingDispatch = null;

    public static DispatchListener acceptedPredispatch = null;

    public static boolean flagLocked = false;

    public static TransmissionManager centralLink = null;
    public static LocationTracker ackHandler = null;
    private static TicketManager dataStore = null;
    public static CamposDatabase cifrador = null;

    private static String mCentralMessage = "";
    private static int mSegundosParaSiguienteSubasta = 0;

    private static int requestedState = 0; // 0 means no state change

    public int statusCode;
    public int statusDetail;

    private DispatchStore dispatchStore;
    private TripDialog dialog;

    private int stateTicks = 0;

    public long distanceTenths = 0;

    private String callLocation = ""; // Location of current call

    private long ackIdA = 0; // Message ID for which an ACK is pending
    private long ackIdB = 0; // Message ID for which an ACK is pending
    private long ackIdC = 0; // Message ID for which an ACK is pending

    private long ackIdRoute = 0; // Message ID for which an ACK is pending
    private long ackIdFare = 0; // Message ID for which an ACK is pending

    private long ackIdAuction = 0; // Message ID for which an ACK is pending

    private long abonadoCallId = 0; // Message ID for which an ACK is pending

    private long ackIdNotice = 0; // Message ID for which an ACK is pending

    private long ackIdPosition = 0; // Message ID for which an ACK is pending

    private long ackIdHeartbeat = 0; // Message ID for which an ACK is pending
    private long ackIdTelemetry = 0; // Message ID for which an ACK is pending

    private long ackIdPayment = 0; // Message ID for which an ACK is pending

    public class BravoBinder extends Binder {
        /**
         * Lets a locally bound client call this service instance directly.
         */
        public BravoService getService() {
            return BravoService.this;
        }
    }

    // Move the meter from the current state to newState, if that transition is allowed
    public void changeState(int newState, String origin) {

        // Cleared first so a request that matches no transition below leaves it at 0, and nothing
        // after the switch runs.
        requestedState = 0;

        // Normalised because several branches call origin.equals("MANUAL").
        if (origin == null) {
            origin = "";
        }

        switch (currentState) {
            case 1:
                if (newState == 2) {
                    LocationTracker.setStartPending(true);
                    if (TDActivity.getLoginMode() == 0) {
                        setReadyFlag(true);
                        setLocationAllowed(false);
                        flagLocked = false;
                        // While the configuration is still needed, only the request message is
                        // sent to the UI. requestedState stays 0, so the meter remains in state 1.
                        if (needsBravoConfig()) {
                            sendStringToActivity2(24, "MENSAJE", getString(R.string.strSolicitandoConfiguracion));
                        } else {
                            prepareDispatch();
                            if (ackHandler != null) {
                                ackHandler.handleData(buildPayload());
                            }
                            String status = buildStatusMessage();
                            DebugLog.debug(LOG_TAG, status);
                            // Type 6 is the same slot that an M78 frame deactivates in
                            // processMessage.
                            sendPacket(6, status.getBytes(), status);
                            requestedState = newState;
                            ackHandler.setWaiting(false);
                        }
                    } else if (isReady()) {
                        prepareDispatch();
                        requestedState = newState;
                        ackHandler.setWaiting(false);
                    } else {
                        setLocationAllowed(false);
                        flagLocked = false;
                        if (hasPendingDispatch()) {
                            setReadyFlag(false);
                            setPendingCount(newState);
                        }
                    }
                } else if (newState == 6) {
                    prepareDispatch();
                    setLocationAllowed(false);
                    flagLocked = false;
                    requestedState = newState;
                }
                stateTicks = 0;
                break;
            case 2:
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
                        sendDispatchReply(8, 4, pendingDispatch.getFlags(), 255);
                        sendCancelToActivity(7);
                    }
                    applyTrip(null);
                    requestedState = newState;
                    applyManualMode(origin.equals("MANUAL"));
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
                if (newState == 2) {
                    LocationTracker.clearPending();
                    requestedState = newState;
                    applyTrip(null);
                    break;
                }
                if (newState == 9) {
                    requestedState = newState;
                    applyManualMode(origin.equals("MANUAL"));
                    startServicio(true);
                    applyTrip(currentDispatch);
                }
                break;
            case 4:
                stateTicks = 0;
                if (newState == 5) {
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "Ignore state change from TaximeterActivity");
                        // The request is dropped when isTurnoDos() holds and origin is not
                        // "MANUAL". Setting it to the current state keeps the save and refresh at
                        // the end without any state change.
                        requestedState = currentState;
                        break;
                    }
                    dispatchNumberLimpio = "";
                    connectedToDispatch = false;
                    requestedState = newState;
                    // When not in turno dos, with the service active and no auto start, the state
                    // change is recorded but runManualService() is skipped.
                    if (!isTurnoDos() && isServiceActive() && !StateConfig.isAutoStart()) {
                        break;
                    }
                    runManualService();
                }
                break;
            case 5:
                if (newState == 2) {
                    checkAmountChanged();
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
                if (newState == 7) {
                    applyTrip(null);
                    requestedState = newState;
                    applyManualMode(origin.equals("MANUAL"));
                    startServicio(false);
                }
                break;
            case 7:
                if (newState == 8) {
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "Ignore state change from TaximeterActivity");
                        requestedState = currentState;
                        break;
                    }
                    dispatchNumberLimpio = "";
                    connectedToDispatch = false;
                    requestedState = newState;
                    if (!isTurnoDos() && isServiceActive() && !StateConfig.isAutoStart()) {
                        break;
                    }
                    runManualService();
                }
                break;
            case 8:
                if (newState == 6) {
                    checkAmountChanged();
                    finishServicio(origin);
                    requestedState = newState;
                }
                break;
            case 9:
                stateTicks = 0;
                if (newState == 10) {
                    // The dispatch is stored before the turno dos check, so it is added even when
                    // the state change is then ignored.
                    dispatchStore.add(currentDispatch);
                    if (isTurnoDos() && !origin.equals("MANUAL")) {
                        DebugLog.debug(LOG_TAG, "Ignore state change from TaximeterActivity");
                        requestedState = currentState;
                        break;
                    }
                    dispatchNumberLimpio = "";
                    connectedToDispatch = true;
                    requestedState = newState;
                    if (!isTurnoDos() && isServiceActive() && !StateConfig.isAutoStart()) {
                        break;
                    }
                    runManualService();
                    break;
                }
                if (newState == 4) {
                    applyTrip(null);
                    requestedState = newState;
                    break;
                }
                // Going back to state 3 needs a dispatch connection and a dispatch level above 0.
                // Each return lowers the level by one, e.g. level 2 becomes 1, and at level 0 the
                // request is ignored.
                if (newState == 3 && connectedToDispatch) {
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
                    checkAmountChanged();
                    finishServicio(origin);
                    ackHandler.setWaiting(false);
                    requestedState = newState;
                    break;
                }
                if (newState == 5) {
                    requestedState = newState;
                    break;
                }
                if (newState == 3 && connectedToDispatch) {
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

        // Everything in this block runs only when a case above set requestedState. Cases that
        // ignore a request set it to currentState, which skips the transition work but still saves
        // preferences and refreshes state.
        if (requestedState != 0) {

            if (currentState != requestedState) {

                // This switch runs while currentState still holds the old state, so checks such as
                // currentState == 1 test where the meter is coming from. currentState is
                // overwritten only after it.
                switch (requestedState) {
                    case 1:
                        StateRecorder.setIdle(true);
                        resetServiceState();
                        setDisplayText("");
                        clearDisplay();
                        showStatusText("", 1, false);
                        break;
                    case 2:
                    // Requests for states 2 and 6 fall through into the state 3 handling, so they
                    // also clear manual mode and run the checks on the previous state.
                    case 6:
                        if (currentState == 1) {
                            StateRecorder.record(MeterConfig.getMeterId());
                            connectBluetooth();
                        }
                        StateRecorder.setIdle(false);
                        if (currentState == 1 && TDActivity.device.isFiscalEnabled() && FiscalState.getSequence() == 0) {
                            FiscalState.startSequence();
                        }
                        // falls through
                    case 3:
                        applyManualMode(false);
                        if (currentState == 2) {
                            if (isAlternateMode()) {
                                refreshDisplay();
                            }
                            setEg(0);
                            setConnectedToDispatch(isServiceActive());
                        }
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
                        refreshDisplay();
                        showStatusText("", 1, false);
                        break;
                    case 5:
                    case 8:
                        setDisplayText("");
                        // falls through
                    case 10:
                        computeChecksum('<', null);
                        setIncrementadoTiquetImpreso(false);
                        refreshDisplay();
                        showStatusText("", 1, false);
                        break;
                    default:
                        break;
                }

                DebugLog.debug(FiscalState.LOG_TAG, "changeState() " + StateNames.getName(currentState) + " -> " + StateNames.getName(requestedState));

                currentState = requestedState;

                updateUi();
            }

            savePreferences();
            refreshState();
        }
    }

    // Answer to a dispatch proposal (result == -1 means rejected)
    public void answerDispatch(int result, String number, int type, int code, String flag) {

        int option = 1;

        // Null number and flag get fixed defaults, so the reply always carries a value.
        if (number == null) {
            number = "000000";
        }
        if (flag == null) {
            flag = "0";
        }

        int function;

        // Rejection: type 1 uses function 28, others use 7. Option is 1 only when flag is "1",
        // otherwise 0. Acceptance uses 27 or 8 with option 3.
        if (result == -1) {
            function = type == 1 ? 28 : 7;
            if (!flag.equals("1")) {
                option = 0;
            }
        } else {
            function = type == 1 ? 27 : 8;
            option = 3;
        }

        sendDispatchReply(function, option, number, code);
    }

    // Send a string to Activity
    public void sendStringToActivity2(int opcode, String key, String text) {

        Message message = Message.obtain();
        message.what = opcode;

        // The bundle is attached only for non-empty text, so the receiver gets no data for a bare
        // opcode.
        if ( text != null && text.length() > 0 ) {

            Bundle bundle = new Bundle();
            bundle.putString(key, text);

            message.setData(bundle);
        }

        try {

            // With no messenger registered, the message is discarded.
            if (activityMessenger != null) activityMessenger.send(message);

        } catch (RemoteException ex) {
            DebugLog.error(LOG_TAG, "ERROR EXCEPTION in sendStringToActivity()" + ex.getMessage());
        }
    }

    public void sendDispatchMessage(int mensaje, boolean transmission, int numeroFicticio, int numeroOriginal, String telefono, String direccionOrigen, String zonaOrigen, String direccionDestino, String clienteSolvente, String descripcionServicio) {

        boolean send = true;

        String firstChars;

        // Message 1 with transmission builds an M07 frame sent as packet type 0. Without
        // transmission it is sent as an M83 frame of type 1. Any other message goes out only while
        // courtesy is on.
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
            send = TDActivity.device.isCourtesyOn();
        }

        // Fixed-width header, e.g. numeroFicticio 42 becomes "000042" and numeroOriginal 7 becomes
        // "0007". Every field after it ends with '#'.
        String message = firstChars + String.format(Locale.US, "%06d", numeroFicticio);
        message += String.format("%04d", numeroOriginal) + "#";
        message += telefono + "#";
        message += direccionOrigen + "#";
        // The coordinates come from the dialog's current drop-off, not from the parameters.
        message += dialog.getCurrent().getDropOff().getCoordinates().latitude + "#";
        message += dialog.getCurrent().getDropOff().getCoordinates().longitude + "#";
        message += zonaOrigen + "#";
        message += direccionDestino + "#";
        message += clienteSolvente + "#" ;
        message += descripcionServicio + "#";

        DebugLog.debug(LOG_TAG, message);

        // The frame is built and logged even when it is not sent. In that case a type 2 packet
        // with no payload is queued instead.
        if ( send == false ) {
            sendPacket(2, null, null);
            return;
        }

        sendPacket(mensaje == 1 ? 0 : 1, message.getBytes(), message);
    }

    // Queue a frame for transmission to the central
    public void sendPacket(int pTypeOfMessage, byte[] pPayload, String pFrame) {

        // With no link the packet is silently dropped.
        if (centralLink != null) centralLink.activateSlot(pTypeOfMessage, pPayload, pFrame);
    }

    // Process a NACK received for message pMessageId
    public void handleNack(long pMessageId) {

        // 0 marks an empty ack slot, so a NACK for id 0 must not clear any of them.
        if ( pMessageId == 0 )
            return;

        // The slots are compared in this order. If two slots hold the same id, only the first one
        // is cleared.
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

            // NACKs for position, heartbeat and telemetry only free the slot and show no toast.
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

            // The auction countdown is zeroed before the refresh, so the UI stops showing a
            // pending auction.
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

            // A failed configuration request puts the service back into the receiving state. An
            // M15 frame clears it again.
            setReceivingState(true);
        }
        else {

            // Ids that match none of the slots here are passed to the location tracker.
            ackHandler.onNackReceived(pMessageId);
        }
    }

    /**
     * Loads the fields of trip pV into the meter. A null trip clears every field to a single space
     * and selects payment type 1.
     */
    void applyTrip(AttributeConfig pV) {

        int paytype = 1;
        String sDs = " ";
        String sDO = " ";

        // Reset first, so an empty or non-numeric central amount leaves it at 0.
        centralAmount = 0;

        String sAm;
        String sTicket;
        int flagLec; // Flag de tarjeta

        if ( pV != null ) {

            sAm = pV.getFlags();
            sTicket = pV.getTicketCode();

            // Credit payment sets the card flag to 1 and payment type to 0. Only then are the two
            // text lines copied, otherwise they stay " ".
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

        // Bit value 4 when the ticket code parses to a non-zero flag, otherwise 2.
        dataStore.setFlagBits(59, TicketManager.parseTicketFlag(sTicket) != 0 ? 4 : 2);

        // Per-trip counters and texts are cleared for every call, with or without a trip.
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

        // Null or empty text shows nothing. Type 0 maps to message kind 1, any other type to 2.
        if (text == null || text.length() <= 0) return;

        DebugLog.debug(LOG_TAG, "showToast() " + text);

        // Send text message to UI
        AppUtils.sendStringMessage(messageHandler, text, "MSG_ID", (type == 0) ? 1 : 2);
    }

    // Process a frame received from the central
    public void processMessage(byte[] message, String code) {

        final int len = message.length;

        // Shorter frames cannot hold the three-character code that substring(3) strips in the
        // branches below.
        if (len < 3) return;

        if ( code.equals("C24") ) {

            sendStringToActivity2(25, "MENSAJE", getString(R.string.strConfirmacionCliente)); // Popup window (No ACK)

        } else if ( code.equals("C25") ) {

            sendStringToActivity2(25, "MENSAJE", getString(R.string.strFinaliceConImporte)); // Popup window (No ACK)

        } else if ( code.equals("C23") || code.equals("C15") || code.equals("M88") ) {

            handleLoginResponse(message, code);

        } else if ( code.equals("C14") ) {

            sendConsultaRequest();

        } else if ( code.equals("M32") ) {

            handleDispatchMessage(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M22") ) { // Peticion publicar subasta

            mSegundosParaSiguienteSubasta = TDActivity.getAuctionSeconds();
            refreshTDActivity();

            // The countdown comes from TDActivity and is logged only when positive.
            if ( mSegundosParaSiguienteSubasta > 0 ) {
                DebugLog.debug(LOG_TAG, "Recibida subasta -> mSegundosParaSiguienteSubasta=" + mSegundosParaSiguienteSubasta);
            }

            mCentralMessage = com.td.taxi.ConversionUtils.bytesToString(message).substring(3);

            // An empty auction body is kept but not forwarded.
            if (mCentralMessage.length() > 0) {
                sendSubasta(mCentralMessage);
            }

        } else if ( code.equals("M78") ) {

            // Stops the type 6 status packet queued in changeState.
            centralLink.deactivateSlot(6);

            sendTurnos(com.td.taxi.ConversionUtils.bytesToString(message));

        } else if ( code.equals("M24") ) {

            sendStringToActivity2(24, "MENSAJE", com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M02") || code.equals("M09")|| code.equals("M11") || code.equals("M12") ) {

            // Send ACK for M02 and M12
            if ( code.equals("M02") || code.equals("M12") ) {
                computeCrc(("C03").getBytes(), false);
            }

            String sMensaje = com.td.taxi.ConversionUtils.bytesToString(message).substring(3);

            // Carriage returns become newlines. A date and time stamp is prepended when the text
            // does not start with a valid one.
            String sIns = sMensaje.replaceAll("\r", "\n");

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

            notifyStatus();

        } else if ( code.equals("M13") ) {

            ackHandler.setZoneMessage(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));
            InfozonasActivity.setReloadPending(true);
            InfozonasActivity.setRefreshPending(true);
            TDActivity.mLayoutDirty = true;

        } else if ( code.equals("M91") ) {

            processPredispatch(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M93") ) {

            InfozonasActivity.setReloadPending(ackHandler.decodeZones(message, len));

        } else if ( code.equals("C01") ) {

            computeCrc(("M04" + formatLoginFields(getTypeLetter(-1), false, 'z', null)).getBytes(), false);

        } else if ( code.equals("M14") ) {

            if (ackHandler != null) ackHandler.handleZoneFrame(message, len);

        } else if ( code.equals("C02") ) {

            LocationTracker.sendCommand(1, "0");

        } else if ( code.equals("C03") ) {

            LocationTracker.sendCommand(0, "0");

        } else if ( code.equals("M96") ) {

            if (!handleVoiceButtonCommand(message, len)) {

                handleRawFrame(message, len);

            }
        } else if ( code.equals("C19") ) {

            // Stops slot 0, the one sendDispatchMessage uses for M07 frames.
            centralLink.deactivateSlot(0);

        } else if ( code.equals("M94") ) {

            if (ackHandler != null) ackHandler.handleTrackFrame(message, len);

        } else if ( code.equals("M95") ) {

            if (ackHandler != null) ackHandler.handleStopFrame(message, len);

        } else if ( code.equals("M90") ) {

            if (ackHandler != null) ackHandler.handleOccupiedFrame(message, len);

        } else if ( code.equals("C31") ) {

            // Pending-service notices apply only in state 2 with courtesy displayed, logging
            // allowed and a ticket pending.
            if ( currentState == 2 && TDActivity.device.isCourtesyDisplayed() && TDActivity.isLogAllowed() && isTicketPending() ) {

                // While an auction is running, with seconds left and a message stored, the notice
                // is ignored. Otherwise the auction state is cleared and idleCounter is set to 30.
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

            // The configuration is applied before receiving state is cleared and the version is
            // saved, so the stored version matches the applied data.
            handleConfigMessage(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));
            setReceivingState(false);
            setConfigVersion(MeterConfig.getVersion2());

        } else if ( code.equals("M19") ) {

            handleSubscriberAuthorization(message, len);

        } else if ( code.equals("C20") ) {

            centralLink.deactivateSlot(15);

        } else if ( code.equals("C21") ) {

            centralLink.deactivateSlot(16);

        } else if ( code.equals("C22") ) {

            centralLink.deactivateSlot(17);

        } else if ( code.equals("M92") ) {

            // Frames that fail the check are dropped without notifying the activity.
            if ( !isValidFrame(message) ) {
                return;
            }

            if (ackHandler != null) ackHandler.handleData(message);

            sendStringToActivity2(FUNCTION_ABONADO_CALLE, "", "");

        } else if ( code.equals("M25") ) {

            LocationTracker.setTlMode("0");
            TDActivity.setFlagD(true);

        } else if ( code.equals("M82") ) {

            FiscalState.processSequenceAck(com.td.taxi.ConversionUtils.bytesToString(message).substring(3));

        } else if ( code.equals("M37") ) {

            // M37 is processed only in state 1. M38 is processed in any state.
            if (currentState == 1)
                handleStatusFrame(message);

        } else if ( code.equals("M38") ) {

            handleStatusFrame(message);

        } else if ( code.equals("M56") ) {

            handleFrameType(message);
        }
    }

}
