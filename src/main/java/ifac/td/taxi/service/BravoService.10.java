package ifac.td.taxi.service;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.presentation.invoice.InvoiceForDispatchPresenter;
import ifac.td.taxi.presentation.invoice.InvoicePresenterFactory;
import ifac.td.taxi.statistic.codes.Codes;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.map.MapController;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Servicio principal
 *
 * @see Service
 * @see ifac.td.taxi.service
 */
public class BravoService extends Service implements BravoServiceCallback {

    public final static int FUNCTION_ABONADO_CALLE = 26;
    public final static int CODE_43 = 43;

    public final static int TIMEOUT_MS = 900;
    public final static char CHAR_NINE = '9';
    public final static int CODE_ZERO = 0;
    public final static int CODE_ONE = 1;
    public final static int CODE_TWO = 2;
    public final static int CODE_THREE = 3;
    public final static int CODE_FOUR = 4;
    public final static int CODE_SEVEN = 7;
    public final static int CODE_EIGHT = 8;
    public final static int CODE_NINE = 9;
    public final static int CODE_TEN = 10;
    public final static int CODE_ELEVEN = 11;
    public final static int FUNCTION_STATE_CODE = 13;
    public final static int FUNCTION_DISPATCH_RECEIVED = 16;
    public final static int CODE_EIGHTEEN = 18;
    public final static int STATE_19 = 19;
    public final static int STATE_REJECT = 20;

    private static String LOG_TAG = "BravoService";
    private static String phoneNumber = "";
    private static String password = "";
    private static boolean refreshing = false;

    public static boolean keepAlive = false;
    public static String lastError = "";
    public static int countFAlt = 0;

    public static int ticketCountJ = 1;
    public static int currentState = 1;
    private static Messenger activityMessenger = null;
    public static AttributeConfig currentDispatch = null;
    public static AttributeConfig pendingDispatch = null;
    public static boolean flagLocked = false;

    public static TransmissionManager centralLink = null;
    public static LocationTracker ackHandler = null;
    public static CamposDatabase cifrador = null;
    public static FiscalState connector = null;

    private long ackIdAuction = 0;

    private static String pendingAuctionText = "";
    private static int auctionCountdown = 0;

    public static Context appContext = null;
    public static String motivoUbicacion = "";
    private InvoiceForDispatchPresenter dataSender;

    private boolean connectedFlag = false;
    private int pendingCount2 = 0;
    public BluetoothLink eventSink = null;

