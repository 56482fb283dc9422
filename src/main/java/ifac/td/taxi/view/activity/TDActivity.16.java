package ifac.td.taxi.view.activity;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.cybevel.config.ZonesConfig;
import com.td.taxi.ConversionUtils;
import com.td.taxi.MeterConfig;
import ifac.td.taxi.bluetooth.BluetoothLink;
import ifac.td.taxi.data.LocationTracker;
import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.terminal.setup.RedsysSetup;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.transmission.TransmissionManager;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This activity holds process-wide configuration in static fields. restorePreferences fills them,
 * and fields in other classes, from the "tdconfig" preferences and from serialized files.
 */
public class TDActivity extends Activity implements View.OnClickListener {

    public static final String ZONES_FILE_NAME = "zones.dat";
    public static final String FITXERS_FILE_NAME = "fitxers.dat";
    public static final String CREDENTIALS_FILE_NAME = "acreditacio.dat";
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_28 = 28;
    public static final int CODE_TIMEOUT_LONG = 50;
    /**
     * This is the number of message slots read from preferences, MESSAGE_1 to MESSAGE_50.
     */
    public static final int CODE_MESSAGE_COUNT = 50;
    public static final int CODE_2 = 2;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final String EXTRA_LIGHT_ON = "LIGHT_ON";
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_47 = 47;
    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final String EXTRA_CONFIG_COURTESY = "CONFIG_COURTESY";
    public static final String EXTRA_LEFT_TIME_IN_MINUTES = "LEFT_TIME_IN_MINUTES";
    public static final String EXTRA_ENTERED_FROM_SKYGLASS = "ENTERED_FROM_SKYGLASS";
    public static final String EXTRA_MINUTES_BEFORE_WARNING = "MINUTES_BEFORE_WARNING";
    public static final int STATE_2 = 2;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_4 = 4;

    private static String TAG = "TDActivity";
    public static String BUILD_DATE = "2017-09-12";

    public static boolean gpsEnabled = false;
    public static boolean debugMode = false;
    private static boolean firstRun = false;
    public static int timeoutSeconds = 60;
    public static int connectTimeout = 0;
    public static int limitSeconds = 60;
    public static int timeSeconds = 900;
    public static int secsUb = 15;
    public static int maxValue = 99;
    private static int segsDevuelveDesp = 600;
    public static boolean addFlag = true;
    public static boolean tiempoFlag = false;
    /**
     * The length is 8, matching the copy loop in restorePreferences.
     */
    public static int[] slotValues = new int[8];
    public static int amount = 0;

    public static com.cybevel.config.TaxiSettings printer = new com.cybevel.config.TaxiSettings();
    public static boolean courtesyOn = false;

    public static boolean updateTestText = false;
    public static boolean updateRealtimeText = false;
    // Código ISO 4217 de la moneda (978 = EUR)
    public static String currencyCode = "978";
    public static String appVersionLabel = "";
    public static String lastMessage = "";
    public static String bravoCfgDefault = "000";
    // Ultima version instalada en el telefono
    public static String lastVersionCode = "000";
    // Indica si se han podido cargar las zonas de tarificación
    public static boolean zonesLoaded = true;
    public static boolean creditLockEnabled = true;
    public static boolean secondaryMode = false;
    public static boolean autoPrint = true;
    public static boolean stopTimeReport = true;
    public static int pauseLimit = 480;
    public static int maxLimit = 800;
    public static String deviceManufacturer = "";
    public static String deviceModel = "";
    public static String androidRelease = "";
    public static String deviceSerial = "";
    public static int layoutCode = 236;
    public static com.cybevel.config.ConfigData acreditacio = null;
    public static com.cybevel.config.TaxiSettings cardReaderDevice = null;
    public static int lastStatus = 0;
    public static ArrayList<String> messageList = null;
    public static int numStoredTxs = 0;

