package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.cybevel.common.SharedState;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.MeterConfig;
import com.td.taxi.RemoteLog;
import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.shifts_password.router.ShiftsPasswordRouter;
import ifac.td.taxi.view.skyglass.view.SkyGlassConfActivity;
import java.io.File;
import java.util.Locale;

public class TDActivity extends Activity implements View.OnClickListener {

    /**
     * Several constants share a value: 3 for STATE_3_ALT, REQUEST_CODE_TAXIMETER and OPTION_PRINT;
     * 6 for MSG_TRIP_CANCELED and CODE_LOAD_HELP; 4 for CODE_IMPRESORA_INGENICO and
     * CODE_FOURTH_STEP. Compare each only against values from the same context.
     */
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_25 = 25;
    public static final int CODE_28 = 28;
    public static final int CODE_31 = 31;
    public static final int STATE_2 = 2;
    public static final int STATE_3_ALT = 3;
    public static final int CODE_IMPRESORA_INGENICO = 4;
    public static final String LIGHT_ON_KEY = "LIGHT_ON";
    public static final String MESSAGE_PREFIX = "MESSAGE_";
    public static final int CODE_55 = 55;
    public static final int MSG_TIME_LEFT = 58;
    public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
    public static final int REQUEST_CODE_TAXIMETER = 3;
    public static final int STATE_5 = 5;
    public static final int MSG_TRIP_CANCELED = 6;
    public static final int CODE_17 = 17;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final String DEFAULT_CODE = "00";
    public static final String BRAVO_CPD_NAME = "bravocpd";
    public static final int CODE_CONDUCTOR_LOGIN = 1;
    public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
    public static final int CODE_LOAD_HELP = 6;
    public static final int CODE_LOAD_ABONADO = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_HIRED_ROOF_LAYOUT = 36;
    public static final int NO_VALUE = 0;
    public static final int OPTION_PRINT = 3;
    public static final String KEY_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
    public static final int CODE_FOURTH_STEP = 4;

    private static String LOG_TAG = "TDActivity";

    public static String BUILD_DATE = "2017-09-12";

    public static int counter = 0;
    public static String appVersionLabel = "";
    public static String lastMessage = "";
    public static boolean enabledByDefault = true;
    public static boolean optionActive = false;
    public static boolean pendingUpdate = false;
    public static int maxWidthPx = 800;
    public static String displayText = "";
    public static SharedState sharedState = null;
    public static int lastStatus = 0;
    public static String serviceStatusText = "";
    public static boolean btSettingsOpen = false;
    public static boolean btConnectPending = false;
    public static String btName = "";
    public static String extraText = "";

    /**
     * serviceBound and serviceStarted are static, so they outlive a recreated activity and are
     * shared by every instance, while bravoConnection belongs to each instance. A new instance can
     * therefore see serviceBound true with its own bravoConnection still null; it then skips
     * unbindService and only clears the flag.
     */
    private static boolean serviceBound = false;
    private static boolean serviceStarted = false;
    public static int currentState = 1;

    public static String dialogText = "";
    public static String cancelMessage = "";
    public static String dialogExtraCo = "";
    public static String detailMessage = "";

    public static boolean flagCr = false;
    public static boolean secondaryFlag = false;

    public static int screenState = 0;

    private static boolean exitRequested = false;
    private static boolean messagesBlocked = false;
    private static boolean dispatchBlocked = false;
    public static String statusText = "";

    private static int iconIdNavigator = -1;
    private static int iconIdCloseShift = -1;
    private static int iconIdMessageList = -1;
    private static int iconIdCorrelative = -1;
    private static int iconIdCentral = -1;
    private static int iconIdClientType = -1;
    private static int iconIdLocation = -1;
    private static int iconIdLights = -1;
    private static int iconIdPrimary = -1;
    private static int iconIdTicket = -1;
    private static int iconIdDispatch = -1;
    private static int iconIdHiredRoof = -1;
    private static int iconIdVehicleStatus = -1;
    private static int iconIdFreeOptions = -1;
    private static int iconIdBack = -1;
    private static int iconIdGarage = -1;
    private static int iconIdLocationToggle = -1;
    private static int iconIdStart = -1;
    private static int iconIdBtSettings = -1;
    private static int iconIdRejectDispatch = -1;
    private static int iconIdSendMessage = -1;
    private static int iconIdNoClient = -1;
    private static int iconIdReturnDispatch = -1;
    private static int iconIdFree = -1;
    private static int iconIdQuickFree = -1;
    private static int iconIdCardPayment = -1;
    private static int iconIdFlagToggle = -1;
    private static int iconIdDetail = -1;
    private static int iconIdMenu = -1;

    private static int printAmount = 0;
    private static String lastDispatchId = "";
    /**
     * Created when the class loads, so it binds to that thread's looper and is shared by all
     * instances.
     */
    private static Handler uiHandler = new Handler();

