package ifac.td.taxi.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacTTS;
import com.td.taxi.MeterConfig;
import com.td.taxi.TripData;

import ifac.td.taxi.R;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.executor.AppExecutors;
import ifac.td.taxi.presentation.invoice.InvoiceForDispatchPresenter;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.activity.ImportesActivity;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.map.MapController;
import java.util.Locale;

public class BravoService extends Service implements BravoServiceCallback {


    private static String LOG_TAG = "BravoService";
    private static String stateOff = "0";
    private static String password = "";
    public static CamposDatabase cifrador = null;

    private static SharedPreferences preferences = null;
    private static String phoneNumber = "";
    private static int valueBV = 5;
    private static int valueBW = 5;
    private static boolean elFlag = false;


    // Handler generico
    private static Handler handler = new Handler();
    private Vibrator vibrator = null;


    public static TransmissionManager centralLink = null;

    public static int currentState = 1;

    public static boolean flagWaitingOpen = false;


    // Informacion de un despacho
    public static AttributeConfig currentDispatch = null;
    public static String motivoUbicacion = "";
    private static String currentDispatchNumber = "";

    // Informacion de un predespacho
    public static MessageFrame acceptedPredispatch = null;

    public static MessageFrame preDespacho = null;

    public static LocationTracker ackHandler = null;


    private static int dispatchDelay = 3;

    private InvoiceForDispatchPresenter dataSender;


    public static final int STATUS_CODE_33 = 33;
    public static final int FUNCTION_CODE_34 = 34;
    public static final int FUNCTION_PINPAD_CONSULTA = 35;
    public static final int FUNCTION_PINPAD_DEVOLUCION_RESULT = 39;
    public static final int FUNCTION_RECEIPT_PRINT = 40;
    public static final int PRINT_FIELD_42 = 42;
    public static final int FUNCTION_ABONADO_CALLE = 26;
    public static final int FUNCTION_DISPATCH_RECEIVED = 16;
    public static final int FUNCTION_REJECT_PREDISPATCH = 27;
    public static final int FUNCTION_CODE_28 = 28;
    public static final int FUNCTION_CODE_30 = 30;
    public static final int MSG_ALERT = 29;
    private static Messenger activityMessenger = null;

    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_TEN = 10;
    public static final int CODE_SEVENTEEN = 17;
    public static final int CODE_TWENTY_THREE = 23;
    public static final int CODE_ZERO = 0;
    public static final int CODE_EIGHTEEN = 18;

    public static final int STATE_19 = 19;
    public static final int STATE_REJECT = 20;
    public static final int STATE_22 = 22;
    public static final int STATE_PENDING = 24;
    public static final char CHAR_GREATER = '>';
    public static final char CHAR_NINE = '9';
    public static final int TIMEOUT_MS = 900;

    private static String tipoRed = "";

    public int idTiquete = -1;
    private String ticketData = "";
    private boolean pinPadBusy = false;

    public int supl1;
    public int supl2;
    public int flags;
    public int centralCode;
    public int serviceCode;

    public class BravoBinder
            extends Binder {

        /**
         * Local binding hands clients this service instance directly.
         */
        public BravoService getService() {
            return BravoService.this;
        }
    }

    private MapController dialog;

    private int predispatchPending = 0;


    private static boolean incrementadoTiquetImpreso = true;
    public static int meterAmount = 0;
    public static int meterExtraAmount = 0;
    public static int extraServiceCount = 0;
    public static int dispatchCounter = 0;
    public static int retryAttempts = 0;
    private static int serviceKind = 2;

    public static String horaInicio = "";
    public static String horaInicioCopia = "";
    private static int paymentMode = 0;
    public static boolean keepAlive = false;
    public static int countFExtra = 0;


    private static int dwValue = 0;

    private static int egValue = 0;


    private static boolean ttsRunning = false;


    private static int timeoutSeconds = 0;

    private static boolean flagBX = true;


    /**
     * Enviamos la subasta a la actividad principal
     */
    private void sendSubasta(String encodedString) {

        // An auction is forwarded only in state 2 or while an alert is showing, and never when it
        // is empty.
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
        // Lists of three characters or fewer are dropped, and while timeoutSeconds is non-zero
        // every new list is ignored, so at most one list reaches the activity until the counter
        // returns to zero.
        if ((pLista.length() > 3) && (timeoutSeconds == 0)) {
            Message msg = Message.obtain();
            msg.what = STATUS_CODE_33;
            Bundle b = new Bundle();
            // The first three characters are removed. For example, "T01A;B" is passed on as "A;B".
            String lista = pLista.substring(3, pLista.length());
            b.putString("TURNOS", lista);
            msg.setData(b);
            try {
                if (activityMessenger != null) {
                    // The 30 is set before send, so a list that fails with RemoteException still
                    // blocks the next one. With no messenger it is not set, and the next list is
                    // tried at once.
                    timeoutSeconds = 30;
                    activityMessenger.send(msg);
                }
            } catch (RemoteException e) {
                DebugLog.error(LOG_TAG, "ERROR: couldn't send turnos list to TDActivity");
            }
        }
    }

