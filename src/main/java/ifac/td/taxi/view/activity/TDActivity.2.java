package ifac.td.taxi.view.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.GridView;

import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.payment.gateway.PaymentManager;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.display.DisplayUtils;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;
import ifac.td.taxi.view.map.MapController;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Main activity. Most settings and screen state live in static fields, so every instance and any
 * other class share one copy. The static setters that log do so only when the value actually
 * changes.
 */
public class TDActivity extends Activity implements View.OnClickListener {

    private static String TAG = "TDActivity";
    public static String BUILD_DATE = "2017-09-12";

    public static final String ZONES_FILE_NAME = "zones.dat";
    public static final String FITXERS_FILE_NAME = "fitxers.dat";
    public static final String CREDENTIALS_FILE_NAME = "acreditacio.dat";

    public static final int CODE_24 = 24;

    public static final String LIGHT_ON_KEY = "LIGHT_ON";

    public static final int CODE_CONTADO_FECHA = 45;

    public static final int CODE_ABONADO_FECHA = 49;
    public static final int CODE_ABONADO_NUMBER = 50;
    public static final int CODE_51 = 51;

    public static final int CODE_LOAD_ABONADO = 32;

    public static final int CODE_TTS = 1;

    public static final int CODE_SECOND_STEP = 2;


    private static boolean devMode = false;
    private static boolean testMode = false;

    private static boolean printerReady = false;
    private static boolean firstRun = false;


    private static boolean soundEnabled = true;

    public static int refreshInterval = 60;
    public static boolean addFlag = true;

    private static boolean cardPaymentAllowed = false;
    private static boolean receiptAllowed = true;
    private static boolean invoiceAllowed = true;
    private static boolean printerAvailable = true;
    private static boolean ticketsAllowed = true;
    private static boolean dispatchAllowed = true;
    private static boolean gpsAllowed = true;
    private static boolean autoDispatchAllowed = true;

    private static int currentTariff = 0;
    private static boolean tariffEnabled = true;

    private static int pendingRequests = 0;
    private static boolean meterConnected = true;

    private static int maxRetries = 0;
    private static int retryCount = 0;
    private static int pollInterval = 0;
    private static boolean fastMode = true;

    private static int lastErrorCode = 0;

    private static boolean pinpadPresent = false;
    private static boolean hasBravo = false;
    private static String invoiceUrl = null;
    private static String bravoRestUrl = null;

    public static String currencyCode = "978";

    public static String appVersionLabel = "";
    public static String lastMessage = "";
    public static String bravoCfgDefault = "000";

    public static String lastVersionCode = "000";

    public static boolean flagK = true;
    public static boolean flagL = false;
    public static boolean flagM = true;
    public static boolean flagN = false;
    public static boolean autoPrint = true;
    public static boolean flagP = true;
    public static int pauseLimit = 480;
    public static int screenHeight = 800;
    public static String deviceManufacturer = "";


    public static String textT = "";

    public static String androidRelease = "";
    public static String textV = "";
    public static int codeW = 236;

    public static CharSequence displayText = "";


    private static boolean alarmActive = false;

    private static boolean predispatchActive = false;
    private static boolean serviceBound = false;

    public static String cancelMessage = "";
    public static String dialogExtraCo = "";
    public static String detailMessage = "";
    public static int pendingAction = 0;

    private static boolean dispatchStarted = false;
    private static boolean autoMode = false;

    private static int activeRequestCode = 0; // It has the request code for the current opened activity

    public static boolean isDispatchShown = false;

    public static int screenState = 0;

    private static boolean logAllowed = true;

    private static int defaultCols = 2;

    private static boolean warnedDownloadCfg = false;

    private static boolean ingenicoPresent = false;

    private static boolean ticketPending = false;

    private static boolean dispatchCancelled = false;

    private static boolean trainingMode = false;

    private static boolean demoMode = false;

    private static NotificationManager notificationManager = null;
    private static Notification dispatchNotification = null;

    private static boolean notificationShown = false;

    private GridView gridView2 = null;
    private SwitchableButtonAdapter gridAdapter2 = null;