    // Opción para la lectura NFC que se lee de las preferencias.
    private static int nfcOption = 100;
    public static String btMac = "";
    public static String btName = "";
    public static String pinBt = "";
    private static SharedPreferences prefs = null;
    /**
     * "1" enables bluetooth GPS through setBluetoothGps.
     */
    private static String btGpsMode = "1";
    private static int txsMaskPending = 0;
    /**
     * A single space is used as the "empty" value, and readers test for length greater than 1.
     */
    private static String txsImportAb = " ";
    private static String txsImportServei = " ";
    private static String txsAcceptDispatch = " ";

    /**
     * Get Preferences
     */
    protected void restorePreferences() {
        com.td.taxi.DebugLog.debug(TAG, "restorePreferences()");
        String k = "";

        // The instance is kept in a static field, so it stays available after this call returns.
        prefs = getSharedPreferences("tdconfig", MODE_PRIVATE);

        if (prefs.contains("telefono")) {
            setTelefono(prefs.getString("telefono", ""));
        } else {
            setTelefono("");
        }
        if (prefs.contains("password")) {
            // The current key value is the default, so an absent or unchanged key keeps what is
            // already set.
            setKeyValue(prefs.getString("password", getKeyValue()));
        } else {
            setKeyValue(getKeyValue());
        }
        btMac = prefs.getString("btMac", "00");
        btName = prefs.getString("btName", "");
        pinBt = prefs.getString("pinBT", "");
        // Cargar máscara de parámetros del taxímetro Bravo.
        if (prefs.contains("BRAVOCFG")) {
            k = prefs.getString("BRAVOCFG", "000");
        } else {
            k = "000";
        }
        // Masks shorter than three characters are not applied. A missing key still applies "000",
        // because k is set to it above.
        if (k != null && k.length() >= 3) {
            MeterConfig.loadValue(k);
            BravoService.setBravoConfig(k);
        }
        // Número de transacciones pendientes almacenadas.
        if (prefs.contains("TXS_MASK_PENDING")) {
            txsMaskPending = prefs.getInt("TXS_MASK_PENDING", 0);
            // Negative stored values are clamped to 0, which skips the block below.
            if (txsMaskPending < 0) {
                txsMaskPending = 0;
            }
        } else {
            txsMaskPending = 0;
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore mTxsMaskPending=" + txsMaskPending);
        // The three pending-transaction strings are refreshed only when the mask is nonzero.
        // Otherwise they keep whatever values they already hold in this process.
        if (txsMaskPending != 0) {
            if (prefs.contains("TXS_IMPORT_AB")) {
                txsImportAb = prefs.getString("TXS_IMPORT_AB", " ");
            } else {
                txsImportAb = " ";
            }
            // A single space is the placeholder for "no value", so only longer strings are real
            // data worth logging.
            if (txsImportAb.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsImportAb=" + txsImportAb);
            }
            if (prefs.contains("TXS_IMPORT_SERVEI")) {
                txsImportServei = prefs.getString("TXS_IMPORT_SERVEI", " ");
            } else {
                txsImportServei = " ";
            }
            if (txsImportServei.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsImportServei=" + txsImportServei);
            }
            if (prefs.contains("TXS_ACEP_DESP")) {
                txsAcceptDispatch = prefs.getString("TXS_ACEP_DESP", " ");
            } else {
                txsAcceptDispatch = " ";
            }
            if (txsAcceptDispatch.length() > 1) {
                com.td.taxi.DebugLog.debug(TAG, "Restore mTxsAceptaDespacho=" + txsAcceptDispatch);
            }
        }
        // Recuperar lista de mensajes
        if (messageList == null) {
            messageList = new ArrayList<>();
            lastStatus = 0;
            for (int i = 1; i <= CODE_MESSAGE_COUNT; i++) {
                String s = prefs.getString("MESSAGE_" + i, " ");
                if (s != null && s.length() > 1) {
                    messageList.add(s);
                    lastStatus++;
                }
            }
        }
        // Leer opción de NFC a utilizar
        if (prefs.contains("OP_NFC")) {
            nfcOption = prefs.getInt("OP_NFC", 100);
        } else {
            nfcOption = 100;
        }
        applyPreferences(prefs);
        // Reports are loaded only when the in-memory copy is empty, so a report already built in
        // this process is not replaced. Stored line breaks "\n" become "\r", so "A\nB" is restored
        // as "A\rB".
        if (BravoService.closingReport.length() == 0) {
            if (prefs.contains("CIERRE")) {
                BravoService.closingReport = prefs.getString("CIERRE", "");
                BravoService.closingReport = BravoService.closingReport.replaceAll("\n", "\r");
            }
        }
        if (BravoService.partialReports.length() == 0) {
            if (prefs.contains("PARCIALES")) {
                BravoService.partialReports = prefs.getString("PARCIALES", "");
                BravoService.partialReports = BravoService.partialReports.replaceAll("\n", "\r");
            }
        }
        // Each of the three close groups (cash, account, card) uses the same defaults. The start
        // date is the current date-time, the number is 1, and the operation count and amount are
        // 0.
        if (prefs.contains("CIERRE_CONTADO_FECHA_INI")) {
            BravoService.cashCloseStartDate = prefs.getString("CIERRE_CONTADO_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.cashCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_CONTADO_NUMBER")) {
            BravoService.cashCloseNumber = prefs.getInt("CIERRE_CONTADO_NUMBER", 1);
        } else {
            BravoService.cashCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_CONTADO_NUM_OPERS")) {
            BravoService.cashCloseOpCount = prefs.getInt("CIERRE_CONTADO_NUM_OPERS", 0);
        } else {
            BravoService.cashCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_CONTADO_AMOUNT")) {
            BravoService.cashCloseAmount = prefs.getInt("CIERRE_CONTADO_AMOUNT", 0);
        } else {
            BravoService.cashCloseAmount = 0;
        }
        if (prefs.contains("CIERRE_ABONADO_FECHA_INI")) {
            BravoService.accountCloseStartDate = prefs.getString("CIERRE_ABONADO_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.accountCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_ABONADO_NUMBER")) {
            BravoService.accountCloseNumber = prefs.getInt("CIERRE_ABONADO_NUMBER", 1);
        } else {
            BravoService.accountCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_ABONADO_NUM_OPERS")) {
            BravoService.accountCloseOpCount = prefs.getInt("CIERRE_ABONADO_NUM_OPERS", 0);
        } else {
            BravoService.accountCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_ABONADO_AMOUNT")) {
            BravoService.accountCloseAmount = prefs.getInt("CIERRE_ABONADO_AMOUNT", 0);
        } else {
            BravoService.accountCloseAmount = 0;
        }
        if (prefs.contains("CIERRE_TARJETA_FECHA_INI")) {
            BravoService.cardCloseStartDate = prefs.getString("CIERRE_TARJETA_FECHA_INI", ConversionUtils.getCurrentDateTime(false));
        } else {
            BravoService.cardCloseStartDate = ConversionUtils.getCurrentDateTime(false);
        }
        if (prefs.contains("CIERRE_TARJETA_NUMBER")) {
            BravoService.cardCloseNumber = prefs.getInt("CIERRE_TARJETA_NUMBER", 1);
        } else {
            BravoService.cardCloseNumber = 1;
        }
        if (prefs.contains("CIERRE_TARJETA_NUM_OPERS")) {
            BravoService.cardCloseOpCount = prefs.getInt("CIERRE_TARJETA_NUM_OPERS", 0);
        } else {
            BravoService.cardCloseOpCount = 0;
        }
        if (prefs.contains("CIERRE_TARJETA_AMOUNT")) {
            BravoService.cardCloseAmount = prefs.getInt("CIERRE_TARJETA_AMOUNT", 0);
        } else {
            BravoService.cardCloseAmount = 0;
        }
        // Recuperar número de servicio manual
        if (prefs.contains("NUM_SERV_MANUAL")) {
            // Service and ticket counters start at 1 when nothing is stored.
            BravoService.setManualServiceNumber(prefs.getInt("NUM_SERV_MANUAL", 1));
        } else {
            BravoService.setManualServiceNumber(1);
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore _numServmanual=" + BravoService.getManualServiceNumber(0));
        // Recuperar número de tiquets impresos
        if (prefs.contains("NUM_TIQUET_IMPRESO")) {
            BravoService.setPrintedTicketNumber(prefs.getInt("NUM_TIQUET_IMPRESO", 1));
        } else {
            BravoService.setPrintedTicketNumber(1);
        }
        com.td.taxi.DebugLog.debug(TAG, "Restore _numTiquetImpreso=" + BravoService.getPrintedTicketNumber(0));
        // Obtener datos de la última version instalada.
        if (prefs.contains("LAST_VERSION_CODE")) {
            lastVersionCode = prefs.getString("LAST_VERSION_CODE", "000");
        } else {
            lastVersionCode = "000";
        }
        // Obtener acreditación.
        try {
            acreditacio = (com.cybevel.config.ConfigData) readObjectFromFile(CREDENTIALS_FILE_NAME);
        } catch (Exception exception) {
            acreditacio = null;
        }
        // Obtener parámetros.
        try {
            cardReaderDevice = (com.cybevel.config.TaxiSettings) readObjectFromFile("parametres.dat");
        } catch (Exception exception) {
            cardReaderDevice = null;
        }
        // si hemos cargado los parametros asignarlos a las necesarias.
        if (cardReaderDevice != null) {
            limitSeconds = cardReaderDevice.getPollInterval();
            timeSeconds = cardReaderDevice.getSessionTimeout();
            timeoutSeconds = cardReaderDevice.getRefreshInterval();
            connectTimeout = cardReaderDevice.getConnectTimeout();
            gpsEnabled = cardReaderDevice.getPrinterEnabled();
            debugMode = cardReaderDevice.getCardPayment();
            setKioskMode(cardReaderDevice.getKioskMode());
            amount = cardReaderDevice.getAmount();
            com.td.taxi.DebugLog.setDebugEnabled(cardReaderDevice.getAutoLogout());
            com.td.taxi.DebugLog.debug(TAG, String.format(Locale.US, "parameters:%dm - %ds - %ds - GPS:%d - Fake:%d - SinTX:%d -sub:%d", limitSeconds, timeSeconds, timeoutSeconds, gpsEnabled ? 1 : 0, debugMode ? 1 : 0, firstRun ? 1 : 0, amount));
            int i2 = cardReaderDevice.getTicketLimit();
            // This second group is applied only when the ticket limit is positive. Otherwise
            // secsUb, maxValue, segsDevuelveDesp, addFlag, tiempoFlag and slotValues keep their
            // current values.
            if (i2 > 0) {
                secsUb = i2;
                maxValue = cardReaderDevice.getRetryCount();
                segsDevuelveDesp = cardReaderDevice.getLockTimeout();
                addFlag = cardReaderDevice.getPrintReceipt();
                tiempoFlag = cardReaderDevice.getOfflineMode();
                // Exactly 8 slots are copied, matching the length of slotValues.
                for (int i = 0; i < 8; i++) {
                    TDActivity.slotValues[i] = cardReaderDevice.getSlotValue(i);
                }
            }
            com.td.taxi.DebugLog.debug(TAG, String.format(Locale.US, "parameters2: secsUb=%d - retornoDesp=%d - segsDevuelveDesp=%d add=%d tiempo=%d", secsUb, maxValue, segsDevuelveDesp, addFlag ? 1 : 0, tiempoFlag ? 1 : 0));
            setShowLegalText(cardReaderDevice.getShowLegalText());
            setShowHeader(cardReaderDevice.getShowHeader());
            setDecimalDigits(cardReaderDevice.getDecimalDigits());
            setDecimalSeparator(cardReaderDevice.getDecimalSeparator());
            setCurrencySymbol(cardReaderDevice.getCurrencySymbol());
            setLineWidth(cardReaderDevice.getLineWidth());
            setPrintBarcode(cardReaderDevice.getPrintBarcode());
            setPrintLogo(cardReaderDevice.getPrintLogo());
            setPrintDuplicate(cardReaderDevice.getPrintDuplicate());
            setPrintSummary(cardReaderDevice.getPrintSummary());
            setMaxWaitMinutes(cardReaderDevice.getMaxWaitMinutes());
            setMaxStops(cardReaderDevice.getMaxStops());
            setRequireSignature(cardReaderDevice.getRequireSignature());
            setAskConfirm(cardReaderDevice.getAskConfirm());
            setVibrateOnEvent(cardReaderDevice.getVibrateOnEvent());
            setSoundOnEvent(cardReaderDevice.getSoundOnEvent());
            setShowTaxRate(cardReaderDevice.getShowTaxRate());
            setShowDiscount(cardReaderDevice.getShowDiscount());
            setRoundTotals(cardReaderDevice.getRoundTotals());
            setAutoPrint(cardReaderDevice.getAutoPrint());
            setPrintCopies(cardReaderDevice.getPrintCopies());
            setShowTips(cardReaderDevice.getShowTips());
            setTipPercent(cardReaderDevice.getTipPercent());
            setShowClock(cardReaderDevice.getShowClock());
            setTripCount(cardReaderDevice.getTripCount());
            setLastTripIndex(cardReaderDevice.getLastTripIndex());
            setReceiptCount(cardReaderDevice.getReceiptCount());
            setShowMeter(cardReaderDevice.getShowMeter());
            setMeterDigits(cardReaderDevice.getMeterDigits());
            setShowStatus(cardReaderDevice.getShowStatus());
            setDebugMode(cardReaderDevice.getDebugMode());
            setWebServiceUrl(cardReaderDevice.getWebServiceUrl());
            setUpdateUrl(cardReaderDevice.getUpdateUrl());
            printer.setShowRefundIva(cardReaderDevice.getShowRefundIva());
            printer.setShowLegalTextAtStart(cardReaderDevice.getShowLegalTextAtStart());
            printer.setLegalText(cardReaderDevice.getLegalText());
            setDemoMode(cardReaderDevice.getDemoMode());
            printer.setFiscalService(cardReaderDevice.getFiscalService());
            // Fiscal logging is only switched on here, never off, so it stays on once enabled in
            // this process.
            if (printer.getFiscalService()) {
                com.td.taxi.DebugLog.enableTag(FiscalState.COUNTRY);
            }
            printer.setInvoiceMode(cardReaderDevice.getInvoiceMode());
            printer.setRequestNif(cardReaderDevice.getRequestNif());
            printer.setSendCashAmounts(cardReaderDevice.getSendCashAmounts());
            printer.setShowPendingServices(cardReaderDevice.getShowPendingServices());
            printer.setFreePendingServices(cardReaderDevice.getFreePendingServices());
            printer.setDisableLocation(cardReaderDevice.getDisableLocation());
            printer.setContactKeyMode(cardReaderDevice.getContactKeyMode());
            printer.setWebUpdateEnabled(cardReaderDevice.getWebUpdateEnabled());
        }
        // Obtener zonas de tarificación
        try {
            LocationTracker.setZones((ZonesConfig) readObjectFromFile(ZONES_FILE_NAME));
            zonesLoaded = true;
        } catch (Exception exception) {
            LocationTracker.setZones((ZonesConfig) null);
            zonesLoaded = false;
        }
        // Obtener fitxers de tarificació
        try {
            // As with the zones, a failed read clears the previous configuration instead of
            // keeping it.
            TicketManager.config = (com.cybevel.config.ParameterMap) readObjectFromFile(FITXERS_FILE_NAME);
        } catch (Exception exception) {
            TicketManager.config = null;
        }

        if (acreditacio != null) {
            setUserName(acreditacio.getUserName());
            setXmppUser(acreditacio.getXmppUser());
            setXmppDomain(acreditacio.getXmppDomain());
            setServerAddress(acreditacio.getServerAddress());
            // Comprobamos si tenemos las claves necesarias.
            if (getKeyValue() != null && getKeyValue().length() > 0 && getPrimaryText().length() > 0) {
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() USR=" + getKeyValue() + " usrXMPP=" + getPrimaryText() + " domain=" + getXmppHost());
            }
        } else {
            com.td.taxi.DebugLog.debug(TAG, "restorePreferences() acreditacio==null");
        }
        // The stored "btgps" value is honoured only when gpsEnabled is true, and gpsEnabled was
        // just set from the parameters file above. Otherwise the mode is forced to "1", which
        // turns bluetooth GPS on. This block must therefore stay after the parameters file is
        // applied.
        if (gpsEnabled) {
            if (prefs.contains("btgps")) {
                btGpsMode = prefs.getString("btgps", "1");
            } else {
                btGpsMode = "1";
            }
        } else {
            btGpsMode = "1";
        }
        setBluetoothGps(btGpsMode.equals("1"));
        if (prefs.contains("PINPAD_TYPE")) {
            int pinPadType = prefs.getInt("PINPAD_TYPE", 0);
            // El tipo 2 se restaura como 0.
            setPinPadType(pinPadType == 2 ? 0 : pinPadType);
        }
        if (RedsysSetup.isEnabled()) {
            if (prefs.contains("PINPAD_SERIAL_NUMBER")) {
                PinPadLorlavan.setSerialNumber(prefs.getString("PINPAD_SERIAL_NUMBER", ""));
            }
            if (prefs.contains("PINPAD_USUARIO")) {
                PinPadLorlavan.setUser(prefs.getString("PINPAD_USUARIO", ""));
            }
            if (prefs.contains("LORLAVAN_ENTORNO")) {
                PinPadLorlavan.setEnvironment(prefs.getInt("LORLAVAN_ENTORNO", 2));
            }
        }
        if (prefs.contains("VICTORY_URL")) {
            setVictoryUrl(prefs.getInt("VICTORY_URL", 2));
        }
        // Llave de contacto.
        boolean llave_contacto_detectada = false;
        // Only a stored value of exactly 1 counts as detected. Any other value makes no call, so a
        // state already set in memory is left as it is.
        if (prefs.contains("LLAVE_CONTACTO")) {
            if (prefs.getInt("LLAVE_CONTACTO", 0) == 1) {
                llave_contacto_detectada = true;
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() llave_contacto_detectada=true");
            }
        }
        if (llave_contacto_detectada) {
            BluetoothLink.setKeyDetected(true, false);
            com.td.taxi.DebugLog.debug(TAG, "Restored llave_contacto_detectada");
        }
        // Pisón.
        boolean pison_detectado = false;
        // Same rule as the contact key: only 1 restores the state, and nothing is cleared
        // otherwise.
        if (prefs.contains("PISON")) {
            if (prefs.getInt("PISON", 0) == 1) {
                pison_detectado = true;
                com.td.taxi.DebugLog.debug(TAG, "restorePreferences() pison_detectado=true");
            }
        }
        if (pison_detectado) {
            BluetoothLink.setEmergencyButton(true, false);
            com.td.taxi.DebugLog.debug(TAG, "Restored pison_detectado");
        }
        // The following flags are stored as ints, and any nonzero value means true. A missing key
        // leaves the current setting unchanged.
        if (prefs.contains("VIBRATE_NO_BT")) {
            setVibrateNoBluetooth(prefs.getInt("VIBRATE_NO_BT", 0) != 0);
        }
        if (prefs.contains("BEEP_NO_BT")) {
            setBeepNoBluetooth(prefs.getInt("BEEP_NO_BT", 0) != 0);
        }
        if (prefs.contains("VOLVER")) {
            setReturnEnabled(prefs.getInt("VOLVER", 0) != 0);
        }
        if (prefs.contains("SHOW_NAVIGATOR")) {
            setTicketPending(prefs.getInt("SHOW_NAVIGATOR", 0) != 0);
        }
        if (prefs.contains("IMPRESORA_INGENICO")) {
            setIngenicoPrinter(prefs.getInt("IMPRESORA_INGENICO", 0) != 0);
        }
        if (prefs.contains("IMPRESORA_INGENICO")) {
            setIngenicoPrinter(prefs.getInt("IMPRESORA_INGENICO", 0) != 0);
        }

        // Recuperar la alarma activa.
        if (!LocationTracker.isOccupiedState()) {
            if (prefs.contains("ALARMA_ACTIVA")) {
                if (prefs.getInt("ALARMA_ACTIVA", 0) == 1) {
                    com.td.taxi.DebugLog.debug(TAG, "Restaurando alarma activa");
                    LocationTracker.setAlarmMode(prefs.contains("ALARMA_MODO") ? prefs.getInt("ALARMA_MODO", 0) : 0);
                    LocationTracker.setAlarmMeters(prefs.contains("ALARMA_METROS") ? prefs.getInt("ALARMA_METROS", 100) : 100);
                    LocationTracker.setAlarmSeconds(prefs.contains("ALARMA_SEGUNDOS") ? prefs.getInt("ALARMA_SEGUNDOS", 30) : 30);
                    LocationTracker.setAlarmFlag("1");
                    LocationTracker.setAlarmState(2, "1");
                }
            }
        }

        // Obtener transacciones pendientes de transmitir.
        if (prefs.contains("NUM_STORED_TXS")) {
            numStoredTxs = prefs.getInt("NUM_STORED_TXS", 0);
            if (numStoredTxs > 0) {
                if (TransmissionManager.pendingTransmissions == null) {
                    TransmissionManager.pendingTransmissions = new ArrayList<>();
                }
                if (TransmissionManager.pendingTransmissions.size() == 0) {
                    String s;
                    for (int i = 0; i < numStoredTxs; i++) {
                        if (prefs.contains("TXS_" + i)) {
                            s = prefs.getString("TXS_" + i, "");
                            if (s != null && s.length() > 0) {
                                TransmissionManager.pendingTransmissions.add(s);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Datos fiscales de Portugal
        if (parseIntSafe(lastVersionCode) >= 152) {
            if (prefs.contains("PORTUGAL_HASH")) {
                FiscalState.setHash(prefs.getString("PORTUGAL_HASH", ""));
            }
            if (prefs.contains("PORTUGAL_SECUENCIA")) {
                FiscalState.setSequence(prefs.getInt("PORTUGAL_SECUENCIA", 0), false);
            }
            if (prefs.contains("PORTUGAL_NUM_SERVICE")) {
                FiscalState.setServiceNumber(prefs.getInt("PORTUGAL_NUM_SERVICE", 0));
            }
        }

        // Última posición conocida, si aún no hay ninguna.
        if (prefs.contains("LAST_GOOD_POSITION")) {
            // A stored position is used only when none is known yet, so a position obtained in
            // this run is not overwritten by an older one.
            if (LocationTracker.getLastGoodPosition().length() < 1) {
                LocationTracker.setLastGoodPosition(prefs.getString("LAST_GOOD_POSITION", ""));
            }
        }
        // The value is Base64 without line wraps. Values shorter than 5 characters, including the
        // "0" default, are ignored.
        if (prefs.contains("M92")) {
            k = prefs.getString("M92", "0");
            if (k != null && k.length() >= 5) {
                BravoService.setM92Data(Base64.decode(k, Base64.NO_WRAP));
            }
        }
        // Servicio en curso.
        if (prefs.contains("CURRENT_DISPATCH_NUMBER")) {
            String dispatchNumber = prefs.getString("CURRENT_DISPATCH_NUMBER", "");
            int dispatchType = 0;
            if (prefs.contains("CURRENT_DISPATCH_TYPE")) {
                dispatchType = prefs.getInt("CURRENT_DISPATCH_TYPE", 0);
            }
            BravoService.setCurrentDispatch(dispatchNumber, dispatchType);
        }

        // Empty strings are ignored, so the current title or URI is kept.
        if (prefs.contains("RINGTONE_TITLE")) {
            k = prefs.getString("RINGTONE_TITLE", "");
            if (k != null && k.length() > 0) {
                setRingtoneTitle(k);
            }
        }
        if (prefs.contains("RINGTONE_URI")) {
            k = prefs.getString("RINGTONE_URI", "");
            if (k != null && k.length() > 0) {
                setRingtoneUri(Uri.parse(k));
            }
        }
        if (prefs.contains("NOTIFICATION_TITLE")) {
            k = prefs.getString("NOTIFICATION_TITLE", "");
            if (k != null && k.length() > 0) {
                setNotificationTitle(k);
            }
        }
        if (prefs.contains("NOTIFICATION_URI")) {
            k = prefs.getString("NOTIFICATION_URI", "");
            if (k != null && k.length() > 0) {
                setNotificationUri(Uri.parse(k));
            }
        }
        if (prefs.contains("LOGIN_EFLEET")){
            setTestMode(prefs.getInt("LOGIN_EFLEET", 0) != 0);
        }
        if (prefs.contains("LIGHT_OFF_DISPATCHED")) {
            BravoService.setLightOffDispatched(prefs.getInt("LIGHT_OFF_DISPATCHED", 0) != 0);
        }
        if (prefs.contains("STATE_LIGHT")) {
            setSoundEnabled(prefs.getInt("STATE_LIGHT", 0) != 0);
        }
        if (prefs.contains("TURN_OFF_SCREEN")) {
            setTurnOffScreen(prefs.getInt("TURN_OFF_SCREEN", 0));
        }
        if (prefs.contains("NAVIGATOR_TYPE")) {
            setNavigatorType(prefs.getInt("NAVIGATOR_TYPE", 0));
        }
        if (prefs.contains("SHUTTLE_MODE")) {
            setShuttleMode(prefs.getInt("SHUTTLE_MODE", 0));
        }
        // Información del TTS.
        if (prefs.contains("TTS")) {
            setTtsEnabled(prefs.getInt("TTS", 0) != 0);
        }
        // Información del TTS. Mensajes.
        if (prefs.contains("TTS_MSG")) {
            setTtsMessages(prefs.getInt("TTS_MSG", 0) != 0);
        }
        // Información del TTS. Despachos.
        if (prefs.contains("TTS_DISPATCH")) {
            setTtsDispatch(prefs.getInt("TTS_DISPATCH", 0) != 0);
        } else if (prefs.contains("TTS")) { // Si no tenemos la opción el valor por defecto es el de TTS.
            setTtsDispatch(prefs.getInt("TTS", 0) != 0);
        }
        // When nothing is stored, BravoService's default is applied, so the value is always reset
        // on each call.
        if (prefs.contains("PHONE_CALL")) {
            BravoService.setPhoneCall(prefs.getString("PHONE_CALL", BravoService.getDefaultPhoneCall()));
        } else {
            BravoService.setPhoneCall(BravoService.getDefaultPhoneCall());
        }
        if (prefs.contains("PHONE_CALL_TIMER")) {
            BravoService.setPhoneCallTimer(prefs.getInt("PHONE_CALL_TIMER", BravoService.getDefaultPhoneCallTimer()));
        } else {
            BravoService.setPhoneCallTimer(BravoService.getDefaultPhoneCallTimer());
        }
        if (prefs.contains("MINUTES_BEFORE_WARNING")) {
            BravoService.setMinutesBeforeWarning(prefs.getInt("MINUTES_BEFORE_WARNING", BravoService.getDefaultMinutesBeforeWarning()));
        } else {
            BravoService.setMinutesBeforeWarning(BravoService.getDefaultMinutesBeforeWarning());
        }
        if (prefs.contains("BLIND_LOCUTION")) {
            setBlindLocution(prefs.getInt("BLIND_LOCUTION", getBlindLocution()));
        }
    }
}