    public static void setIncrementadoTiquetImpreso(boolean pIncrementadoTiquetImpreso) {
        // The value is logged and stored only when it changes.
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
            // Only a cash ending with a ticket id above zero clears the ticket and sends packet
            // 17. Card and ABONADO endings keep the ticket state.
            if (idTiquete > 0) {
                idTiquete = 0;
                keepAlive = false;
                ticketData = "";
                sendPacket(17, null, null);
            }
        }

        FiscalState.setNif("", 0);
        // paymentMode must be computed first, because totalizeService, applyPayment and setBounds
        // below all use it.
        paymentMode = computeServiceTime(true);
        totalizeService(tipoPago, paymentMode);
        if (tipoPago == 1) {
            applyPayment(paymentMode);
        }
        dialog.setBounds(tipoPago, meterAmount, meterExtraAmount, paymentMode, dispatchCounter, extraServiceCount);


        if (flagWaitingOpen && currentDispatch != null) {
            String id = buildIdDespacho();
            sendDispatchMessage(tipoPago, currentDispatch.isAutoDispatch(), paymentMode, retryAttempts, id, currentDispatch.getDispatchNumber(), currentDispatch.getDispatchDetail1(),
                    currentDispatch.getDispatchDetail2(), currentDispatch.getDispatchDetail3(), currentDispatch.getDispatchDetail4());

            // The activity is notified only when setDispatchNumber reports true.
            if (setDispatchNumber("", 0)) {
                sendToActivity(FUNCTION_ABONADO_CALLE, "", "");
            }
        }
        // Both branches only log. Packet 11 is sent either way.
        if (centralLink != null && centralLink.isSlotActive(10) && ackHandler != null && ackHandler.isDataAck())
            DebugLog.debug(LOG_TAG, "Sending FIN_SERVEI(C09) and INI_SERVEI(C08) not acked and data disabled");
        else {
            DebugLog.debug(LOG_TAG, "Sending FIN_SERVEI(C09)");
        }
        sendPacket(11, null, null);

        // pinPadBusy is cleared only when the pinpad was ready and has been disconnected.
        if (ValidationUtils2.isPinPadReady()) {
            disconnectLorlavan();
            pinPadBusy = false;
        }