    /**
     * Does nothing while BravoService has no current dispatch. The result comes back under
     * CODE_SECOND_STEP.
     */
    private void startPredispatchActivity(String dispatch) {
        if (BravoService.currentDispatch != null) {
            DebugLog.debug(TAG, "startActivityPredispatch()");
            Intent intent = new Intent(this, DispatchActivity.class);
            intent.putExtra("DISPATCH", dispatch);
            intent.putExtra("TEXT2", BravoService.currentDispatch.getHeaderFirst() + " " + BravoService.currentDispatch.getHeaderSecond());

            String text = "";
            // TEXT3 stays empty when addFlag is false. The middle detail is included only when its
            // flag is exactly "1".
            if (addFlag) {
                text += BravoService.currentDispatch.getDetailFirst() + " ";
                if (BravoService.currentDispatch.getDetailMiddleFlag().equals("1")) {
                    text += BravoService.currentDispatch.getDetailMiddle() + " ";
                }
                text += BravoService.currentDispatch.getDetailLast();
            }
            intent.putExtra("TEXT3", text);
            intent.putExtra("TEXT4", BravoService.currentDispatch.getFooterText());
            intent.putExtra("DISP_NUMBER", BravoService.currentDispatch.getDispatchNumber());
            intent.putExtra("PREDISPATCH", 1);
            intent.putExtra("AUTOACCEPT", "0");
            // This is reset before launching so the shown state is set again by the new screen.
            isDispatchShown = false;
            startActivityForResult(intent, CODE_SECOND_STEP);
        }
    }

    public static void setPredispatchActive(boolean value) {
        predispatchActive = value;
    }

    public static boolean getCardPaymentAllowed() {
        // On first run, card payment stays off until BravoService reports it configured, whatever
        // cardPaymentAllowed says.
        if (isFirstRun() && !BravoService.isCardPaymentConfigured()) return false;
        return cardPaymentAllowed;
    }

    /**
     * Providers are tried in a fixed order: Ingenico, then the Lorlavan pinpad, then payment
     * provider 2. If none applies, the pending action is handled instead. Only the PaymentManager
     * branch converts amount using the configured decimal count.
     */
    private void startPaymentByCard(int amount) {
        DebugLog.debug(TAG, "paymentByCardSelected() " + amount);
        int fixedSize = 10;
        String format = "%d";
        String temp = String.format(Locale.US, format, amount);
        String value = TicketManager.formatField(9, fixedSize, temp);
        value = value.trim();
        if (isIngenicoEnabled()) {
            payWithIngenico(value);
        } else if (ValidationUtils2.isPinPadReady()) {
            // The choice between the two pinpad sale calls depends on isFucEmpty(). Both pass 30
            // and the same amount.
            if (PinPadLorlavan.isFucEmpty()) {
                startPinpadSale(30, amount);
            } else {
                startPinpadSaleWithTarget(30, 1, "", amount);
            }
        } else if (getPaymentProvider() == 2) {
            new PaymentManager(this, ConversionUtils.toDecimal(amount, BravoService.getDecimalCount()));
        } else {
            handlePendingAction();
        }
    }

    private void showStopDetected(String message) {
        DebugLog.debug(TAG, "showParadaDetectada " + message);

        // Any activity still open for the current fare type is closed first, so the stop dialog is
        // not drawn under it.
        finishActivityIfOpen(getFareType());

        setLastStop(message);
        TDActivity.cancelMessage = message;
        dialogExtraCo = getString(R.string.strParadaDetectada);
        detailMessage = "";
        screenState = 6;
        // Locale.US keeps the lowercase mapping independent of the device language before the text
        // is spoken.
        if (isAbonadoFechaMode()) sendIfServiceActive(dialogExtraCo.toLowerCase(Locale.US) + " " + message.toLowerCase(Locale.US));
        loadLayoutOkCancel2(true, true);
    }

    public static void setDispatchCancelled(boolean value){
        dispatchCancelled = value;
    }

    public static boolean getReceiptAllowed() {
        // A printing flag of "0" overrides receiptAllowed. With no config, the field alone
        // decides.
        if (BravoService.currentConfig != null && BravoService.currentConfig.getPrintingFlag().equals("0")) return false;
        return receiptAllowed;
    }

