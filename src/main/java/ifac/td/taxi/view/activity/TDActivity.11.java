package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cybevel.config.TaxiSettings;
import com.td.taxi.DebugLog;
import com.td.taxi.GeocoderState;
import com.td.taxi.IfacAddress;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.R;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.trip.Trip;
import ifac.td.taxi.database.repository.ServiceRepository;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.map.MapController;
import java.util.ArrayList;
import java.util.List;

public class TDActivity extends Activity implements View.OnClickListener {
    public static final int CODE_17 = 17;
    public static final int CODE_ABONADO_NUMBER = 25;
    public static final int CODE_PICK_APK = 50;
    public static final int CODE_CLOSE_TRIP = 4;
    public static final int CODE_15 = 15;
    public static final int CODE_CANCEL_TRIP = 16;
    public static final String LIGHT_ON_KEY = "LIGHT_ON";
    public static final int CODE_SHOW_TARIFF = 24;
    public static final int CODE_TIMEOUT_LONG = 50;
    public static final int CODE_56 = 56;
    public static final String CONFIG_COURTESY_KEY = "CONFIG_COURTESY";
    public static final int REQUEST_CODE_13 = 13;
    public static final int CODE_DISPLAY_RESULT = 23;
    public static final int CODE_CONDUCTOR_LOGIN = 1;
    public static final int CODE_ABONADO_LOGIN = 2;
    public static final String LEFT_TIME_KEY = "LEFT_TIME_IN_MINUTES";
    public static final int CODE_LOAD_HELP = 6;
    public static final int CODE_LOAD_PICKUP = 29;
    public static final int CODE_LOAD_DROPOFF = 30;
    public static final int CODE_LOAD_CONDUCTOR = 31;
    public static final int CODE_LOAD_ABONADO = 32;
    public static final int CODE_CHECK_ABONADO = 33;
    public static final int CODE_ASK_NIF = 34;
    public static final int CODE_38 = 38;
    public static final int CODE_FOURTH_STEP = 4;
    public static final String MINUTES_WARNING_KEY = "MINUTES_BEFORE_WARNING";
    public static final int CODE_SECOND_STEP = 2;
    public static final int CODE_STEP_4 = 4;

    private static String TAG = "TDActivity";

    public static String buildDate = "2017-09-12";
    public static int counter = 0;
    public static int maxValue = 99;
    private static boolean closeButtonEnabled = true;
    public static TaxiSettings printer = new TaxiSettings();
    public static boolean optionFlag = false;
    public static String currencyCode = "978";
    public static String appVersionLabel = "";
    public static String lastMessage = "";
    public static boolean startupFlag = true;
    private static String APP_PACKAGE = "ifac.td.taxi";
    public static boolean statusFlag = false;
    public static TaxiSettings savedSettings = null;
    private static String driverCode = "";
    private static boolean nifValid = false;
    public static String dialogTitle = "";
    public static String dialogMessage = "";
    public static String dialogExtra = "";
    public static String dialogDetail = "";
    private static int activeRequestCode = 0;
    public static boolean allowBack = true;
    public static boolean allowCancel = true;
    public static int screenState = 0;
    public static int itemCount = 4;
    public static int buttonCount = 4;
    public static boolean autoSaveEnabled = true;
    public static boolean connected = true;
    public static int pendingResultCode = -1;
    private static boolean working = false;
    private static boolean cardPaymentPending = false;
    private static String dropAddress = "";
    public static int tripType = 0;
    public static int currentStep = 0;

    private GridView conductorGrid = null;
    private SwitchableButtonAdapter conductorAdapter = null;
    private GridView abonadoGrid = null;
    private SwitchableButtonAdapter abonadoAdapter = null;
    private GridView gridViewAskNif = null;
    private int currentPage = 0;