        // This is queued to the UI thread last, after every packet above has been sent.
        AppExecutors.getInstance().runOnUi(BravoServiceTask.create(this));

    }

    public static void setEl(boolean flag) {
        elFlag = flag;
    }

    private void processPredispatch(String encodedString) {

        MessageFrame predespacho = new MessageFrame();
        predespacho.parse(encodedString);
        // Fields 0 to 10 are read below, so fewer than 11 fields are rejected. In that case only
        // an error is logged and no answer is sent.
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

            // A predispatch whose id matches the accepted one is not shown again. The stored
            // answer, with the same state and mask, is sent back instead.
            if (acceptedPredispatch == null || !acceptedPredispatch.getField0().equals(predespacho.getField0())) {
                if (canLocate2()) {
                    Message msg = Message.obtain();
                    msg.what = FUNCTION_CODE_34;
                    Bundle b = new Bundle();
                    preDespacho = new MessageFrame();
                    preDespacho.parse(encodedString);
                    // The bundle carries fields 0, 7, 9 and 8, in that order and separated by
                    // newlines. The activity depends on this order.
                    b.putString("PREDISPATCH", preDespacho.getField0() + "\n" + preDespacho.getField7() + "\n" + preDespacho.getField9() + "\n" + preDespacho.getField8());
                    msg.setData(b);

                    try {
                        if(activityMessenger != null) {
                            activityMessenger.send(msg);
                            // The wait is the accept seconds plus 2 plus dispatchDelay. For
                            // example, 15 + 2 + 3 = 20. It is set only when the message was
                            // actually handed to the messenger.
                            predispatchPending = MeterConfig.getSecondsAcceptDispatch() + 2 + dispatchDelay;
                        }else{
                            DebugLog.error(LOG_TAG, "ERROR: couldn't send predispatch to TDActivity");
                            // If the screen cannot be reached, the predispatch is answered with
                            // state 4 and mask 255 so that it is not left without a reply.
                            sendPredispatchAnswer(predespacho.getField0(), stateOff, 4, 255);
                        }
                    } catch (RemoteException e) {
                        DebugLog.error(LOG_TAG, "ERROR: couldn't send predispatch to TDActivity" + e.getMessage());
                        sendPredispatchAnswer(predespacho.getField0(), stateOff, 4, 255);
                    }
                } else {
                    // This is the same answer as when delivery fails (0xff is 255). It is also
                    // marked so that the taxi is delocated when busy.
                    sendPredispatchAnswer(predespacho.getField0(), stateOff, 4, 0xff);
                    LocationTracker.setPendingDesubicarOcupado();
                }
            } else {
                sendPredispatchAnswer(acceptedPredispatch.getField0(), stateOff, acceptedPredispatch.getState(), acceptedPredispatch.getMask());
            }
        } else {
            DebugLog.error(LOG_TAG, "PREDESPACHO INCORRECTO");
        }

    }

    private void setForeground(boolean foreground) {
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
            // FLAG_NO_CLEAR keeps the user from swiping the notification away while the service is
            // in the foreground.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // The notification id must be non-zero for startForeground. stopForeground(true) also
            // removes the notification.
            startForeground(10072, notification);
        } else {
            stopForeground(true);
        }
    }

    public static boolean isEstadoCinco(int position) {
        return (position == CODE_FIVE);
    }

    private void startServicio(boolean enviarCtCur) {
        DebugLog.debug(LOG_TAG, "Start Service iniServei()");

        horaInicio = ConversionUtils.getCurrentDateTime(false);
        horaInicio = reorderDigits(horaInicio);
        // A copy of the reordered start time is kept alongside horaInicio.
        horaInicioCopia = horaInicio;

        // Packet 10 is sent only on request. The start time is recorded in either case.
        if (enviarCtCur) {
            sendPacket(10, null, null);
        }

        TripData trip = new TripData();
        // Without a current dispatch the trip is left empty. resetRecord then runs instead of
        // saveDispatch.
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
            resetRecord();
        }
    }

    /**
     * Identificar si estamos en el estado 3 o 4
     */
    public static boolean isEstadoTresOCuatro(int position) {
        return (position == CODE_THREE || position == CODE_FOUR);
    }



    /**
     * Only the length (at least 17) and the separator positions are checked: '/' at 2 and 5, ':'
     * at 11 and 14. Digits and the space at 8 are not checked.
     */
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
        // Requires centralLink to be non-null. It is dereferenced directly.
        return (centralLink.isSlotActive(0)
                || centralLink.isSlotActive(1)
                || centralLink.isSlotActive(2));
    }

    public static boolean isEstadoSeis(int position) {
        return (position == 6);
    }

    private boolean speakTts(String message) {
        boolean result = true;
        // Speech runs only on these screens and only when the ringer is neither silent nor
        // vibrate. The method returns false whenever nothing is spoken.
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
                // The flag is set before the service starts, so it is already true while speech is
                // launching.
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
        boolean retorno = false;

        // Only states 4, 5, 9 and 10 can locate. In any other state this returns false and leaves
        // motivoUbicacion unchanged. The checks run in order, so the reason given is the first one
        // that fails.
        switch (currentState) {
            case CODE_FIVE:
            case CODE_TEN:
            case 9:
            case CODE_FOUR:
                if (!isCentralAllowingLocate()) {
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

    public static boolean isTurnoDos() {
        return getTurnoMode() == 2;
    }

    /**
     * Recupera de almacenamiento los datos
     */
    protected void loadPreferences() {
        // currentState always restarts at 1. ESTADO is written in savePreferences but is not read
        // here.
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
        preferences = this.getSharedPreferences("smarttd", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ESTADO", currentState);
        editor.putString("telefono", phoneNumber);
        editor.putString("password", password);
        // apply() writes to disk asynchronously. The values are visible in memory at once.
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
        boolean result = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                result = true;
                // tipoRed holds the network type name only while connected, and is empty
                // otherwise.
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
        // cifrador starts as null, so it must be set before this is called.
        return cifrador.getCampo2(5, 89);
    }

    /**
     * Construir identificador de despacho: importes separados por '#', vacios si son 0
     */
    public String buildIdDespacho() {
        // Nine fields with eight '#' separators and no trailing one. Zero or negative values leave
        // their field empty. For example, meterAmount 1250, supl2 300 and the rest 0 give
        // CURRENCY_CODE + "#1250##300#####". Locale.US keeps the digits ASCII.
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

    public void sendTimer1Sec() {
        try {
            sendFrameToActivity3(FUNCTION_RECEIPT_PRINT, " ");
        } catch (RemoteException e) {
            DebugLog.error(LOG_TAG,"Not possible to sendTimer1SecTDActivity e=" + e.getMessage());
        }
    }

    public void vibrate() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            // The vibration itself runs on the looper the static handler was created on, not on
            // the new thread.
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

        // Everything up to the tail is concatenated with no separator. '#' is added only after the
        // tail, the key flag and the dispatch field.
        String retval = mensaje;
        // With no ackHandler the position is fourteen '0' characters and the tracking code is "0",
        // so the frame is still built.
        retval += ackHandler != null ? ackHandler.encodePosition() : "00000000000000";

        if (taxi) {
            retval += LocationTracker.getDriverId();
        }
        retval += ackHandler != null ? ackHandler.getTrackingCode() : "0";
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

}