    private void showPrintMenu(int code) {
        gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
        gridAdapter2.useButtons = true;
        gridAdapter2.setItemCount(3);

        gridAdapter2.setItem(0, createButtonDrawable(2), R.drawable.imprimir, getString(R.string.strImprimir));
        gridAdapter2.setItem(1, createButtonDrawable(code), R.drawable.imprimir_2, getString(R.string.tickets_list));
        gridAdapter2.setItem(2, createButtonDrawable(1), R.drawable.cerrar, getString(R.string.strClose));

        gridView2 = new GridView(getApplicationContext());
        gridView2 = (GridView) findViewById(R.id.gridviewokcancel);
        gridView2.setNumColumns(3);
        gridView2.setAdapter(gridAdapter2);
    }

    /**
     * Null or empty messages are ignored. The text goes through handler with id 2 rather than
     * being shown here.
     */
    private void showToast4(String message) {
        if ((message != null) && (message.length() > 0)) {
            DebugLog.debug(TAG, "showToast() " + message);
            AppUtils.sendStringMessage(handler, message, "MSG_ID", 2);
        }
    }

    public static void setWaitingForPayment(boolean value){
        trainingMode = value;
    }

    public static boolean getInvoiceAllowed() {
        // A printing flag of "0" overrides invoiceAllowed. With no config, the field alone
        // decides.
        if (BravoService.currentConfig != null && BravoService.currentConfig.getPrintingFlag().equals("0")) return false;
        return invoiceAllowed;
    }

    private void showPrintMenuWithInvoice(int code) {
        gridAdapter2 = new SwitchableButtonAdapter(getApplicationContext(), this);
        gridAdapter2.useButtons = true;
        gridAdapter2.setItemCount(4);
        gridAdapter2.setItem(0, createButtonDrawable(2), R.drawable.imprimir, getString(R.string.strImprimir));
        gridAdapter2.setItem(1, createButtonDrawable(code), R.drawable.imprimir_2, getString(R.string.tickets_list));
        gridAdapter2.setItem(2, createButtonDrawable(2), R.drawable.generate_invoice, getString(R.string.generate_invoice_option));
        gridAdapter2.setItem(3, createButtonDrawable(1), R.drawable.cerrar, getString(R.string.strClose));
        gridView2 = new GridView(getApplicationContext());
        gridView2 = (GridView) findViewById(R.id.gridviewokcancel);
        // Four buttons fit in one row in landscape and two rows of two in portrait.
        if(DisplayUtils.isLandscape(this)) {
            gridView2.setNumColumns(4);
        } else {
            gridView2.setNumColumns(2);
        }
        // defaultCols is 2, which is the index of the invoice item set above. Changing that field
        // or the item order changes which button gets disabled.
        if(!new MapController().getCurrent().isInvoiceEnabled()) {
            gridAdapter2.disableItem(defaultCols);
        }
        gridView2.setAdapter(gridAdapter2);
    }