    private final IBinder binder = new BravoBinder();
    private MapController dialog;

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(LOG_TAG, "onBind()");
        // The messenger is replaced only when the intent carries extras; otherwise the previous
        // one is kept.
        if (intent.getExtras() != null)
            activityMessenger = intent.getExtras().getParcelable("MSG");
        refreshState();
        return binder;
    }

    @Override
    public void onCreate() {
        DebugLog.debug(LOG_TAG, "onCreate() ");

        setForeground(true);

        // Registration lets the @Subscribe methods receive Codes events. It must be matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        dialog = new MapController();
        this.dataSender = InvoicePresenterFactory
                .createPresenter(this, this, TDActivity.getLastLoginUser());


    }

    @Override
    public void onDestroy() {
        DebugLog.debug(LOG_TAG, "onDestroy() ");

        setForeground(false);

        stopKeepAlive();
        connectedFlag = false;
        activityMessenger = null;
        clearLastError();

        // Passing null removes every pending callback and message of this handler.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.debug(LOG_TAG, "onRebind()");
        activityMessenger = intent.getExtras().getParcelable("MSG");
        refreshState();
    }

    /**
     * Captado el evento se envia la notificaicion  BluetoothLink
     *
     * @param event
     */
    @Subscribe
    public void onSkyglassEvent(final Codes event) {
        eventSink.sendCommandPair(event.getCount(), event.getLevel());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(LOG_TAG, "onStartCommand() startId=" + startId
                + " flags=" + flags + " intent=" + intent);

        appContext = getApplicationContext();

        // A null intent takes the phone number and password from loadPreferences instead of the
        // extras.
        if (intent != null) {
            phoneNumber = intent.getExtras().getString("TELEFONO");
            password = intent.getExtras().getString("PASSWORD");
            activityMessenger = (Messenger) intent.getExtras().getParcelable(
                    "MSG");
        } else {
            loadPreferences();
        }

        // Setup runs once per service instance. The static objects are created only when null, so
        // ones left from an earlier instance in the same process are reused.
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

            centralLink.initSlots();

            refreshing = false;

            // Polls once a second, first after one second, and stops rescheduling once refreshing
            // becomes true. refreshing is reset just above so a restart begins polling again.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    pollState();
                    if (refreshing == false)
                        handler.postDelayed(this, 1000);
                }
            }, 1000);

            connectedFlag = true;

        } else {
            DebugLog.debug(LOG_TAG, "BravoService already started..");
            refreshState();
        }

        super.onStartCommand(intent, flags, startId);

        // If the process is killed, the last intent is delivered again, so the extras are
        // available on restart.
        return START_REDELIVER_INTENT;
    }

    public class BravoBinder extends Binder {
        /**
         * Bound clients get this same service instance and call its methods directly.
         */
        public BravoService getService() { // Return this instance of
            return BravoService.this; // BravoService so clients can call
            // public methods
        }
    }



    /* DISPATCH */

    /**
     * Metodo que genera el mensaje con los datos del despacho actual
     */
    public String buildDescription() {

        int importeNumerico = 0;

        String description = currentDispatch.getHeader() + "\n";
        description += "-" + getString(R.string.strDespacho) + ": ";
        description += currentDispatch.getDispatchNumber();

        String abonadoNumber = currentDispatch.getAbonadoNumber();
        String userName = currentDispatch.getUserName();
        // The subscriber line appears only when both the number and the user name are non-empty.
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
        // A non-numeric amount is logged and treated as 0; zero or negative amounts leave out the
        // amount line entirely.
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
            // The label is cut to 16 characters when fewer than 8 columns would be left for the
            // amount on a 24-column line. A 20-character label becomes 16, leaving a width of 8;
            // an 8-character label keeps its length and gets 16.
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

        // At most 6 destinations are listed, and listing stops at the first empty one, so any
        // destination after a gap is never shown.
        for (int equipaje = 0; equipaje < 6; equipaje++) {
            String destino = currentDispatch.getDestination(equipaje);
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

        int zone = 0;
        int index = 0;

        // A zero countdown allows a new request; otherwise only the stored pending text is resent,
        // and nothing is sent if it is empty.
        if (auctionCountdown == 0) {
            zone = LocationTracker.getTrackingState();
            index = LocationTracker.getTrackingMeters();

            // The pending zone is used only when tracking is allowed and the tracked zone or index
            // is not positive.
            if (zone <= 0 || index <= 0) {
                if (isTrackingAllowed()) {
                    zone = LocationTracker.getPendingZoneId();
                    index = LocationTracker.getPendingZoneIndex();
                }
            }

            if (zone > 0 && index > 0) {

                String text = buildRequest("99", zone, index);
                ackIdAuction = computeCrc(text.getBytes(), true);

                // The countdown is armed and any older pending text is dropped only when
                // computeCrc returns a positive id.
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
     * Asks the activity to redraw with message 14; a RemoteException is only logged.
     */
    public void refreshTDActivity() {
        try {
            sendMessageToActivity(14, " ");
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG, "Not possible to refreshTDActivity e=" + e.getMessage());
        }
    }

    /**
     * Sends message 53 to the activity; a RemoteException is only logged.
     */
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
        boolean allowed = false;
        // The checks run in this order and the first failing one sets the reason. The service must
        // be in state 2 and nothing may be pending in slots 0 to 2.
        if (!isLocationAllowedByCentral()) {
            motivoUbicacion = "Central No permite Ubicar";
        } else if (!TDActivity.isLocationEnabled()) {
            motivoUbicacion = "Ubicacion desactivada";
        } else if (currentState != 2) {
            motivoUbicacion = "Taximetro no Libre";
        } else if (centralLink.hasPending(0)) {
            motivoUbicacion = "Pendiente de enviar TD_IMPORT_AB";
        } else if (centralLink.hasPending(1)) {
            motivoUbicacion = "Pendiente de enviar TD_IMPORT_SERVEI";
        } else if (centralLink.hasPending(2)) {
            motivoUbicacion = "Pendiente de enviar TD_LIB_OC";
        } else if (isBtTimeout()) {
            motivoUbicacion = "Timeout sin BT";
        } else if (!LocationTracker.isLocationActive() && !isBluetoothConnected()) {
            motivoUbicacion = "No BT o Tx off";
        } else {
            // The reason is cleared on success so an old reason is not shown.
            motivoUbicacion = "";
            allowed = true;
        }
        return allowed;
    }

    public class MessageFrame {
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

        public String getField(int tempField) {
            String fieldValue = "";

            if (tempField < fields.length) {
                fieldValue = fields[tempField];
            }

            return fieldValue;
        }

        public void parse(String tempData) {
            stamp = com.td.taxi.ConversionUtils.getCurrentDateTime(false);
            // Each parse resets mask to 255 and state to 4 and restamps the time, so nothing from
            // a previous frame carries over.
            mask = 255;
            state = 4;

            rawText = tempData;
            String lineSeparator = "" + LINE_SEPARATOR;
            // String.split drops trailing empty strings, so a frame whose last fields are empty
            // yields fewer than FIELD_COUNT entries and every getFieldN then returns "".
            fields = tempData.split(lineSeparator);
        }

        public String getStamp() {
            return stamp;
        }

        public void setState(int estadoAsignado) {
            state = estadoAsignado;
        }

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

            // All fixed-position getters return "" unless the frame has at least FIELD_COUNT (11)
            // lines, so a short frame reads as empty rather than partially filled.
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
