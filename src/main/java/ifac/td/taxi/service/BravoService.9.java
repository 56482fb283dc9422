package ifac.td.taxi.service;
import android.app.Service;
import android.content.Context;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacTTS;
import com.td.taxi.Util;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.transmission.TransmissionManager;
import ifac.td.taxi.prefs.AndroidVersion;
import ifac.td.taxi.display.DisplayUtils;
import ifac.td.taxi.view.activity.DispatchActivity;
import ifac.td.taxi.view.activity.TDActivity;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Servicio del taxímetro y de los despachos.
 */
public class BravoService extends Service implements BravoServiceCallback {

    public static final int CODE_26 = 26;
    public static final int MSG_ALERT = 29;
    public static final int CODE_36 = 36;
    public static final int CODE_39 = 39;
    public static final int CODE_43 = 43;
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int MSG_VERIFY = 47;
    public static final int CODE_48 = 48;
    /**
     * This holds the character '1'.
     */
    public static final char CHAR_ZERO_ONE = 49;
    public static final int TIMEOUT_MS = 900;
    public static final char CHAR_SEVEN = 55;
    public static final char CHAR_EIGHT = 56;
    public static final char CHAR_EQUALS = 61;
    public static final char CHAR_Z = 122;
    public static final int CODE_24 = 24;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_THIRTEEN = 13;
    public static final int CODE_SIXTEEN = 16;
    public static final int CODE_SEVENTEEN = 17;
    public static final int CODE_EIGHTEEN = 18;
    /**
     * This has the same value as CODE_24.
     */
    public static final int STATE_PENDING = 24;
    static private String LOG_TAG = "BravoService";
    private static int dispatchDelay = 3;
    private static int idleCounter = 0;
    public static String pendingDestination = "";
    public static String dispatchText = "";
    /**
     * Segundos que quedan del despacho pendiente
     */
    private static int nextDispatchTime = 0;
    /**
     * This is read once, when the class is loaded.
     */
    private static int timeoutCounter = readInitialCounter();
    /**
     * Indica que se ha transferido una llamada que hay que terminar
     */
    private static boolean btSent = false;
    public static boolean dispatchEnabled = false;
    private static int receiptNumber = 1;
    public int dispatchedMinimum = 0;
    public int airportMinFare = 0;
    public static int centralAmount = 0;
    public static int dispatchAmountShown = 0;
    public static int meterAmount = 0;
    public static int meterExtraAmount = 0;
    public static int extraCount = 0;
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
    public static String ticketTextJ = " ";
    public static int cardServiceCount = 0;
    public static int currentState = 1;
    public int supl1;
    public int supl2;
    public int flags;
    public int centralCode;
    public int serviceCode;
    public static boolean flagWaitingOpen = false;
    private static long askBravoCfgAckId = 0;
    private static Handler handler = new Handler();
    private static Messenger activityMessenger = null;
    public static AttributeConfig currentDispatch = null;
    public static AttributeConfig pendingDispatch = null;
    public static PreDispatch preDespacho = null;
    public static boolean flagLocked = false;
    public static TransmissionManager centralLink = null;
    public static LocationTracker ackHandler = null;
    private static TicketManager dataStore = null;
    public static CamposDatabase cifrador = null;
    private static boolean resetRequested = false;
    private static boolean pendingPair95 = false;
    private static int pair95First = 1;
    private static int pair95Second = 1;
    private static boolean pendingPair96 = false;
    private static int pair96First = 1;
    private static int pair96Second = 1;
    public static int autoRequestCountdown = 0;
    public static int pendingSeconds = -1;
    private static String pendingAuctionText = "";
    /**
     * Segundos que quedan hasta pedir la siguiente subasta
     */
    private static int auctionCountdown = 0;
    /**
     * Indica que ya se ha notificado que hay Internet
     */
    private static boolean configUpdated = false;
    private static String internetType = "";
    private static String tipoRed = "";
    private static int timeoutSeconds = 0;
    private static int tickCounter = 0;
    private static int internetOkCount = 0;
    private static int pendingRefresh = 0;
    private static int lastRefundValue = 0;
    private static String pendingMessage = "";
    private static boolean sendOnPending = false;
    private static boolean sendOffPending = false;
    private int predispatchPending = 0;
    private int dispatchAttempts = 0;
    public long distanceTenths = 0L;
    private String callLocation = "";
    private boolean readyFlag = true;
    public BluetoothLink eventSink = null;
    /**
     * Indica que el estado no se ha podido publicar y hay que reintentarlo
     */
    private boolean ticketReady = false;

