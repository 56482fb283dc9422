package ifac.td.taxi.service;
import android.app.Service;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;
import com.td.taxi.AttributeConfig;
import com.td.taxi.CamposDatabase;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacAddress;
import com.td.taxi.NumberParser;
import com.td.taxi.TripData;

import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.database.repository.TripRepository;
import ifac.td.taxi.model.trip.builder.InvoiceLineBuilder;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.presentation.invoice.InvoiceForDispatchPresenter;
import ifac.td.taxi.cache.RepeatingTripTask;
import ifac.td.taxi.view.activity.TDActivity;
import ifac.td.taxi.view.trip.TripDataCalculationTask;
import java.util.Calendar;

public class BravoService extends Service implements BravoServiceCallback {

    static public final int STATUS_CODE_32 = 32;
    static public final int STATUS_CODE_33 = 33;
    static public final int CODE_43 = 43;
    static public final int CODE_STOP_44 = 44;
    static public final int CODE_TIMEOUT_45 = 45;
    static public final int CODE_UPDATE_46 = 46;
    static public final char CHAR_ZERO_ONE = '1';
    static public final int TIMEOUT_MS = 900;
    static public final char CHAR_SEVEN = '7';
    static public final char CHAR_EIGHT = '8';
    static public final char CHAR_GREATER = '>';

    static public final int CODE_ZERO = 0;
    static public final int CODE_ONE = 1;
    static public final int CODE_TWO = 2;
    static public final int CODE_THREE = 3;
    static public final int CODE_FOUR = 4;
    static public final int CODE_FIVE = 5;
    static public final int CODE_SIX = 6;
    static public final int CODE_SEVEN = 7;
    static public final int CODE_EIGHT = 8;
    static public final int CODE_NINE = 9;
    static public final int CODE_TEN = 10;
    static public final int CODE_ELEVEN = 11;
    static public final int CODE_SEVENTEEN = 17;
    static public final int CODE_EIGHTEEN = 18;
    static public final int CODE_TWENTY_THREE = 23;

    private static String LOG_TAG = BravoService.class.getSimpleName();

    /**
     * Appended to the invoice note after "||$$" outside simplified mode.
     */
    public static String pendingDestination = "";
    public static String invoiceNote = "";
    public static boolean dispatchEnabled = false;
    private static int receiptNumber = 1;


    /**
     * When positive during a waiting dispatch, this replaces the meter amount as the shown amount.
     */
    public static int centralAmount = 0;  // IMPORTE_CENTRAL
    public static int dispatchAmountShown = 0;

    public static int meterAmount = 0;      // CARRERA TAXIMETRO
    public static int meterExtraAmount = 0;      // SUPLEMENTOS TAXIMETRO
    public static int userAmount = 0;
    public static int userExtraAmount = 0;
    public static int ticketCounter = 0;
    public static int dispatchCounter = 0;
    public static int retryAttempts = 0;         // DIST
    private static int serviceKind = 2;
    public static String horaInicio = "";   // INI
    public static String horaInicioCopia = "";   // FIN
    private static int paymentMode = 0;
    public static boolean flagWaitingOpen = false;

    /**
     * Unlike the other ack ids, this one is static and shared across instances.
     */
    private static long askBravoCfgAckId = 0L;

    /**
     * Activity to be reported
     */
    private static Messenger activityMessenger = null;

    /**
     * current dispatch or auction
     */
    public static AttributeConfig currentDispatch = null;

    /**
     * Changed only through setActive, which refreshes the activity on every change.
     */
    private static boolean activeFlag2 = false;


    public static LocationTracker ackHandler = null;

    public static CamposDatabase cifrador = null;

    /**
     * Loaded from settings when an auction request is acknowledged.
     */
    private static int auctionCountdown = 0;            // TIEMPO PARA SIGUIENTE SUBASTA (SEGUNDOS)
    private static String currentLocation = "";

    /**
     * last state of the dispatch
     */
    private static String dispatchState = "NONE";
    private static boolean dispatchPending = false;

    public int supl1;   // SUPL1
    public int supl2;   // SUPL2
    public int flags;   // SUPL3
    public int centralCode;   // SUPL4
    public int serviceCode;   // SUPLA

    private InvoiceForDispatchPresenter dataSender;
    private TripDataCalculationTask dialog;

    public int dispatchedMinimum = 0; //Carrera Minima asignada recibida en despacho
    public int airportMinFare = 0;
    public long distanceTenths = 0;