    private ShiftsPasswordRouter passwordDialog;
    private boolean enteredFromSkyglass;
    private Handler handler = null;
    private int menuIdShiftsPassword = -1;
    private int menuIdShiftsPasswordAlt = -1;
    private int menuIdSkyGlass = -1;
    private ServiceConnection bravoConnection = null;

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

    private Vibrator vibrator = null;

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
                if(isConfirmPending()){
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
            // Primary icon: states 2, 3 and 6 cancel. Otherwise it moves 4→5, 5→2, 7→8, 8→6, 9→10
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
            if (BravoService.tripActive && BravoService.currentTrip != null) {
                tipoCliente = BravoService.currentTrip.getClientType();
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
        } else if (indice == iconIdMessageList) {
            startMsgListActivity();
        } else if (indice == iconIdFlagToggle) {
            handleFlagCr();
        } else if (indice == iconIdNavigator) {
            launchGoogleNavigator(null, null);
        } else if (indice == iconIdCloseShift) {
            // A shift can be closed only from states 2 and 6.
            if(currentState==STATE_2
                    || currentState==MSG_TRIP_CANCELED){
                showConfirmShiftClose();
            }
        } else if (indice == iconIdCorrelative) {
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
        } else if (indice == iconIdLocation) {
            startLocationActivity();
        } else if (indice == iconIdLights) {
            showLights();
        } else if (indice == iconIdCentral) {
            showCentral();
        } else if (indice == iconIdVehicleStatus) {
            transitionState(24, 0, "", 0);
        } else if (indice == iconIdDispatch) {
            lastDispatchId = "";
            showDispatch();
        } else if (indice == iconIdHiredRoof) {
            boolean isPrintingAllowed = isPrintAllowed();
            if (isPrintingAllowed) {
                loadLayoutHiredRoofLight2();
            } else {
                showDialogExtra();
            }
        } else {
            switch (currentState) {
                case 1:
                    if (indice == iconIdStart) {
                        if (checkPrerequisites() && shouldShowNavigation()) {
                            btConnectPending = false;
                            transitionState(1, 6, "MANUAL", 0);
                        } else {
                            startBtConnect();
                        }
                    } else if (indice == iconIdBtSettings) {
                        openBtSettings();
                    } else if (indice == iconIdFree) {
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
                                    if (BravoService.isRequestingConfig()) {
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
                                startBtConnect();
                            }
                        }
                    } else if (indice == iconIdQuickFree) {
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
                            startBtConnect();
                        }
                    } else if (indice == iconIdMenu) {
                        openOptionsMenu();
                    } else if (indice == menuIdShiftsPassword) {
                        passwordDialog.route(this, 2);
                    } else if (indice == menuIdShiftsPasswordAlt) {
                        passwordDialog.route(this, 3);
                    } else if (indice == menuIdSkyGlass) {
                        Intent intent = new Intent(this, SkyGlassConfActivity.class);
                        startActivity(intent);
                    }
                    break;
                case STATE_2:
                    if (indice == iconIdDetail) {
                        showDetail();
                    } else if (indice == iconIdFreeOptions) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    } else if (indice == iconIdLocationToggle) {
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
                            boolean hasActiveMessage = BravoService.hasActiveMessage();
                            if (hasActiveMessage) {
                                setScreenLocked(true);
                                refreshDialog();
                            }
                        }
                    } else if (indice == iconIdGarage) {
                        char statusCar = LocationTracker.getVehicleStatus();
                        // Any status other than 'P' goes to state 18; 'P' goes to handleFlagCt.
                        boolean inGarage = (statusCar != 'P');
                        if (inGarage) {
                            transitionState(18, NO_VALUE, "", NO_VALUE);
                        } else {
                            handleFlagCt();
                        }
                    }
                    break;
                case 3:
                case 9:
                    if (indice == iconIdBack) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    } else if (indice == iconIdRejectDispatch) {
                        if (!dispatchBlocked) {
                            transitionState(4, NO_VALUE, "", NO_VALUE);
                        }
                    } else if (indice == iconIdSendMessage) {
                        if (!messagesBlocked) {
                            transitionState(43, NO_VALUE, "", NO_VALUE);
                        }
                    } else if (indice == iconIdNoClient) {
                        // The question asked flips with BravoService.hasClient.
                        cancelMessage = BravoService.hasClient ?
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
                    if (indice == iconIdBack) {
                        transitionState(STATE_2, NO_VALUE, "", NO_VALUE);
                    }
                    break;
                case 5:
                case 8:
                case 10:
                    if (indice == iconIdCardPayment) {
                        // Card payment starts only for a positive printAmount, which is static and
                        // shared across instances.
                        if(printAmount>0){
                            startPaymentByCard(printAmount);
                        }
                    }
                    break;
                case MSG_TRIP_CANCELED:
                    if (indice == iconIdDetail) {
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
}