    /**
     * Rellena los campos del ticket con los datos del servicio actual
     *
     * @param printTicket si se debe generar el texto del ticket
     * @return el importe total
     */
    public int writeCampos(boolean printTicket) {
        // If the tickets or campos cannot be loaded, nothing is written and dispatchAmountShown is
        // returned unchanged.
        int totalClose = dispatchAmountShown;
        if (cifrador == null) {
            DebugLog.debug(LOG_TAG, "Trying To Reload _campos...");
            cifrador = CamposDatabase.getInstance(this);
        }
        loadTickets();
        if ((dataStore != null) && (cifrador != null))

        {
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
            if (keepAlive) {
                cifrador.setCampo2(7, 32,
                        String.format(Locale.US, "%d", amountCount));
                cifrador.setCampo2(7, 33,
                        String.format(Locale.US, "%d", pendingCount));

                dataStore.getFlag(40, 1);
                dataStore.getFlag(42, 0);
                cifrador.setCampo2(28, 4, lastError);
                // Bit value 2 is used when lastError parses to 0, otherwise 4.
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
            String FiscalHash = "";
            // Fiscal data is read only when no ticket is being printed. With printTicket true,
            // FiscalHash stays empty, so the receipt update below never runs on a print.
            if ((printTicket == false) && (TDActivity.printer.getPollInterval())) {
                Fiscal = FiscalState.getNif();
                FiscalHash = FiscalState.getHashReduced();
            }
            cifrador.setCampo2(6, 69, Fiscal);
            // This is "0" when a NIF was obtained and "1" when the fiscal data is empty.
            cifrador.setCampo2(6, 71, Fiscal.length() > 0
                    ? "0"
                    : "1");
            cifrador.setCampo2(6, 70, FiscalHash);
            cifrador.setCampo2(6, 72, FiscalState.getSequenceStr());
            cifrador.setCampo2(6, 1, String.format(Locale.US,
                    "%d", nextReceiptNumber(10000)));
            cifrador.setCampo2(6, 2, horaInicio);
            cifrador.setCampo2(6, 3, horaInicioCopia);
            cifrador.setCampo2(6, 5, String.format(Locale.US, "%d", retryAttempts));
            cifrador.setCampo2(5, 12, String.format(Locale.US, "%d", distanceTenths));
            // Direcciones de recogida y destino
            String SPickup = "";
            String stDest = "";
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
            // Each call receives the string returned by the previous one, so these calls must keep
            // this order.
            SPickup = fillTicketLine(SPickup, 6, 0);
            SPickup = fillTicketLine(SPickup, 7, 45);
            SPickup = fillTicketLine(SPickup, 8, 46);
            SPickup = fillTicketLine(SPickup, 9, 47);
            SPickup = fillTicketLine(SPickup, 10, 48);
            SPickup = fillTicketLine(SPickup, 11, 49);
            SPickup = fillTicketLine(SPickup, 12, 50);
            // Two spaces are appended only when the destination is longer than one character.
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
            // Exactly one base amount is used, in this priority: airport minimum, dispatch
            // minimum, central amount, then meter. Fields 52, 53 and 54 mark which one with a
            // single "1"; meter and central both use 54.
            if (airportMinFare > 0)
            // Existe un mínimo
            {
                // In fast mode the supplements are zeroed before the total, so the total excludes
                // them and fields 10 to 14 print 0. These are stored fields, so the zeros persist
                // after this call.
                if (TDActivity.getFastMode())
                {
                    supl1 = 0;
                    supl2 = 0;
                    flags = 0;
                    centralCode = 0;
                    serviceCode = 0;
                    meterExtraAmount = 0;
                }
                // For example, a minimum of 2000 with 150 of meter extras, 0 extras and a dispatch
                // counter of 100 gives a total of 2250.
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
                // The central amount excludes meterExtraAmount and forces flags 15 to 19 to 0,
                // whatever the supplements hold.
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
            // Fields 4 and 17 both receive the same total.
            cifrador.setCampo2(6, 4,
                    String.format(Locale.US, "%d", totalClose));
            cifrador.setCampo2(6, 17,
                    String.format(Locale.US, "%d", totalClose));
            // When dispatches are enabled, this overrides flags 86 and 26 as set by whichever
            // branch ran above.
            if (dispatchEnabled)
            {
                dataStore.getFlag(86, 1);
                dataStore.getFlag(26, 0);
            }

            String ticketA = "";
            // Ticket text is also built when a fiscal hash exists, so the stored receipt has a
            // body. Otherwise pendingDestination is cleared to an empty string.
            if ((printTicket == true) || (FiscalHash.length() > 0)) {
                if ((keepAlive) && (callLocation != null) && (callLocation.length() > 1)) {
                    cifrador.setCampo2(28, 0, callLocation);
                }
                // Sections 0, 1, 2, 4, 5 and 6 are joined in this order; section 3 is not
                // included.
                ticketA = ticketA + dataStore.buildTicketText(0);
                ticketA = ticketA + dataStore.buildTicketText(1);
                ticketA = ticketA + dataStore.buildTicketText(2);
                ticketA = ticketA + dataStore.buildTicketText(4);
                ticketA = ticketA + dataStore.buildTicketText(5);
                ticketA = ticketA + dataStore.buildTicketText(6);
            }
            pendingDestination = ticketA;
            if (FiscalHash.length() > 0) {
                // This reads dispatchText before it is overwritten a few lines below, so the
                // stored receipt carries the time and amount line from the previous call.
                updateReciboPortugal(dispatchText + "||$$" + pendingDestination);
            }
            NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
            // For example, an amount of 1250 is formatted as 12.50 in the default locale's
            // currency.
            String formatedAddress = moneyFormat.format(dispatchAmountShown / 100.0);
            dispatchText = Util.getCurrentTime() + "    " + formatedAddress;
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
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("STATE", currentState);
        msg.setData(bundle);
        try
        {
            // A failed or impossible send sets ticketReady, so processTimers retries publishing on
            // odd ticks until a send succeeds.
            if (activityMessenger != null)
            {
                activityMessenger.send(msg);
                ticketReady = false;
            } else {
                ticketReady = true;
                DebugLog.error(LOG_TAG, "publishPublicState() " + "mMessenger==null");
            }
        } catch (RemoteException e1) {
            ticketReady = true;
            DebugLog.error(LOG_TAG, "ERROR in publishPublicState " + e1.getMessage());
            // This counter grows on every RemoteException from the send.
            TDActivity.gpsMode++;
        }
    }

    /**
     * Reenvía las teclas 8 y 9 al LocationTracker
     */
    public void forwardDispatchKey(int boton) {
        if (boton == 8 || boton == 9) {
            // ackHandler must already be set when keys 8 or 9 arrive.
            ackHandler.onKey(boton);
        }
    }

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
        // The call location is written after section 11 is built, so it can appear only in section
        // 15.
        if ((keepAlive) && (callLocation != null) && (callLocation.length() > 1)) {
            cifrador.setCampo2(28, 0, callLocation);
        }
        ticketA = ticketA + this.dataStore.buildTicketText(15);
        DebugLog.debug(LOG_TAG, Util.bytesToHex(ticketA.getBytes()));
        this.sendText(ticketA, false);
    }

    /**
     * Hace sonar un tono durante 300 ms
     */
    public void playTone(final int tone)
    {
        Thread SendTone = new Thread(new Runnable() {

            @Override
            public void run() {
                // The new thread only posts the work. The tone and the 300 ms sleep run on the
                // thread that owns the static handler and block it for that time.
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
                            // Failures to create or play the tone are logged and ignored. The
                            // generator is created and released on each call.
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
        boolean allowReconnect = true;
        updateTtsState();
        boolean voiceidle = !IfacTTS.isSpeaking();
        // lastRefundValue moves from 1 to 2 when the voice is idle and screen 7 is shown. At 2,
        // the alert repeats while screen 7 stays and is stopped on leaving it. Leaving screen 7
        // always returns the value to 0.
        if (voiceidle && lastRefundValue == 1) {
            if (TDActivity.screenState == 7) {
                startTtsAlert();
                lastRefundValue = 2;
            } else {
                lastRefundValue = 0;
            }
        } else if (lastRefundValue == 2) {
            if (TDActivity.screenState != 7) {
                stopTtsAlert();
                lastRefundValue = 0;
            } else {
                startTtsAlert();
            }
        }
        if (timeoutSeconds > 0)
        {
            timeoutSeconds--;
        }
        if (eventSink != null) {
            if (AndroidVersion.isNougatOrLater()) {
                // Con la pantalla encendida o el taxímetro ocupado no se permite reconectar
                BluetoothLink.setReconnectEnabled(DisplayUtils.isScreenOn(this) || isTaximeterBusy() ? false : allowReconnect);
            }
            eventSink.tick();
        }
        if (ackHandler != null) {
            ackHandler.onTimerTick();
        }
        processTimers();
        if (centralLink != null)
        {
            centralLink.tick();
        }
        pollLorlavanResponse();
        if (isConnected()
                && (askBravoCfgAckId == 0)
                && (!needsBravoConfig())) {
            setReceivingState(false);
        }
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
        boolean isAlarmeActiva = isAlarmPending();
        if (isAlarmeActiva) {
            clearDispatch();
            setManualMode(false);
        }
        // An "on" message takes precedence. A pending "off" waits for a later tick if both are
        // set.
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
        // Nothing happens when the state does not change, so pendingCount is kept.
        if (isReady() != ready)
        {
            // The code is read before readyFlag changes. The pending event is replayed only on the
            // change to ready, and only when the code is positive.
            int code = getStateCode();
            setPendingCount(0);
            readyFlag = ready;
            if ((ready) && (code > 0)) {
                handleEvent(code, "");
            }
        }
    }

    /**
     * @return 1 si la actualizacion se ha realizado correctamente, 0 si no
     */
    public int updateReciboPortugal(String mensaje) {
        // This returns 0 only on SQLException. Any other exception reaches the caller.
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
        boolean hayInternet = this.checkNetwork();
        // OK checks are not reset by failed checks before confirmation. Three successful checks
        // are needed in total, not three in a row. The count resets only when a confirmed
        // connection is lost.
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
        boolean booWifiDisabled = false;
        boolean booDataDisabled = false;
        boolean booDatosDesactivados = true;
        try {
            WifiManager myWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // This holds whether Wi-Fi is enabled, despite the variable name.
            booWifiDisabled = myWifiManager.isWifiEnabled();
        } catch (Exception error) {
            DebugLog.error(LOG_TAG, "Exception datosEstanDesactivados() wifi " + error.getMessage());
        }
        try {
            ConnectivityManager connec =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileData = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileData != null) && (mobileData.isConnected())) {
                // This is true when mobile data is connected, despite the variable name.
                booDataDisabled = true;
            }
        } catch (Exception error) {
            DebugLog.error(LOG_TAG, "Exception datosEstanDesactivados() mobileData " + error.getMessage());
        }
        // This returns true only when checkNetwork fails and mobile data is not connected. The
        // Wi-Fi state is only logged. A failed lookup leaves its flag false.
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
        updateInternetStatus();
        if (nextDispatchTime > 0)
        // Despacho pendiente
        {
            nextDispatchTime--;
            // The counter stops at -1. When it reaches 0, the call is transferred once, and it is
            // set to -1 so the transfer is not repeated.
            if (timeoutCounter >= 0)
            {
                timeoutCounter--;
            }
            DebugLog.debug(LOG_TAG, "mPendingToDoCall: " + Integer.toString(timeoutCounter));
            DebugLog.debug(LOG_TAG, "mDespachoPendiente=" + nextDispatchTime);
            // This counts consecutive ticks with the dispatch screen finished while a dispatch is
            // still pending. On the third such tick, the screen's last result is sent again.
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
                sendTaxiCommand(DispatchActivity.getResultCode(),
                        DispatchActivity.getDispatchNumber(),
                        DispatchActivity.getPredispatch(),
                        DispatchActivity.getTime(),
                        DispatchActivity.getAutoAccept());
            } else {
                // When the countdown reaches dispatchDelay, the alert stops. The alert below only
                // sounds while more than dispatchDelay ticks remain.
                if (nextDispatchTime == dispatchDelay) {
                    stopTtsAlert();
                    sendCancelToActivity(7);
                }
                // Putting the counter back to 1 makes the next tick count down to 0 again, so code
                // 8 with the pending dispatch code is sent again on every tick until something
                // else clears the dispatch. For example, 1 becomes 0 (send), is reset to 1, then
                // becomes 0 again (send).
                if (nextDispatchTime == 0) {
                    sendCancelToActivity(7);
                    nextDispatchTime = 1;
                    if (pendingDispatch != null) {
                        setParameters2(8, 2, pendingDispatch.getCode(), 255);
                    }
                } else if (nextDispatchTime > dispatchDelay)
                // Esperando a que se acepte o se cierre el despacho
                {
                    if ((timeoutCounter == 0)) {
                        timeoutCounter = -1;
                        btSent = AppUtils.transferPhoneCall2(this, buildDispatchText());
                    }
                    startTtsAlert();
                }
            }
        } else if (predispatchPending > 0) {
            predispatchPending--;
            if (predispatchPending == 0)
            {
                sendCancelToActivity(7);
                // This has the same pattern as the dispatch countdown. Code 27 is sent again on
                // every tick until something else clears the predispatch.
                predispatchPending = 1;
                if (preDespacho != null)
                {
                    setParameters2(27, 2, preDespacho.getCode(), 255);
                    if (preDespacho.getType().equals("1")) {
                        LocationTracker.setPendingDesubicarOcupado();
                    }
                }
            } else {
                startTtsAlert();
            }
        } else if ((nextDispatchTime == 0) && (btSent))
        {
            btSent = false;
            AppUtils.endCall2(this);
        }
        // Wrapping at the even value 10000 keeps odd and even ticks alternating, so state
        // publishing is retried every other tick.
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
        // At most one of these three actions runs per tick. Requests that lose out wait for a
        // later tick.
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
        if (isTurnoDos())
        {
            setDispatchLocked(false);
            setParameters2(CODE_EIGHTEEN, 0, "", 0);
        }
        if (updateBluetoothCountdowns()) {
            TDActivity.connected = true;
        }
        // While the dispatch timeout holds in state 3, code 5 is sent on the first tick and then
        // every 16 ticks. The countdown runs from 15 to 0 before each resend.
        if (currentState == CODE_THREE)
        {
            if (isDispatchTimeout()) {
                if (autoRequestCountdown == 0) {
                    this.setParameters2(CODE_FIVE, 0, "", 0);
                    autoRequestCountdown = 15;
                } else {
                    autoRequestCountdown--;
                }
                pendingSeconds = 1;
            }
        }
        // When idleCounter reaches 0, one auction request is made. It stays at 0 until set
        // elsewhere.
        if (BravoService.idleCounter > 0)
        {
            idleCounter--;
            if (idleCounter == 0) {
                this.requestAuction();
            }
        }
        if (TDActivity.refreshPending && TDActivity.refreshCount > 0) {
            refreshScreen();
        }
        // pendingRefresh is never reset here. From the 21st tick of real driving in states 1, 2, 3
        // or 6, code 21 is sent on every such tick.
        switch (currentState) {
            case 1:
            case 2:
            case 3:
            case 6:
                if (isRealDriving())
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
     * Clase Binder para interaccionar con el servicio
     *
     */
    public class BravoBinder extends Binder {
        /**
         * Devuelve el servicio
         *
         * @return el servicio
         */
        public BravoService getService() {
            // Clients bound in the same process get this instance and call its methods directly.
            return BravoService.this;
        }
    }

}