    /**
     * Dispatches the confirm action of the screen named by screenState. Most branches reset
     * screenState to 0 and call appInit() to go back to the main screen. Branches that leave
     * screenState unchanged keep the current screen open.
     */
    private void handleScreenState() {
        switch (screenState) {
            case 1:
                screenState = 0;
                exitApp();
                break;
            case 2:
                screenState = 0;
                openLayout(1, 1, "", 0);
                appInit();
                break;
            case 3:
                screenState = 0;
                setNavigationEnabled(false);
                appInit();
                break;
            case 4:
                screenState = 0;
                openLayout(6, 0, "", 0);
                appInit();
                break;
            case 5:
                screenState = 0;
                openLayout(5, 0, "", 0);
                appInit();
                break;
            case 6:
            // States 6 and 15 share one confirm path: the stop flag is cleared and a service start
            // is requested.
            case 15:
                screenState = 0;
                setStopDetected("");
                BravoService.setStartRequested(true);
                appInit();
                break;
            case 7:
                // The pending card-payment flag is cleared whether or not the auth-code dialog was
                // shown, so that dialog appears at most once per payment.
                if (cardPaymentPending) {
                    if (!isPaymentCompleted()) {
                        showAuthCodeDialog();
                    }
                    cardPaymentPending = false;
                }
                screenState = 0;
                appInit();
                break;
            case 9:
                if (hasAbonadoSession()) {
                    activateBravoService();
                }
                pendingResultCode = -1;
                screenState = 0;
                appInit();
                break;
            case 10:
                // pendingResultCode must be read before it is reset to -1 below, or the message
                // chosen in state 9 would not be removed.
                removeMessage(pendingResultCode);
                pendingResultCode = -1;
                screenState = 0;
                appInit();
                break;
            case 13:
                // Until BravoService reports ready, state 13 stays on screen and a later confirm
                // retries.
                if (BravoService.isReady()) {
                    openLayout(23, 0, "", 0);
                    screenState = 0;
                    appInit();
                }
                break;
            case 14:
                printReceipt(true);
                screenState = 0;
                appInit();
                break;
            case 18:
                screenState = 0;
                openLayout(15, 0, "", 0);
                appInit();
                break;
            case 19:
                finishService("TARJETA");
                screenState = 0;
                appInit();
                break;
            case 21:
                openLayout(32, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 22:
                screenState = 0;
                appInit();
                break;
            case 23:
                openLayout(48, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 24:
                // dialogExtra carries the text shown by state 24, so it must be set before the
                // screen is confirmed.
                openLayout(34, 0, dialogExtra, 0);
                screenState = 0;
                appInit();
                break;
            case 25:
                openLayout(33, 1, "", 0);
                screenState = 0;
                appInit();
                break;
            case 31: {
                // Driver login: leaves state 31 only when a driver number was typed. With an empty
                // number nothing is stored and the form stays open. The PIN is stored as typed,
                // even when empty.
                hideKeyboard(conductorGrid);
                final EditText numberEdit = (EditText) findViewById(R.id.editTextNumConductor);
                final EditText pinEdit = (EditText) findViewById(R.id.editTextPinConductor);
                if (numberEdit != null && pinEdit != null) {
                    final String numeroConductor = numberEdit.getText().toString();
                    final String pinCond = pinEdit.getText().toString();
                    if (numeroConductor != null && numeroConductor.length() > 0) {
                        BravoService.setDriverNumber(numeroConductor);
                        BravoService.setDriverPin(pinCond);
                        screenState = 0;
                        openLayout(42, 2, "", 0);
                        appInit();
                    }
                }
                break;
            }
            case 32: {
                hideKeyboard(abonadoGrid);
                final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
                int codigoAbonado;
                if (abonadoEdit != null) {
                    // These fields are re-enabled because fillAbonadoFields() disables them.
                    abonadoEdit.setEnabled(true);
                    final Editable val = abonadoEdit.getText();
                    if (val.length() > 0) {
                        // A missing field or empty text counts as code 0. A zero code blocks the
                        // save below.
                        codigoAbonado = parseIntSafe(val.toString());
                    } else {
                        codigoAbonado = 0;
                    }
                } else {
                    codigoAbonado = 0;
                }
                final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
                int codigoUsuario;
                if (usuarioEdit != null) {
                    usuarioEdit.setEnabled(true);
                    final Editable val = usuarioEdit.getText();
                    if (val.length() > 0) {
                        codigoUsuario = parseIntSafe(val.toString());
                    } else {
                        codigoUsuario = 0;
                    }
                } else {
                    codigoUsuario = 0;
                }
                String authStr = "";
                final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
                if (authEdit != null) {
                    authStr = authEdit.getText().toString();
                }
                final EditText pinEdit = (EditText) findViewById(R.id.editPin);
                String pinVal;
                if (pinEdit != null) {
                    pinVal = pinEdit.getText().toString();
                } else {
                    pinVal = "";
                }
                // The subscriber data is stored and layout 26 opened only when both codes are
                // positive. The screen closes either way, so incomplete input is dropped.
                if (codigoAbonado > 0 && codigoUsuario > 0) {
                    BravoService.subscriberCode = codigoAbonado;
                    BravoService.userCode = codigoUsuario;
                    BravoService.authorizationCode = authStr == null ? "" : authStr;
                    BravoService.subscriberPin = pinVal == null ? "" : pinVal;
                    if (BravoService.subscriberCode > 0 && BravoService.userCode > 0) {
                        openLayout(26, 0, "", 0);
                    }
                }
                screenState = 0;
                appInit();
                break;
            }
            case 33: {
                hideKeyboard(abonadoGrid);
                final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
                Editable abonadoText;
                int codigoAbonado;
                if (abonadoEdit != null && (abonadoText = abonadoEdit.getText()).length() > 0) {
                    codigoAbonado = parseIntSafe(abonadoText.toString());
                } else {
                    codigoAbonado = 0;
                }
                final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
                Editable usuarioText;
                int codigoUsuario;
                if (usuarioEdit != null && (usuarioText = usuarioEdit.getText()).length() > 0) {
                    codigoUsuario = parseIntSafe(usuarioText.toString());
                } else {
                    codigoUsuario = 0;
                }
                String authStr = "";
                final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
                if (authEdit != null) {
                    authStr = authEdit.getText().toString();
                }
                final EditText pinEdit = (EditText) findViewById(R.id.editPin);
                String pinVal;
                if (pinEdit != null) {
                    pinVal = pinEdit.getText().toString();
                } else {
                    pinVal = "";
                }
                // Unlike state 32, the codes are written even when zero, but only once a
                // subscriber record is loaded. With no record the screen just closes.
                if (BravoService.subscriberLoaded && BravoService.subscriber != null) {
                    BravoService.subscriberCode = codigoAbonado;
                    BravoService.userCode = codigoUsuario;
                    BravoService.authorizationCode = authStr == null ? "" : authStr;
                    BravoService.subscriberPin = pinVal == null ? "" : pinVal;
                    final int tipoCliente = BravoService.subscriber.getClientType();
                    DebugLog.debug(TAG, "tipoCliente=" + tipoCliente);
                    if (BravoService.isValidClientType(tipoCliente)) {
                        // skipPinCheck is set in loadLayoutAbonadoCalle(). When it is set, the
                        // service finishes without comparing the PIN.
                        if (BravoService.skipPinCheck) {
                            finishService("ABONADO");
                        } else if (BravoService.subscriber.getPin().equals(BravoService.subscriberPin)) {
                            showNeutralDialog("OK ", "PIN", false);
                            finishService("ABONADO");
                        } else {
                            // A wrong PIN shows an error, but the screen still closes below.
                            showNeutralDialog("ERROR", "PIN", false);
                        }
                    }
                }
                screenState = 0;
                appInit();
                break;
            }
            case 34: {
                hideKeyboard(gridViewAskNif);
                final EditText nifEdit = (EditText) findViewById(R.id.editTextNif);
                if (nifEdit != null) {
                    final String val = nifEdit.getText().toString();
                    // A NIF that fails the check does not close the screen. askNifAgain() runs and
                    // screenState stays 34.
                    if (FiscalState.checkNifPortugal2(val)) {
                        nifValid = BravoService.setTicketNif(val, 0, true);
                        // A non-empty NIF goes to layout 40. An empty one that passes the check
                        // loads the ticket from the service instead.
                        if (val != null && val.length() > 0) {
                            DebugLog.debug(TAG, "NIF=" + val);
                            openLayout(40, 0, "", 0);
                        } else if (val == null || val.length() == 0) {
                            loadTicketFromService(true);
                        }
                        screenState = 0;
                        appInit();
                        // This break leaves the whole switch, so askNifAgain() runs only for a NIF
                        // that fails the check.
                        break;
                    }
                    askNifAgain();
                }
                break;
            }
            case 35:
                // Stores an empty NIF with mode 1, in place of the mode 0 used for a typed NIF in
                // state 34.
                nifValid = BravoService.setTicketNif("", 1, true);
                openLayout(40, 0, "", 0);
                screenState = 0;
                appInit();
                break;
            case 41:
                screenState = 0;
                appInit();
                break;
            default:
                screenState = 0;
                appInit();
                break;
        }
    }

    /**
     * Only state 9 moves on to confirmation state 10. Confirming there removes the message held in
     * pendingResultCode. From any other state this just returns to the main screen.
     */
    private void askDeleteConfirmation() {
        if (screenState == 9) {
            dialogMessage = getString(R.string.strConfirmarBorradoMensaje);
            // Cleared so that text left by an earlier dialog does not appear under the
            // confirmation message.
            dialogExtra = "";
            dialogDetail = "";
            screenState = 10;
            loadLayoutOkCancel(true, true);
        } else {
            screenState = 0;
            appInit();
        }
    }

    private void closeLayout() {
        // Does nothing when no screen is open (screenState 0).
        if (screenState > 0) {
            DebugLog.debug(TAG, "Closing Layout: " + screenState);
            // The text-entry screens (31 to 34) open the soft keyboard, so it is hidden before the
            // layout is replaced.
            if (screenState == 34) {
                hideKeyboard(gridViewAskNif);
            } else if (screenState == 31) {
                hideKeyboard(conductorGrid);
            } else if (screenState == 32 || screenState == 33) {
                hideKeyboard(abonadoGrid);
            }
            screenState = 0;
            appInit();
        }
    }

    private void handleBackPress() {
        if (screenState == 35) {
            // When getTicketOptional() returns 0, back from state 35 reopens the NIF prompt
            // instead of closing it.
            if (MeterConfig.getTicketOptional() == 0) {
                loadLayoutAskNif();
            } else {
                screenState = 0;
                appInit();
            }
        } else if (screenState == 34) {
            hideKeyboard(gridViewAskNif);
            // Back on the NIF prompt does not close it. It asks again.
            askNifAgain();
        } else if (screenState == 31) {
            hideKeyboard(conductorGrid);
            screenState = 0;
            appInit();
        } else if (screenState == 32 || screenState == 33) {
            hideKeyboard(abonadoGrid);
            screenState = 0;
            appInit();
        } else if (screenState == 11 && DebugLog.isDebugEnabled()) {
            launchNavigator();
            screenState = 0;
            appInit();
        } else if (screenState == 6) {
            setStopDetected("");
            screenState = 0;
            appInit();
        } else if (screenState == 9) {
            if (hasAbonadoSession()) {
                activateBravoService();
            }
            // The follow-up layout is chosen by comparing the shown text with a localized string.
            // Changing that string resource changes which branch runs.
            if (dialogMessage.equals(getString(R.string.strMensajeRecibido))) {
                openLayout(19, 0, dialogDetail, 0);
            } else {
                openLayout(20, 0, dialogDetail, 0);
            }
            pendingResultCode = -1;
            screenState = 0;
            appInit();
        } else if (screenState == 40) {
            // The main screen is restored first, so the pin-pad password dialog opens over it.
            screenState = 0;
            appInit();
            showChangePinPadPassword(PinPadLorlavan.getRefundId(), PinPadLorlavan.getPassword());
        } else {
            screenState = 0;
            // Only the default back path also resets the page index.
            currentPage = 0;
            appInit();
        }
    }

    public static int getTripType() {
        return tripType;
    }

    public static void setDriverStop(int currentStep) {
        TDActivity.currentStep = currentStep;
    }

    private void handlePaymentResult(int resultCode, Intent intent) {
        // Only result code 2001 finishes the service as a card payment. Any other code is ignored,
        // and the trip stays open.
        if (resultCode == 2001) {
            intent.getStringExtra("RESULT_EXTRA_TRANSACTION_AID");
            intent.getStringExtra("RESULT_EXTRA_BASE_AMOUNT");
            intent.getStringExtra("RESULT_EXTRA_EXTRA_AMOUNT");
            intent.getStringExtra("RESULT_EXTRA_TRANSACTION_SALES_LOCATION");
            finishService("TARJETA");
        }
    }

    /**
     * Fills the subscriber and user fields and locks them against editing. State 32 unlocks them
     * again on confirm.
     */
    private void fillAbonadoFields(String abonado, String usuario) {
        final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
        if (abonadoEdit != null) {
            abonadoEdit.setEnabled(false);
            abonadoEdit.setText(abonado);
        }
        final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
        if (usuarioEdit != null) {
            usuarioEdit.setEnabled(false);
            usuarioEdit.setText(usuario);
        }
    }

    public static void setCloseButtonEnabled(boolean closeButtonEnabled) {
        TDActivity.closeButtonEnabled = closeButtonEnabled;
        DebugLog.debug(TAG, "botoncierres =" + closeButtonEnabled);
    }

    private int getAppVersionCode() {
        // Returns 0 when the archive cannot be read or belongs to another package. Callers cannot
        // tell these cases from each other.
        int code = 0;
        final PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(getApkFilePath(), 0);
        if (packageInfo != null && packageInfo.packageName.equals(APP_PACKAGE)) {
            DebugLog.debug(TAG,
                    "VersionCode=" + packageInfo.versionCode + " VersionName=" + packageInfo.versionName);
            code = packageInfo.versionCode;
        }
        return code;
    }

    private int countTrips() {
        // Returns 0 when the query throws SQLException.
        int numberDriverTrips = 0;
        try {
            numberDriverTrips = ServiceRepository.countByNameAndCode(BravoService.getDriverNumber(), driverCode);
        } catch (SQLException e) {
            DebugLog.error(TAG, "getNumberTrips() exception " + e.getMessage());
        }
        return numberDriverTrips;
    }

    /**
     * Never returns null. A null result or an SQLException gives an empty list.
     */
    private List<Trip> loadDriverTrips() {
        List<Trip> driverTrips;
        try {
            driverTrips = ServiceRepository.findByNameAndCode(BravoService.getDriverNumber(), driverCode);
            if (driverTrips == null) {
                driverTrips = new ArrayList<>();
            }
        } catch (SQLException e) {
            DebugLog.error(TAG, "getDriverTrips() exception " + e.getMessage());
            driverTrips = new ArrayList<>();
        }
        return driverTrips;
    }

    private void completeStops() {
        // The address is read once. When both pickup and drop-off are pending, the same text fills
        // both, even though pickup clears the stored value first.
        final String address = getPendingAddress();
        // Each pending flag is cleared before it is handled, so a stop is completed once.
        if (isPickupPending()) {
            setPickupPending(false);
            if (address.length() > 0) {
                setPickupAddress(address, LocationTracker.getZoneKey());
            } else {
                // No address available: fill the pickup from the geocoder state
                final MapController mapController = new MapController();
                final IfacAddress currAddr = mapController.getCurrent().getPickUp();
                currAddr.setCountry(GeocoderState.getCountryGeocoder());
                currAddr.setMunicipality(GeocoderState.getFallbackAdmin());
                currAddr.setCity(GeocoderState.getCityGeocoder());
                currAddr.setProvince(GeocoderState.getBestAdmin());
                mapController.pushRoute(currAddr);
            }
            setPendingAddress("");
            DebugLog.debug(TAG, "finished pickup");
        }
        if (isDropoffPending()) {
            setDropoffPending(false);
            if (address.length() > 0) {
                setDestination(address, LocationTracker.getZoneKey());
            } else {
                // No address available: fill the drop-off from the geocoder state
                final MapController mapController = new MapController();
                final IfacAddress currAddr = mapController.getCurrent().getDropOff();
                currAddr.setCountry(GeocoderState.getCountryGeocoder());
                currAddr.setMunicipality(GeocoderState.getFallbackAdmin());
                currAddr.setCity(GeocoderState.getCityGeocoder());
                currAddr.setProvince(GeocoderState.getBestAdmin());
                mapController.setRoute(currAddr);
            }
            setPendingAddress("");
            DebugLog.debug(TAG, "finished dropoff");
        }
    }

    private static boolean isWorking() {
        return working;
    }

    private void sendDropoffInfo() {
        final boolean liveGps = LocationTracker.isTrackingActive();
        // With no drop address yet, the destination is built from the current position. The stop
        // is marked pending only under live tracking, so completeStops() can later fill it in.
        if (dropAddress.length() < 1) {
            setPickupPending(false);
            setDestination(buildAddress(liveGps, LocationTracker.getCurrentLatitude(), LocationTracker.getCurrentLongitude(),
                    LocationTracker.getCurrentStreet(true), LocationTracker.getCurrentStreetNumber(true)),
                    LocationTracker.getZoneKey());
            setDropoffPending(liveGps);
        } else {
            // When a drop address already exists, the destination is sent empty and nothing is
            // left pending.
            setDropoffPending(false);
            setDestination("", LocationTracker.getZoneKey());
        }
    }

    private void sendPickupInfo() {
        // The pickup is built from the current position and stays pending only while tracking is
        // live. Any destination and pending drop-off are cleared, so a new pickup starts a trip
        // with no destination.
        final boolean liveGps = LocationTracker.isTrackingActive();
        setDropoffPending(false);
        setPickupAddress(buildAddress(liveGps, LocationTracker.getCurrentLatitude(), LocationTracker.getCurrentLongitude(),
                LocationTracker.getCurrentStreet(true), LocationTracker.getCurrentStreetNumber(true)),
                LocationTracker.getZoneKey());
        setPickupPending(liveGps);
        setDestination("", LocationTracker.getZoneKey());
    }

    private boolean isLocationDisabled() {
        // Reports false, not disabled, when the no-ack lock is on or location is off. The setting
        // and the log rule apply only when location is available.
        boolean disabled = false;
        if (!LocationTracker.isNoAckLocked() && LocationTracker.isLocationEnabled()) {
            disabled = printer.getDisableLocation();
            // Even if the printer setting allows location, it is forced off when logging is not
            // allowed but the service requires location.
            if (!disabled && !isLogAllowed() && BravoService.isLocationRequired()) {
                disabled = true;
            }
        }
        return disabled;
    }

    private static int getActiveRequestCode() {
        return activeRequestCode;
    }

    private void loadLayoutConductor() {
        DebugLog.debug(TAG, "loadLayoutConductor()");
        showLayout(R.layout.conductor);
        applyTypefaces();
        boolean focus;
        // A stored driver number that parses to non-zero is pre-filled. The keyboard opens only
        // when the number field starts empty.
        if (parseIntSafe(BravoService.getDriverNumber()) != 0) {
            final EditText et = (EditText) findViewById(R.id.editTextNumConductor);
            if (et != null) {
                et.setText(BravoService.getDriverNumber());
            }
            focus = false;
        } else {
            focus = true;
        }
        conductorGrid = new GridView(getApplicationContext());
        conductorGrid = (GridView) findViewById(R.id.gridviewconductor);
        conductorAdapter = new SwitchableButtonAdapter(getApplicationContext(), this, false);
        conductorAdapter.useButtons = true;
        conductorGrid.setNumColumns(2);
        conductorAdapter.setItemCount(2);
        // Button positions are fixed: 0 accepts and 1 cancels.
        conductorAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
        conductorAdapter.setItem(1, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        conductorGrid.setAdapter(conductorAdapter);
        // State 31 marks this form for handleScreenState(), closeLayout() and handleBackPress().
        screenState = 31;
        refreshLayout();
        if (focus) {
            showSoftKeyboard(getCurrentFocus());
        }
    }

    private void loadLayoutAbonadoCalle() {
        // Decides here whether confirm in state 33 skips the PIN comparison.
        BravoService.skipPinCheck = isAbonadoAllowed();
        openLayout(49, 0, "", 0);
        DebugLog.debug(TAG, "INI: loadLayoutAbonadoCalle()");
        showLayout(R.layout.abonado_calle);
        applyTypefaces();
        // Saved subscriber data is pre-filled only when a positive subscriber code was stored
        // earlier.
        if (BravoService.subscriberCode > 0) {
            final EditText abonadoEdit = (EditText) findViewById(R.id.editAbonado);
            if (abonadoEdit != null) {
                abonadoEdit.setText(String.format("%d", BravoService.subscriberCode));
            }
            final EditText usuarioEdit = (EditText) findViewById(R.id.editUsuario);
            if (usuarioEdit != null) {
                usuarioEdit.setText(String.format("%d", BravoService.userCode));
            }
            final EditText authEdit = (EditText) findViewById(R.id.editAutorizacion);
            if (authEdit != null) {
                authEdit.setText(BravoService.authorizationCode);
            }
            final EditText pinEdit = (EditText) findViewById(R.id.editPin);
            if (pinEdit != null) {
                pinEdit.setText(BravoService.subscriberPin);
            }
        }
        abonadoGrid = new GridView(getApplicationContext());
        abonadoGrid = (GridView) findViewById(R.id.gridviewabonadocalle);
        abonadoAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
        abonadoAdapter.useButtons = true;
        // The card button is added only when the pin pad is ready. Cancel then moves from position
        // 1 to position 2.
        if (ValidationUtils2.isPinPadReady()) {
            abonadoGrid.setNumColumns(3);
            abonadoAdapter.setItemCount(3);
            abonadoAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
            abonadoAdapter.setItem(1, getStateDrawable(2), R.drawable.tarjeta, getString(R.string.strTarjeta));
            abonadoAdapter.setItem(2, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        } else {
            abonadoGrid.setNumColumns(2);
            abonadoAdapter.setItemCount(2);
            abonadoAdapter.setItem(0, getStateDrawable(0), R.drawable.aceptar, getString(R.string.strAceptar));
            abonadoAdapter.setItem(1, getStateDrawable(1), R.drawable.cerrar, getString(R.string.strCancelar));
        }
        abonadoGrid.setAdapter(abonadoAdapter);
        // State 32 routes confirm to the subscriber-code save in handleScreenState().
        screenState = 32;
        refreshLayout();
        DebugLog.debug(TAG, "FIN: loadLayoutAbonadoCalle()");
    }
}
