package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cybevel.config.TaxiSettings;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import java.util.Calendar;
import java.util.Locale;

public class TDActivity extends Activity
        implements View.OnClickListener {

    private static String TAG = "TDActivity";

    /**
     * Request codes are matched by integer value alone. Constants that share a value here, such as
     * 1, 19, 20 and 27, cannot be told apart in onActivityResult.
     */
    public static final int CODE_VOLVER = 1;
    public static final int CODE_IMPRESORA_INGENICO = 4;

    public static final int CODE_ONE_ALT = 1;

    public static final int CODE_8 = 8;
    public static final int REQUEST_CODE_9 = 9;


    public static final int CODE_10 = 10;
    public static final int REQUEST_CODE_11 = 11;

    public static final int CODE_12 = 12;

    public static final int REQUEST_CODE_13 = 13;
    public static final int REQUEST_CODE_14 = 14;
    public static final int REQUEST_CODE_15 = 15;
    public static final int MSG_STOP_CHECK = 16;
    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_22 = 22;
    public static final int CODE_DISPLAY_RESULT = 23;
    public static final int MSG_SCREEN_MESSAGE = 24;
    public static final int MSG_SCREEN_RING = 25;
    public static final int DIALOG_VOICE_PROMPT = 26;
    public static final int REQUEST_CODE_27_ALT = 27;
    public static final int DIALOG_RECEIPT_TEXT = 28;


    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;

    public static final int CODE_37 = 37;

    public static final int CODE_TTS = 1;
    public static final int CODE_SECOND_STEP = 2;

    public static final int CODE_24 = 24;

    public static final int CODE_48 = 48;

    public static final int CODE_51 = 51;
    public static final int CODE_53 = 53;

    public static final String LIGHT_ON_KEY = "LIGHT_ON";

    public static String BUILD_DATE = "2017-09-12";

    /**
     * These fields are static, so they are shared by every instance and survive the activity being
     * recreated while the process lives.
     */
    public static int counter = 0;
    public static int maxValue = 99;
    public static boolean addFlag = true;
    public static TaxiSettings printer = new TaxiSettings();

    public static String currencyCode = "978";
    public static String lastMessage = "";
    public static String bravoCfgDefault = "000";

    public static String lastVersionCode = "000";
    public static boolean zonesOk = true;
    public static String deviceManufacturer = "";


    public static TaxiSettings cardReaderDevice = null;


    public static int pendingReceiptCount = 0;


    private static int carreraScreen = 0;
    private static int extrasAmount = 0;


    public static int currentState = 1;

    public static String dialogText = "";
    public static String cancelMessage = "";
    public static String dialogMessage = "";
    public static String detailMessage = "";
    public static int pendingAction = 0;
    public static boolean importesTimeoutActive = false;
    private static boolean importesOpen = false;

    public static boolean firmaShown = false;
    public static int screenState = 0;

    public static boolean featureFlag = false;
    private static boolean clientInTaxiBlocked = false;


    private static boolean dispatchBlocked = false;


    public static String clientPhone = "";
    private static int slotPrint = -1;
    private static int slotNavigation = -1;
    private static int slotCall = -1;
    private static int slotDoor = -1;
    private static int slotClientInTaxi = -1;
    private static int slotBack = -1;
    public static boolean connected = true;
    private static String ingenicoTicket = "";
    private static int importeMode = 1;
    private static int printAmount = 0;
    private static boolean ingenicoPresent = false;
    private static String lastDispatchId = "";
    private static String currencyAmount = "10.00";
    private static String currencyName = "DOLAR U.S.A.";
    private static String markupPercent = "2.0";
    private static String exchangeRate = "0.784966";
    private static String paymentProvider = "Comercia Global Payments";
    private static boolean showCurrencyChoice = false;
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

        if(isCallEnabled()) {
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
                case 9: slotDoor = (LocationTracker.isDoorAlertAvailable() ? 3 : -1);
                    numItems = 4;
                    break;
            }
        }
        else if(!clientInTaxiBlocked && (BravoService.currentDispatch != null) && isClientInTaxiEnabled()) {
            switch(currentState) {
                case 3:
                case 9: slotClientInTaxi = 3;
                    numItems = 4;
                    break;
            }
        }

        // Back takes the first free slot. With call and door/client both present, slots 0 to 3 are
        // full, so back goes to 5 in a 6-item grid and slot 4 stays blank.
        if(isBackButtonEnabled()) {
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
        if(!isNavigationEnabled()) {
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
        refreshDispatchPanel();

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

        if(!isPrintModeForced() && !isPrintModeLocked()) {
            if(BravoService.isRegistered()) {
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
        if(printer.hasMessage()) {
            String mensaje = printer.getMessage();
            if((mensaje != null) && (mensaje.length() > 0)) {
                cancelMessage = "";
                dialogMessage = printer.getMessage();
                detailMessage = "";
                screenState = 30;

                loadOkCancelLayout(false, true);
                printer.setHasMessage(false);
            }
        }
    }

    private void showCheckScreen() {
        cancelMessage = "";
        dialogMessage = "";
        // Carriage returns in the notice text become line breaks before it is displayed.
        detailMessage = BravoService.getNoticeText().replaceAll("\r", "\n");
        screenState = 12;

        loadOkCancelLayout(true, true);
    }

    private void showAuthCodeDialog() {
        showMessageDialog(38, 0, ingenicoTicket, 0);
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
        else if (!zonesOk) {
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

        if(isIngenicoEnabled()) {
            String text;
            Intent intent = new Intent();
            intent.setClassName("com.ingenico.pos", "com.ingenico.pos.PayActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("void", true);

            text = getString(R.string.solicitandoAutorizacion);
            showStatusMessage(text);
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

        if(isIngenicoEnabled()) {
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
        return (!isWorking() || isNavigationUnrestricted());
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

        String lat = LocationTracker.getLatitude(true);
        String lon = LocationTracker.getLongitude(true);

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
                result = launchDefaultNavigator(lat, lon);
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
        if(importesTimeoutActive && (pendingAction > 0)) {
            --pendingAction;
            if(pendingAction == 0) {
                DebugLog.debug(TAG, "checkTimeoutPantallaImportes() cerramos pantalla ImportesActivity sin haberla abierto");

                // A positive importeMode is reported as accepted, and zero or below as cancelled.
                int resultado = ((importeMode > 0) ? RESULT_OK : RESULT_CANCELED);

                handleImportesResult(0, resultado, carreraScreen, extrasAmount, 0, 0, (carreraScreen + extrasAmount), 0);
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

}