    private long ackIdA = 0;
    private long ackIdB = 0;
    private long ackIdC = 0;
    private long ackIdRoute = 0;
    private long ackIdFare = 0;
    private long ackIdAuction = 0;    // ack subasta
    private long abonadoCallId = 0;   // ack abonado calle
    private long ackIdNotice = 0;
    private long ackIdPosition = 0;
    private long ackIdHeartbeat = 0;
    private long ackIdTelemetry = 0;
    private long ackIdPayment = 0;

    private boolean connectedFlag = false;
    private boolean readyFlag = true;
    private int pendingCount2 = 0;

    /**
     * Link to the bluetooth device
     */
    public BluetoothLink eventSink = null;

    /**
     * @return the ready flag
     */
    public boolean isReady() {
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

        // Frame: "M1001", header, key digit (1 on, 0 off), dispatched digit, status code, ">",
        // "#", optional dispatch status, "#".
        message = "M1001" + BravoService.buildFrameHeader();

        message += BluetoothLink.isKeyOn() ? "1" : "0";
        message += LocationTracker.isDispatched() ? "1" : "0";
        message += LocationTracker.getStatusCode();
        message += ">";
        message += "#";
        // With no current dispatch the frame ends in "##".
        if (currentDispatch != null) {
            message += currentDispatch.getStatusData();
        }
        message += "#";           // MARKER END OF MESSAGE

        DebugLog.debug(LOG_TAG, message);
        return message;
    }


    @Override
    public void onStarted() {
        // Success and error text both go out under what 24 with key "MENSAJE". Only the string
        // differs.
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


        // When printing goes to the screen, the text is forwarded under what 46 (with the extra
        // flag) or 47 (without it). This always returns true, even for empty text or with no
        // Bluetooth link.
        if (TDActivity.isPrinterOnScreen()) {

            if (dimiltante) {
                sendStringToActivity2(46, "BUF", inData);
            } else {
                sendStringToActivity2(47, "BUF", inData);
            }

            return bSent;
        }


        if (eventSink == null || inData == null || inData.length() <= 0) {
            bSent = false;
        } else {
            if (dimiltante) {
                // With the flag set, a carriage return and five line feeds are appended after the
                // text.
                data = inData + "\r\n\n\n\n\n";
            } else {
                data = inData;
            }

            // true here means the text was handed to eventSink, not that it was printed.
            eventSink.sendText(data);
        }
        return bSent;
    }