    /**
     * The notification is built once and cached in a static field. Later calls re-post the same
     * object, so its text, time and intent stay as they were on the first build. Using the fixed
     * id 10070 replaces the shown notification instead of adding another one.
     */
    private void showDispatchNotification2(String message) {
        DebugLog.debug(TAG, "showDispatchNotification()");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (dispatchNotification == null) {
            // When serviceBound is true, the tap reopens with this activity's own launching
            // intent. Otherwise a fresh intent for TDActivity is used.
            Intent notificationIntent = serviceBound ? getIntent() : new Intent(getApplicationContext(), TDActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            dispatchNotification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.tieneDespacho))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .build();
                dispatchNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                dispatchNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                dispatchNotification.defaults |= Notification.DEFAULT_VIBRATE;
                dispatchNotification.defaults |= Notification.DEFAULT_LIGHTS;
        }
        notificationManager.notify(10070, dispatchNotification);
    }

    public static void setPaymentDone(boolean value) {
        demoMode = value;
    }

    public static boolean getPrinterAvailable() {
        return printerAvailable;
    }

    /**
     * Pads each line shorter than 24 chars with spaces to exactly 24 before its '\n'. "AB\n"
     * becomes "AB" plus 22 spaces plus "\n". Empty lines, lines of 24 or more, and a last line
     * with no '\n' are left as they are.
     */
    private String padToLineWidth(String text) {

        final int lineLength = 24;
        StringBuilder sb = new StringBuilder();
        int lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                if (lineCount > 0 && lineCount < lineLength) {
                    for (int j = 0; j < lineLength - lineCount; j++) {
                        sb.append(' ');
                    }
                }
                lineCount = 0;
                sb.append(c);
                continue;
            }
            lineCount++;
            sb.append(c);
        }
        return sb.toString();
    }

    private void loadDisplayText(int dFecha) {
        String dFechaString = "%d";
        String sFecha = String.format(Locale.US, dFechaString, dFecha);
        String text = TicketManager.formatField(1, 13, sFecha);
        final String goodExparado = text.trim();
        displayText = goodExparado.subSequence(0, goodExparado.length());
    }

    public static void setXmppCredentialsChanged(boolean value) {
        if (alarmActive != value) {
            DebugLog.debug(TAG, "set_credentialsXMPPChanged() " + (value ? "true" : "false"));
            alarmActive = value;
        }
    }

    public static boolean getTicketsAllowed() {
        return ticketsAllowed;
    }

    /**
     * Returns 0 for null, empty or unparseable input, so a real "0" and bad input look the same to
     * callers.
     */
    private static int parseIntSafe(String value) {
        int r = 0;
        if ((value != null) && (value.length() > 0)) {
            try {
                r = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                DebugLog.error(TAG, "myAtoi() NumberFormatException:" + ex);
            }
        }
        return r;
    }

    /**
     * Writes only when the code differs from the value getFareType() returns.
     */
    private static void setActiveRequestCode(int code) {
        int current = getFareType();
        if (current != code) {
            DebugLog.debug(TAG, "set_ActivityOpened(" + code + ") old_RequestCode=" + current);
            activeRequestCode = code;
        }
    }

    public static void setDispatchStarted(boolean value) {
        if (dispatchStarted != value) {
            DebugLog.debug(TAG, "set_ActivityDispatchStarted() " + (value ? "true" : "false"));
            dispatchStarted = value;
        }
    }

    public static boolean getDispatchAllowed() {
        return dispatchAllowed;
    }

    /**
     * A code of 0 or below never finishes anything. The tracked code is cleared before
     * finishActivity so the state already reads as closed.
     */
    private void finishActivityIfOpen(int code) {
        if ((code > 0) && (getFareType() == code)) {
            DebugLog.debug(TAG, "finishActivity(" + code + ")");
            setActiveRequestCode(0);
            finishActivity(code);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
     * failure is logged and shown as a toast.
     */
    private void dialPhone(String phone) {
        String result = "";
        if (AppUtils.isSimReady(this)) {
            String data = "tel:" + phone.trim();
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            } catch (Exception ex) {
                result = "ERROR: Telephone not enabled";
            }
        } else {
            result = "ERROR: SIM not ready";
        }
        if ((result != null) && (result.length() > 0)) {
            DebugLog.error(TAG, result);
            showToast4(result);
        }
    }

    public static void setDispatchPending(boolean value) {
        if (autoMode != value) {
            DebugLog.debug(TAG, "set_ActivityDispatchPending() " + (value ? "true" : "false"));
            autoMode = value;
        }
    }

    public static boolean getGpsAllowed() {
        return gpsAllowed;
    }

    public static void setKioskMode(boolean value) {
        firstRun = value;
    }

    public static boolean getAutoDispatchAllowed() {
        return autoDispatchAllowed;
    }


    // Launches the Ingenico payment screen
    private boolean payWithIngenico(String textoMultiPropuesto) {

        ingenicoPresent = isIngenicoInstalled();
        if (isIngenicoEnabled()) {
            final Intent intent = new Intent();
            intent.setClassName("com.ingenico.pos", "com.ingenico.pos.PayActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.ingenico.pos.amount", textoMultiPropuesto);
            intent.putExtra("com.ingenico.pos.function", 500);

            String message = getString(R.string.solicitandoAutorizacion) + "\n" + textoMultiPropuesto + getPaymentSuffix();
            showToast4(message);
            DebugLog.debug(TAG, message);
            DebugLog.debug(TAG, "invocaIngenico()");
            // The result comes back with request code 13, and the result handling must match that
            // number.
            startActivityForResult(intent, 13); // The request code to distinguish the activity
        }
        return ingenicoPresent;
    }

    public static int getCurrentTariff() {
        return currentTariff;
    }

    private void loadLayoutWaitPinpad(String digits) {
        DebugLog.debug(TAG, "loadLayoutWaitDatosLorlaVan()");
        TDActivity.cancelMessage = getString(R.string.pinpadLorlavan);
        dialogExtraCo = digits;
        detailMessage = "";
        screenState = 22;
        loadLayoutOkCancel2(true,false);
    }

    public static void setScreenLocked(boolean value){
        logAllowed = value;
    }

    private void loadLayoutPinpadExpired(String digits) {
        DebugLog.debug(TAG, "loadLayoutLorlaVanCaduca()");
        TDActivity.cancelMessage = getString(R.string.pinpadLorlavan);
        dialogExtraCo = digits;
        detailMessage = "";
        screenState = 40;
        loadLayoutOkCancel2(true, false);
    }

    public static void setTicketPending(boolean value) {
        ticketPending = value;
    }

    public static boolean getTariffEnabled() {
        return tariffEnabled;
    }

    public static int getPendingRequests() {
        return pendingRequests;
    }

    public static void setDevMode(boolean value) {
        devMode = value;
    }

    private static boolean isDevAccount(String value) {
        String keyword = "@dev";
        boolean r = false;
        // Needs at least one char beyond the 4-char keyword, and null gives false. The same
        // applies to isTestAccount.
        if ((value != null) && (value.length() >= 5)) {
            r = value.contains(keyword);
        }
        return r;
    }

    public static void setTestMode(boolean value) {
        testMode = value;
    }

    public static boolean getMeterConnected() {
        return meterConnected;
    }

    private static boolean isTestAccount(String value) {
        String keyword = "@tst";
        boolean r = false;
        if ((value != null) && (value.length() >= 5)) {
            r = value.contains(keyword);
        }
        return r;
    }

    public static int getMaxRetries() {
        return maxRetries;
    }

    // Parses a decimal amount into an integer scaled by the configured number of decimals
    private int parseScaledAmount(String amountText) {
        int r = 0;
        if ((amountText != null) && (amountText.length() > 0)) {
            int pos = amountText.indexOf('.');
            // A dot wins over a comma. With neither, pos is the length, so the whole text is the
            // integer part and the fraction step below is skipped.
            if (pos == -1) pos = amountText.indexOf(',');
            if (pos == -1) pos = amountText.length();

            final String text = amountText.substring(0, pos);
            r = parseIntSafe(text);
            for (int i = 0; i < BravoService.getDecimalCount(); i++) {
                r *= 10;
            }

            if (amountText.length() > pos) {
                // Here end is pulled back to the text length, so a short fraction such as "5" is
                // read as is and then right-padded to "50".
                int end = pos + 1 + BravoService.getDecimalCount();
                while (end > amountText.length()) {
                    end -= 1;
                }
                final String fraction = amountText.substring(pos + 1, end);
                String fractionScaled = fraction;
                while (fractionScaled.length() < BravoService.getDecimalCount()) {
                    fractionScaled += "0";
                }
                final int length = parseIntSafe(fractionScaled);
                r = r + length;
            }
        }
        return r;
    }

    public static void setPrinterReady(boolean value) {
        printerReady = value;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    /**
     * Speaks only in one of the three abonado modes. Otherwise it returns false and says nothing.
     */
    private boolean sendIfServiceActive(String value) {
        boolean result = true;
        if (!isAbonadoFechaMode() && !isAbonadoNumberMode() && !isAbonadoExtraMode()) {
            result = false;
        } else {
            BravoService.speak(true, value);
        }
        return result;
    }

    public static int getPollInterval() {
        return pollInterval;
    }

    public static boolean getFastMode() {
        return fastMode;
    }

    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    public static void setNotificationShown(boolean value){
        notificationShown = value;
    }

    public static boolean getPinpadPresent() {
        return pinpadPresent;
    }

    public static void setWarnedDownloadCfg(boolean value) {
        if (warnedDownloadCfg != value) {
            DebugLog.debug(TAG, "set_warnedDownloadCfg=" + value);
            warnedDownloadCfg = value;
        }
    }

    public static boolean getSyncPending() {
        return hasBravo;
    }

    public static String getLastDownloadVersion() {
        return invoiceUrl;
    }

    public static String getLastLoginUser() {
        return bravoRestUrl;
    }

    /**
     * 1250 gives "12.50€. \n ". DecimalFormat takes its decimal separator from the default locale.
     */
    public static String formatCents(int value) {
        String format = "0.00";
        String result = new DecimalFormat(format).format((double) value / 100) + "€. \n ";
        return result;
    }

    /**
     * 125 gives "2:05" and 3725 gives "62:05", since minutes are not folded into hours. Zero or
     * negative input gives "".
     */
    private String formatElapsed(long elapsedSeconds) {
        String format = "";

        long minutes;
        long seconds;
        if (elapsedSeconds > 0) {
            minutes = elapsedSeconds / 60;
            seconds = elapsedSeconds % 60;
            format = "%01d:%02d";
            format = String.format(format, minutes, seconds);
        }
        return format;
    }

    /**
     * Returns "" when username is null or empty. Host checks run in order (VRF tag, then dev, then
     * test), so the first match wins. Parameters are appended without encoding, a null adds no
     * '?', and an empty string leaves a trailing '?'.
     */
    public static String buildApiUrl(String username, String method, String parameters) {
        String result = "";
        if ((username != null) && (username.length() > 0)) {
            String coreUrl = "https://api.example/api/";
            if (isVrfTag(username)) coreUrl = "https://cloud.api.example/api/";
            else if (isDevAccount(username)) coreUrl = "https://dev.api.example/api/";
            else if (isTestAccount(username)) coreUrl = "https://test.api.example/api/";

            String status = coreUrl + method;
            StringBuffer s = new StringBuffer(status);
            if (parameters != null) {
                s.append('?');
                s.append(parameters);
            }
            result = s.toString();
        }
        return result;
    }

    // Returns the latitude (pair == false) or the longitude (pair == true) in degrees/minutes notation
    private String formatCoordinate(boolean pair, String coordinate) {
        String result = null;

        if ((coordinate != null) && (coordinate.length() >= 21)) {
            final String coordinate0 = "0000.0000";
            final String coordinate1 = "00000.0000";

            if (coordinate.substring(0, 9).equals(coordinate0) && coordinate.substring(10, 20).equals(coordinate1)) {
                result = "";
            } else {
                int gradesLenght = 2;
                int leftIndex = 0;
                int rightIndex = gradesLenght;
                if (coordinate.charAt(0) == '0') {
                    leftIndex = 1;
                    rightIndex = 2;
                }
                // (char) 176 is the degree sign. A single leading zero is dropped from the
                // degrees, so "4123.4567N" gives 41°23.4567'N and "0523.4567N" gives 5°23.4567'N.
                final String grades = coordinate.substring(leftIndex, rightIndex) + (char) 176;

                leftIndex = 2;
                rightIndex = leftIndex + 7;
                final String minutes = coordinate.substring(leftIndex, rightIndex) + "'";
                final char secondsLetter = coordinate.charAt(9);
                final String gradesMinutesSeconds = grades + minutes + secondsLetter;

                leftIndex = 10;
                // Up to two leading zeros of the three longitude degree digits are skipped, so
                // "00210.1234E" gives 2°10.1234'E.
                if (coordinate.charAt(leftIndex) == '0') {
                    leftIndex += 1;
                    if (coordinate.charAt(leftIndex) == '0') leftIndex += 1;
                }
                rightIndex = 13;
                final String grades0 = coordinate.substring(leftIndex, rightIndex) + (char) 176;

                leftIndex = rightIndex;
                rightIndex = leftIndex + 7;
                final String minutes0 = coordinate.substring(leftIndex, rightIndex) + "'";
                final char seconds0Letter = coordinate.charAt(rightIndex);
                final String gradesMinutesSecs0 = grades0 + minutes0 + seconds0Letter;

                result = pair ? gradesMinutesSecs0 : gradesMinutesSeconds;
            }
        } else {
            result = null;
        }
        return result;
    }
}