    void saveInvoice() {

        try {

            String desdeCoordenadas = "";
            String hastaCoordenadas = "";
            String desdeLugar = "";
            String hastaLugar = "";

            // If no trip row exists, RepeatingTripTask is run first. If findLatest is still null
            // afterwards, the dereference throws, the catch below logs it, and no invoice line is
            // saved.
            if (TripRepository.findLatest() == null) {
                (new RepeatingTripTask()).run();
            }
            int lastInvoice = TripRepository.findLatest().invoiceNumber;
            // With no current trip, the coordinates and place names stay empty strings.
            TripData tripData = dialog.getCurrent();
            if (tripData != null) {
                IfacAddress from = tripData.getPickUp();
                IfacAddress dest = tripData.getDropOff();
                desdeCoordenadas = TDActivity.formatCoordinates(from.getNmeaCoordinates());
                hastaCoordenadas = TDActivity.formatCoordinates(dest.getNmeaCoordinates());
                desdeLugar = from.getCity() + " " + from.getStreetName() + " " + from.getStreetNumber();
                hastaLugar = dest.getCity() + " " + dest.getStreetName() + " " + dest.getStreetNumber();
            }
            // A waiting dispatch replaces the pickup place with the dispatch origin. The
            // coordinates still come from the trip.
            if (flagWaitingOpen && currentDispatch != null) {
                desdeLugar = currentDispatch.getOrigin();
            }


            // Both branches write the same fields. Only the notes differ: simplified mode stores
            // an empty note instead of the note, "||$$" and the pending destination.
            if (!TDActivity.device.isSimplifiedMode()) {

                new InvoiceLineBuilder()
                        .receipt(receiptNumber)
                        .zone(getZoneCode())
                        .timestamp(Calendar.getInstance().getTime().getTime())
                        .paymentMode(paymentMode)
                        .fare(meterAmount)
                        .driver(TDActivity.getDriverCode())
                        .fromCoordinates(desdeCoordenadas)
                        .toCoordinates(hastaCoordenadas)
                        .fromPlace(desdeLugar)
                        .toPlace(hastaLugar)
                        .vehicleCode(TicketManager.format(16, 11, cifrador.getField(5, 12)).trim())
                        .lastInvoice(lastInvoice)
                        .extras(meterExtraAmount)
                        .startTime(horaInicio)
                        .endTime(horaInicioCopia)
                        .ticketCounter(ticketCounter)
                        .retryAttempts(retryAttempts)
                        .dispatchState(dispatchState)
                        .dispatchCounter(dispatchCounter)
                        .notes(invoiceNote + "||$$" + pendingDestination)
                        .location(currentLocation)
                        .build()
                        .save();
            } else {

                new InvoiceLineBuilder()
                        .receipt(receiptNumber)
                        .zone(getZoneCode())
                        .timestamp(Calendar.getInstance().getTime().getTime())
                        .paymentMode(paymentMode)
                        .fare(meterAmount)
                        .driver(TDActivity.getDriverCode())
                        .fromCoordinates(desdeCoordenadas)
                        .toCoordinates(hastaCoordenadas)
                        .fromPlace(desdeLugar)
                        .toPlace(hastaLugar)
                        .vehicleCode(TicketManager.format(16, 11, cifrador.getField(5, 12)).trim())
                        .lastInvoice(lastInvoice)
                        .extras(meterExtraAmount)
                        .startTime(horaInicio)
                        .endTime(horaInicioCopia)
                        .ticketCounter(ticketCounter)
                        .retryAttempts(retryAttempts)
                        .dispatchState(dispatchState)
                        .dispatchCounter(dispatchCounter)
                        .notes("")
                        .location(currentLocation)
                        .build()
                        .save();

            }

            // The invoice is generated only if saving did not throw. Any exception in this method
            // is logged and swallowed.
            dataSender.generateInvoice();

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "exception happened: " + e.getMessage());
            e.printStackTrace();
        }
    }


    public void sendFrameToActivity3(int what, String data) {
        // Nothing happens, including the state resets in cases 10 and 8, unless the service is
        // connected and an activity messenger is registered.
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
                    // An empty status is sent as a single space, so the key always carries a
                    // non-empty value.
                    if (data.length() > 0) {
                        abBundle.putString("STATUSLPT", data);
                    } else {
                        abBundle.putString("STATUSLPT", " ");
                    }
                    break;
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
                    // meterAmount and meterExtraAmount were zeroed just above, so actualImporte is
                    // always 0 here and any positive airport minimum applies. For example, a
                    // minimum of 1500 gives airportMinFare 1500 and dispatchAmountShown 1500.
                    int actualImporte = 0;

                    if (LocationTracker.isAirportZone()) {
                        minAirportValue = TDActivity.getAirportMinFare();
                        actualImporte = meterAmount;
                        if (TDActivity.isAirportMinWithExtras()) {
                            actualImporte += meterExtraAmount;
                        }
                    }

                    // Priority is fixed: an amount from the central wins over the airport minimum,
                    // which wins over the dispatch minimum. Only one of the three branches can set
                    // dispatchAmountShown.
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

                        // With extras counted against the minimum, the extras are zeroed first, so
                        // the shown amount equals the minimum. For example, minimum 2000, fare
                        // 1500, extras 300: counting extras, 1800 < 2000 shows 2000; not counting
                        // extras, 1500 < 2000 shows 2300.
                        dispatchAmountShown = minAirportValue + meterExtraAmount;
                    } else if (flagWaitingOpen) {
                        // Config field (5,249) enables the dispatch minimum only when it parses to
                        // a positive integer. Empty or unparsable text counts as disabled.
                        String strHayCarreraMinDespacho = cifrador.getField(5, 249);
                        int nHayCorsaMinDesp = 0;
                        if (strHayCarreraMinDespacho.length() > 0) {
                            try {
                                nHayCorsaMinDesp = Integer.parseInt(strHayCarreraMinDespacho);
                            } catch (NumberFormatException e) {
                                DebugLog.error(LOG_TAG, "ERROR formato importe nHayCorsaMinDesp");
                            }
                        }
                        if (nHayCorsaMinDesp > 0) {
                            String strCarreraMinDespacho = cifrador.getField(5, 250);
                            int nCorsaMinimaDespacho = 0;
                            if (strCarreraMinDespacho.length() > 0) {
                                try {
                                    nCorsaMinimaDespacho = Integer.parseInt(strCarreraMinDespacho);
                                } catch (NumberFormatException e) {
                                    DebugLog.error(LOG_TAG, "ERROR formato importe nCorsaMinimaDespacho");
                                }
                            }
                            DebugLog.debug(LOG_TAG, "SI HAY CARRERA MINIMA DESPACHO = " + nCorsaMinimaDespacho);
                            // The dispatch minimum is applied only when strictly greater than the
                            // meter fare, and extras are added on top. For example, minimum 1000,
                            // fare 800, extras 200 shows 1200.
                            if (nCorsaMinimaDespacho > meterAmount) {
                                dispatchedMinimum = nCorsaMinimaDespacho;
                                dispatchAmountShown = dispatchedMinimum + meterExtraAmount;
                            }
                        } else {
                            DebugLog.debug(LOG_TAG, "NO HAY CARRERA MINIMA DESPACHO");
                        }
                    }

                    abBundle.putInt("MODIFICAR", 1); // 0 INICIO, 1 MODIFICA
                    // && short-circuits, so isDispatchService is only called while flagWaitingOpen
                    // is true.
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
                case 8:
                    // While a service is active, meter updates are neither applied nor reported.
                    if (isServiceActive()) {
                        bSend = false;
                        break;
                    }
                    dispatchEnabled = false;
                    if (eventSink != null) {
                        // An individual meter that repeats the last service number is treated as
                        // an update of that service, not as a new one.
                        if (BluetoothLink.isIndividualMeter() && eventSink.taximeterData.serviceNumber == getLastServiceIndex()) {
                            // Same service number on an individual meter: only the fare may have changed
                            if (getPendingRequestCode() != eventSink.taximeterData.fare || getManualDispatchNumber() != eventSink.taximeterData.extras) {
                                setPendingRequestCode(eventSink.taximeterData.fare);
                                setManualDispatchNumber(eventSink.taximeterData.extras);
                                setDispatchPending(true);
                                code = 0;
                            } else {
                                // Same service with unchanged fare and extras: nothing is copied
                                // and nothing is sent, so repeated identical frames are ignored.
                                bSend = false;
                                break;
                            }
                        } else {
                            // A new service
                            incrementCounter();
                            setLastServiceIndex(eventSink.taximeterData.serviceNumber);
                            setTaximeterServiceCount(eventSink.taximeterData.serviceNumber);
                            setPendingRequestCode(eventSink.taximeterData.fare);
                            setManualDispatchNumber(eventSink.taximeterData.extras);
                            setDispatchPending(false);
                            code = 1;
                        }

                        // Reached on both meter paths, so the displayed fields always mirror the
                        // latest meter frame.
                        meterAmount = eventSink.taximeterData.fare;
                        meterExtraAmount = eventSink.taximeterData.extras;
                        dispatchAmountShown = meterAmount + meterExtraAmount;
                        supl1 = eventSink.taximeterData.supplement1;
                        supl2 = eventSink.taximeterData.supplement2;
                        flags = eventSink.taximeterData.supplement3;
                        centralCode = eventSink.taximeterData.supplement4;
                        serviceCode = eventSink.taximeterData.supplementA;
                        retryAttempts = eventSink.taximeterData.distance;
                        serviceKind = eventSink.taximeterData.serviceType;
                        horaInicio = eventSink.taximeterData.startTime;
                        horaInicioCopia = eventSink.taximeterData.endTime;
                        distanceTenths = eventSink.taximeterData.distanceTenths;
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
                    // userAmount and userExtraAmount hold the raw meter values before any central
                    // or minimum adjustment. The central branch below zeroes meterExtraAmount but
                    // not userExtraAmount.
                    userAmount = meterAmount;
                    userExtraAmount = meterExtraAmount;
                    dispatchCounter = 0;
                    ticketCounter = 0;
                    dispatchedMinimum = 0;
                    airportMinFare = 0;

                    // Carrera Aeropuerto:
                    minAirportValue = 0;
                    actualImporte = 0;

                    if (LocationTracker.isAirportZone()) {
                        minAirportValue = TDActivity.getAirportMinFare();
                        // Unlike case 10, meterAmount here is the fare just read from the meter,
                        // so the airport minimum applies only when the real fare (plus extras, if
                        // configured) is below it.
                        actualImporte = meterAmount;
                        if (TDActivity.isAirportMinWithExtras()) {
                            actualImporte += meterExtraAmount;
                        }
                    }

                    // Same priority as in case 10. Extras are cleared when the central amount is
                    // used.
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
                        String strHayCarreraMinDespacho = cifrador.getField(5, 249);
                        int nHayCorsaMinDesp = 0;
                        if (strHayCarreraMinDespacho.length() > 0) {
                            try {
                                nHayCorsaMinDesp = Integer.parseInt(strHayCarreraMinDespacho);
                            } catch (NumberFormatException e) {
                                DebugLog.error(LOG_TAG, "ERROR formato importe nHayCorsaMinDesp");
                            }
                        }
                        if (nHayCorsaMinDesp > 0) {
                            String strCarreraMinDespacho = cifrador.getField(5, 250);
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
                    // Cases 9 and 11 are also suppressed while a service is active.
                    if (isServiceActive()) {
                        bSend = false;
                        break;
                    }
                    // Without a Bluetooth link, fare and extras are reported as 0.
                    abBundle.putInt("CARRERA", eventSink != null ? eventSink.taximeterData.currentFare : 0);
                    abBundle.putInt("SUPL", eventSink != null ? eventSink.taximeterData.extras : 0);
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
                    int lengthFirstNumber = NumberParser.parse(String.valueOf(data.charAt(1)));
                    int posSkyglassVolume = 2;
                    abBundle.putInt("SKYGLASS_VOLUME", NumberParser.parse(data.substring(posSkyglassVolume, lengthFirstNumber + posSkyglassVolume)));
                    int posIntensidadSky = posSkyglassVolume + lengthFirstNumber + 1;
                    int lengthSecondNumber = NumberParser.parse(String.valueOf(data.charAt(posIntensidadSky - 1)));
                    abBundle.putInt("SKYGLASS_INTENSITY", NumberParser.parse(data.substring(posIntensidadSky, posIntensidadSky + lengthSecondNumber)));
                    // Courtesy is always read from the final character, whatever lies between it
                    // and the intensity.
                    abBundle.putInt("CONFIG_COURTESY", NumberParser.parse(String.valueOf(data.charAt(data.length() - 1))));

                    break;
                case 58:
                    String tiempoSubastaConAbonado;
                    // Only the part before the first comma is used. For example, "12,x" gives 12
                    // minutes.
                    if (data.contains(",")) {
                        tiempoSubastaConAbonado = data.substring(0, data.indexOf(","));
                    } else {
                        tiempoSubastaConAbonado = data;
                    }
                    abBundle.putInt("LEFT_TIME_IN_MINUTES", NumberParser.parse(tiempoSubastaConAbonado));
                    break;
                case 13:
                    abBundle.putString("LIBRESUFFIX", data.length() > 0 ? data : "");
                    break;
                default:
                    break;
            }
            // With bSend false the message is dropped, but any state already changed in case 8
            // stays changed.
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

    public void onAckReceived(long ackId) {
        // An ack of 0 is ignored because 0 marks an empty slot. Without this check it would match
        // every idle slot. Each matched slot is reset to 0, so a repeated ack falls through to
        // ackHandler.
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
                // The countdown is reloaded from settings only when the auction request is
                // acknowledged.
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
            } else if (ackId == askBravoCfgAckId) {
                askBravoCfgAckId = 0L;
                DebugLog.debug(LOG_TAG, "ACK AskForBravoCfg");
            } else {
                // Acks matching none of this service's pending ids are handed to ackHandler. If
                // two slots ever hold the same id, only the first one in this chain is cleared.
                ackHandler.onAck(ackId);  // any other ack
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
        // Both values must be positive. Otherwise nothing is sent and ackIdRoute keeps its
        // previous id.
        if (from > 0 && dest > 0) {
            String data = BravoService.buildRequest("95", from, dest);
            // The value returned by computeCrc is kept in ackIdRoute so onAckReceived can match
            // the reply.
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
        // Same rule as sendPair95: nonpositive values send nothing and leave ackIdFare unchanged.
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
        // The flag is static, so it is shared by every instance. The activity is refreshed only
        // when the value actually changes.
        if (active != activeFlag2) {
            activeFlag2 = active;
            refreshTDActivity();
        }
    }
}
