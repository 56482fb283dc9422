package ifac.td.taxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

import com.td.taxi.AppSettings;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;
import com.td.taxi.IfacTTS;
import com.td.taxi.ServiceRecord;
import com.td.taxi.TicketFields;

import ifac.td.taxi.config.ConnectionConfig;
import ifac.td.taxi.device.DeviceStatus;
import ifac.td.taxi.device.printer.PrinterManager;
import ifac.td.taxi.link.BravoLink;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.helper.TicketManager;
import ifac.td.taxi.view.activity.TDActivity;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class BravoService extends Service implements BravoListener {
    public static final int MSG_31 = 31;
    public static final int MSG_32 = 32;
    public static final int MSG_40 = 40;
    public static final int MSG_42 = 42;
    public static final int MSG_45 = 45;
    public static final int MSG_49 = 49;
    public static final int CODE_900 = 900;
    public static final char STATE_5 = '5';
    public static final char STATE_6 = '6';
    public static final char STATE_8 = '8';
    public static final char STATE_A = 'A';
    public static final int MSG_0 = 0;
    public static final int MSG_1 = 1;
    public static final int MSG_2 = 2;
    public static final int MSG_3 = 3;
    public static final int MSG_7 = 7;
    public static final int MSG_8 = 8;
    public static final int MSG_10 = 10;
    public static final int MSG_11 = 11;
    public static final int MSG_15 = 15;
    public static final int MSG_16 = 16;
    public static final int MSG_17 = 17;
    public static final int MSG_18 = 18;
    private static String TAG = "BravoService";
    public static String statusText = "";
    public static String partialsTicketText = "";
    public static String summaryTicketText = "";
    public static int dispatchAmount = 0;
    public static int totalAmount = 0;
    public static int savedFare = 0;
    public static int savedExtras = 0;
    public static int fareAmount = 0;
    public static int extrasAmount = 0;
    public static String manualServiceDate = "";
    /**
     * A single space, not empty, until the first close stores a real date.
     */
    public static String firstPartialDate = " ";
    public static int firstPartialNumber = 1;
    public static int firstPartialCount = 0;
    public static int firstPartialAmount = 0;
    public static String secondPartialDate = " ";
    public static int secondPartialNumber = 1;
    public static int secondPartialCount = 0;
    public static int secondPartialAmount = 0;
    public static String thirdPartialDate = " ";
    public static int thirdPartialNumber = 1;
    public static int thirdPartialCount = 0;
    public static int thirdPartialAmount = 0;
    public static int bravoState = 1;
    public static boolean dispatched = false;
    public static boolean optionEnabled = true;
    public static boolean showVoiceRequestButton = true;
    public static ServiceRecord currentService = null;
    public static ServiceRecord lastService = null;
    public static BravoTask currentTask = null;
    public static BravoTask pendingTask = null;
    public static boolean loggedIn = false;
    public static BravoLink link = null;
    private static TicketManager ticketManager = null;
    public static TicketFields ticketFields = null;
    private static PinPadLorlavan pinPad = null;
    /**
     * -1 means the countdown is idle; 0 means it expired.
     */
    private static int secondsWithoutBluetoothLeft = -1;
    private static long noBluetoothStartSeconds = 0L;
    public static String secondsWithoutBluetoothText = "";
    public static int returnDispatchCounter = 0;
    /**
     * -1 means idle; 0 lasts for one call before the countdown reloads.
     */
    public static int secondsToReturnDispatchLeft = -1;
    public static String secondsToReturnDispatchText = "";
    private static String currentDispatchNumber = "";
    private static long lastClockSeconds = 0L;
    private static int lastQueriedZone = 0;
    private static long lastQueryTime = 0L;
    private static boolean ttsServiceStarted = false;
    private static int ttsCheckCounter = 0;
    public int minimumDispatchAmount = 0;
    private boolean loginHandled = false;
    private boolean waitingLorlavanSale = false;
    private boolean waitingLorlavanObtain = false;
    private boolean waitingLorlavanQuery = false;
    private boolean waitingLorlavanRefund = false;
    private boolean waitingLorlavanSignature = false;
    private boolean waitingLorlavanChangePassword = false;

    /**
     * Handled only when bravoState is not 1 or there is no login session. C23 and C15 accept the
     * login directly. M88 is parsed. Any other code returns before loggedIn is set.
     */
    private void handleLoginMessage(byte[] data, String code) {
        if (bravoState != 1 || !hasLoginSession()) {
            link.clearMessage(6);
            if (code.equals("C23")) {
                setSessionActive(true);
                setLoginAccepted(true);
            } else if (code.equals("C15")) {
                setSessionActive(false);
                setLoginAccepted(true);
            } else {
                if (!code.equals("M88")) {
                    return;
                }
                String message;
                try {
                    // Decoded as Cp1252, falling back to the platform default charset if that
                    // charset is not available.
                    message = new String(data, 0, data.length, "Cp1252");
                } catch (UnsupportedEncodingException e) {
                    message = new String(data);
                }
                // Needs at least 9 characters because of charAt(8). A shorter M88 returns after
                // the first clearMessage without marking the login as handled.
                if (message.length() < 9) {
                    return;
                }
                // M88: login code at 3..6, session flag at 6, result at 7, accept flag at 8
                setLoginCode(message.substring(3, 6));
                // A login code that differs from the stored one triggers the change handling
                // before the session flag is set.
                if (!getLoginCode().equals(AppSettings.getStoredLoginCode())) {
                    handleLoginCodeChange();
                }
                setSessionActive(message.charAt(6) == '1');
                char result = message.charAt(7);
                char acceptFlag = message.charAt(8);
                // With login state 0 no feedback is given and the login is always accepted.
                // Otherwise result '1' or '2' is reported as a failure and the accept flag
                // decides.
                if (TDActivity.getLoginState() != 0) {
                    boolean failed;
                    switch (result) {
                        case '0':
                            showToast(getString(ifac.td.taxi.R.string.strLoginOk), 0);
                            speakMessage(24);
                            failed = false;
                            break;
                        case '1':
                            showToast(getString(ifac.td.taxi.R.string.strWrongUser), 1);
                            failed = true;
                            break;
                        case '2':
                            showToast(getString(ifac.td.taxi.R.string.strWrongPassword), 1);
                            failed = true;
                            break;
                        default:
                            failed = false;
                            break;
                    }
                    if (failed) {
                        int alertMode = getAlertMode();
                        if (alertMode == 1) {
                            playAlertSound();
                        }
                        if (alertMode == 2) {
                            speakMessage(26);
                        }
                    }
                    setLoginAccepted(acceptFlag == '1');
                } else {
                    setLoginAccepted(true);
                }
                // Result '3' asks for an update whatever the login state.
                if (result == '3') {
                    sendToActivity(25, "MENSAJE", getString(ifac.td.taxi.R.string.str_update_please));
                }
            }
            link.clearMessage(6);
            loggedIn = true;
            loginHandled = true;
        }
    }

    /**
     * Exact, case-sensitive match on "A" or "Q".
     */
    public static boolean isActiveCode(String code) {
        return code.equals("A") || code.equals("Q");
    }

    /**
     * Null is treated as empty. Returns true only when the number actually changes; only then are
     * the type updated and a non-empty number announced. Setting "" while already "" returns
     * false.
     */
    public static boolean setCurrentDispatchNumber(String dispatchNumber, int type) {
        if (dispatchNumber == null) {
            dispatchNumber = "";
        }
        if (currentDispatchNumber == null) {
            currentDispatchNumber = "";
        }
        boolean changed;
        if (!currentDispatchNumber.equals(dispatchNumber)) {
            currentDispatchNumber = dispatchNumber;
            setDispatchType(type);
            DebugLog.debug(TAG, "set_currentDispatchNumber() TYPE=" + type + " DISPATCH=" + dispatchNumber);
            if (dispatchNumber != null && dispatchNumber.length() > 0) {
                notifyDispatchNumber(dispatchNumber);
            }
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean isBreakPoint(String text, int index, int maxLength) {
        boolean breakPoint = true;
        try {
            // && binds tighter than ||, so CR and LF always break, and a space breaks only when
            // the text after it fits in maxLength. An index out of range is logged and gives
            // false.
            if (text.charAt(index) == '\r' || text.charAt(index) == '\n'
                    || text.charAt(index) == ' ' && fitsInLine(text.substring(index + 1, text.length()), maxLength)) {
                return breakPoint;
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, e.toString());
        }
        return false;
    }

    private boolean handleVoiceButtonConfig(byte[] data, int length) {
        boolean handled = true;
        if (length > 4) {
            // Only the low three bits of byte 4 count: 1 hides the voice button and 2 shows it.
            // Example: 0x32 & 7 = 2. Other values, or a length of 4 or less, return false (not
            // handled).
            switch (data[4] & 7) {
                case 1:
                    DebugLog.debug(TAG, "mostrarBotonPetVoz = false");
                    showVoiceRequestButton = false;
                    updateVoiceButton();
                    return handled;
                case 2:
                    DebugLog.debug(TAG, "mostrarBotonPetVoz = true");
                    showVoiceRequestButton = true;
                    updateVoiceButton();
                    return handled;
                default:
                    break;
            }
        }
        return false;
    }

    private boolean isThirdPartialEnabled() {
        return TDActivity.isExtrasEnabled() || TDActivity.extrasMode == 1 || thirdPartialCount > 0;
    }

    /**
     * Returns the date the partials were taken at, or "" when partials are disabled. closePartials
     * uses that to decide whether to reset the counters.
     */
    private String makePartials() {
        int visible = 1;
        String date = "";
        if (isPartialsEnabled()) {
            loadTickets();
            DebugLog.debug(TAG, "hazParciales()");
            date = ConversionUtils.getCurrentDateTime(false);
            if (ticketManager != null && ticketFields != null) {
                int firstTwoCount = firstPartialCount + secondPartialCount;
                int partialsCount = thirdPartialCount + firstTwoCount;
                int firstTwoAmount = firstPartialAmount + secondPartialAmount;
                int partialsAmount = thirdPartialAmount + firstTwoAmount;
                String totalText = "";
                // The total line is added only when some partial has a service.
                if (partialsCount > 0) {
                    String label = getString(ifac.td.taxi.R.string.total) + " ["
                            + String.format(Locale.US, "%d", Integer.valueOf(partialsCount)) + "]:";
                    // The label is cut to 19 characters and the amount padded to fill 24 columns.
                    // A 10-character label gets a 14-character amount.
                    if (label.length() >= 19) {
                        label = label.substring(0, 19);
                    }
                    String value = TicketManager.pad(1, 24 - label.length(), String.format(Locale.US, "%d", Integer.valueOf(partialsAmount)));
                    DebugLog.debug(TAG, value);
                    totalText = "\r" + label + value + "\r\r";
                }
                ticketFields.setValue(9, 1, String.format(Locale.US, "%d", Integer.valueOf(firstPartialNumber)));
                ticketFields.setValue(9, 0, String.format(Locale.US, "%d", Integer.valueOf(firstPartialCount)));
                ticketFields.setValue(9, 2, String.format(Locale.US, "%d", Integer.valueOf(firstPartialAmount)));
                ticketFields.setValue(9, 3, formatForTicket(firstPartialDate));
                ticketFields.setValue(9, 4, formatForTicket(date));
                ticketFields.setValue(12, 2, String.format(Locale.US, "%d", Integer.valueOf(secondPartialNumber)));
                ticketFields.setValue(12, 0, String.format(Locale.US, "%d", Integer.valueOf(secondPartialCount)));
                ticketFields.setValue(12, 4, String.format(Locale.US, "%d", Integer.valueOf(secondPartialAmount)));
                ticketFields.setValue(12, 7, formatForTicket(secondPartialDate));
                ticketFields.setValue(12, 8, formatForTicket(date));
                ticketFields.setValue(10, 2, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialNumber)));
                ticketFields.setValue(10, 0, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialCount)));
                ticketFields.setValue(10, 4, String.format(Locale.US, "%d", Integer.valueOf(thirdPartialAmount)));
                ticketFields.setValue(10, 7, formatForTicket(thirdPartialDate));
                ticketFields.setValue(10, 8, formatForTicket(date));
                ticketManager.setVisible(39, 1);
                ticketManager.setVisible(57, 1);
                ticketManager.setVisible(69, firstPartialCount > 0 ? 1 : 0);
                ticketManager.setVisible(70, secondPartialCount > 0 ? 1 : 0);
                if (isThirdPartialEnabled()) {
                    ticketManager.setVisible(28, thirdPartialCount > 0 ? 1 : 0);
                    ticketManager.setVisible(66, thirdPartialCount <= 0 ? 0 : visible);
                } else {
                    ticketManager.setVisible(28, 0);
                    ticketManager.setVisible(66, 0);
                }
                ticketManager.setVisible(31, 0);
                ticketManager.setVisible(68, 0);
                ticketManager.setVisible(73, 0);
                ticketManager.setVisible(72, 0);
                String sections = ticketManager.getText(9) + ticketManager.getText(10);
                // The third section, text 7, is appended only while the third partial is enabled.
                partialsTicketText = (isThirdPartialEnabled() ? sections + ticketManager.getText(7) : sections) + totalText;
                String summary = "" + ticketManager.getText(31);
                summaryTicketText = summary + totalText;
            }
        }
        return date;
    }

    private void closePartials() {
        String date = makePartials();
        // Counters restart only when partials were taken. Numbers go up by one and the new period
        // starts at the closing date. The activity is notified either way.
        if (date.length() > 1) {
            firstPartialNumber++;
            firstPartialCount = 0;
            firstPartialAmount = 0;
            firstPartialDate = date;
            secondPartialNumber++;
            secondPartialCount = 0;
            secondPartialAmount = 0;
            secondPartialDate = date;
            thirdPartialNumber++;
            thirdPartialCount = 0;
            thirdPartialAmount = 0;
            thirdPartialDate = date;
        }
        sendToActivity(28, "", "");
        sendToActivity(26, "", "");
    }

    private void resendPendingFrame() {
        sendStringFrame(getPendingFrame(), true);
    }

    /**
     * Dispatched with a minimum amount: any fare other than the minimum drops the minimum and
     * takes meter amounts. Dispatched without one: savedFare and savedExtras stay unchanged here,
     * so the total is recomputed on every call while they differ. Not dispatched: the saved values
     * follow the meter, so each change is taken once.
     */
    private void updateAmounts() {
        if (dispatched) {
            if (minimumDispatchAmount > 0) {
                if (fareAmount != minimumDispatchAmount) {
                    minimumDispatchAmount = 0;
                    dispatchAmount = fareAmount + extrasAmount;
                    totalAmount = dispatchAmount;
                    DebugLog.debug(TAG, "SERV DESPACHADO: importe carrera minima despacho modificado por usuario " + totalAmount);
                }
            } else if (savedFare != fareAmount || extrasAmount != savedExtras) {
                dispatchAmount = fareAmount + extrasAmount;
                totalAmount = dispatchAmount;
                DebugLog.debug(TAG, "SERV DESPACHADO: importe de taximetro modificado por usuario " + totalAmount);
            }
        } else if (savedFare != fareAmount || extrasAmount != savedExtras) {
            savedFare = fareAmount;
            savedExtras = extrasAmount;
            totalAmount = savedFare + savedExtras;
            DebugLog.debug(TAG, "SERV. NO DESPACHADO SIN TX: importe modificado por usuario " + totalAmount);
        }
    }

    private void startManualService() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // The date is stamped before command 10 is sent.
            manualServiceDate = formatForTicket(ConversionUtils.getCurrentDateTime(false));
            sendServiceCommand(10, "");
        } catch (RemoteException e) {
            DebugLog.error(TAG, "ERROR en servicioManual()");
        }
    }

    private void resetService() {
        currentService = new ServiceRecord();
        // The activity is notified only when clearing the dispatch number changed it.
        if (setCurrentDispatchNumber("", 0)) {
            sendToActivity(26, "", "");
        }
    }

    private boolean bluetoothCheckApplies() {
        // True when Bluetooth is not required, or the connection mode is neither 4 nor 0. && binds
        // before ||.
        return !TDActivity.isBluetoothRequired() || ConnectionConfig.getConnectionMode() != 4 && ConnectionConfig.getConnectionMode() != 0;
    }

    /**
     * Runs two countdowns, one step per call: time without Bluetooth while occupied, and time left
     * before a dispatch is returned in state 3. -1 means idle and 0 means expired. Returns true
     * when a countdown text changed or is still running.
     */
    private boolean updateBluetoothCountdowns() {
        long elapsedSinceStart = 0L;
        boolean changed;
        if (TDActivity.isBluetoothCheckEnabled() && TDActivity.maxSecondsWithoutBluetooth > 0) {
            if (isBluetoothConnected() && bluetoothCheckApplies()) {
                secondsWithoutBluetoothLeft = -1;
                if (secondsWithoutBluetoothText.length() > 0) {
                    secondsWithoutBluetoothText = "";
                    changed = true;
                } else {
                    changed = false;
                }
            } else if (DeviceStatus.isOccupied()) {
                long now = System.currentTimeMillis() / 1000L;
                // the clock must never go backwards
                if (now < lastClockSeconds) {
                    DebugLog.error(TAG, "ERROR: retraso de hora!!! " + (lastClockSeconds - now));
                    now = lastClockSeconds + 1L;
                }
                lastClockSeconds = now;
                long elapsed;
                if (secondsWithoutBluetoothLeft > 0 && noBluetoothStartSeconds > 0L && now > noBluetoothStartSeconds) {
                    elapsed = now - noBluetoothStartSeconds;
                } else {
                    elapsed = 0L;
                }
                DebugLog.debug(TAG, "mSegundosSinBluetoothRestantes=" + secondsWithoutBluetoothLeft + " dif=" + elapsed);
                // Wall-clock correction: when the countdown has fallen behind real time, real time
                // wins. Example: max 600, 100 s elapsed since the start, 580 left; 580 + 100 >
                // 600, so left becomes 600 - 100 = 500.
                if (secondsWithoutBluetoothLeft + elapsed > TDActivity.maxSecondsWithoutBluetooth
                        && TDActivity.maxSecondsWithoutBluetooth > (int) elapsed) {
                    secondsWithoutBluetoothLeft = TDActivity.maxSecondsWithoutBluetooth - (int) elapsed;
                    DebugLog.debug(TAG, "CORRECCION mSegundosSinBluetoothRestantes=" + secondsWithoutBluetoothLeft);
                }
                if (secondsWithoutBluetoothLeft > 0) {
                    // Left equals max only on the first tick after a restart, so that tick records
                    // the start time and later ticks measure elapsed time from it.
                    if (secondsWithoutBluetoothLeft == TDActivity.maxSecondsWithoutBluetooth) {
                        noBluetoothStartSeconds = now;
                        DebugLog.debug(TAG, "INICIO: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds);
                    } else {
                        elapsedSinceStart = elapsed;
                    }
                    secondsWithoutBluetoothLeft--;
                    // Ends the countdown at once if more than max + 3 seconds have passed since
                    // the start.
                    if (elapsedSinceStart > TDActivity.maxSecondsWithoutBluetooth + 3) {
                        DebugLog.error(TAG, "ERROR: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds + " NOW=" + now);
                        secondsWithoutBluetoothLeft = 0;
                    }
                    // warn more often as the countdown approaches zero
                    boolean warn;
                    if (secondsWithoutBluetoothLeft < 300) {
                        if (secondsWithoutBluetoothLeft > 120) {
                            warn = secondsWithoutBluetoothLeft % 10 == 0;
                        } else if (secondsWithoutBluetoothLeft > 90) {
                            warn = secondsWithoutBluetoothLeft % 5 == 0;
                        } else if (secondsWithoutBluetoothLeft <= 60) {
                            warn = true;
                        } else {
                            warn = secondsWithoutBluetoothLeft % 2 == 0;
                        }
                    } else {
                        warn = false;
                    }
                    if (warn) {
                        int alertMode = getAlertMode();
                        if (TDActivity.isWarningForced()) {
                            playAlertSound();
                        } else if (alertMode == 1 && TDActivity.isWarningEnabled()) {
                            playAlertSound();
                        }
                        if (alertMode == 2 && TDActivity.isWarningEnabled()) {
                            speakMessage(28);
                        }
                    }
                } else if (secondsWithoutBluetoothLeft == -1) {
                    secondsWithoutBluetoothLeft = TDActivity.maxSecondsWithoutBluetooth;
                    noBluetoothStartSeconds = now;
                    DebugLog.debug(TAG, "REINICIO: SegundosInicioSinBluetooth=" + noBluetoothStartSeconds);
                }
                secondsWithoutBluetoothText = String.format(Locale.US, "%d", Integer.valueOf(secondsWithoutBluetoothLeft));
                changed = true;
            } else {
                secondsWithoutBluetoothLeft = -1;
                noBluetoothStartSeconds = 0L;
                if (secondsWithoutBluetoothText.length() > 0) {
                    secondsWithoutBluetoothText = "";
                    changed = true;
                } else {
                    changed = false;
                }
            }
        } else {
            secondsWithoutBluetoothLeft = -1;
            if (secondsWithoutBluetoothText.length() > 0) {
                secondsWithoutBluetoothText = "";
                changed = true;
            } else {
                changed = false;
            }
        }
        // Steps below only set changed to true, so a change found in the Bluetooth section is
        // kept.
        if (TDActivity.getSecondsToReturnDispatch() > 0 && TDActivity.returnDispatchCode.length() > 0
                && !TDActivity.isReturnDispatchDisabled()) {
            if (isBluetoothConnected()) {
                secondsToReturnDispatchLeft = -1;
                if (secondsToReturnDispatchText.length() > 0) {
                    secondsToReturnDispatchText = "";
                    changed = true;
                }
                if (bravoState == 3) {
                    setReturnDispatch(true);
                }
            } else if (bravoState == 3 && !isDispatchReturnSent()) {
                // At 0 the next call reloads the full time and clears the counter, so
                // isReturnDispatchTimeoutExpired() holds for a single call between cycles.
                if (secondsToReturnDispatchLeft > 0) {
                    secondsToReturnDispatchLeft--;
                    DebugLog.debug(TAG, "mSegundosSinBluetoothDevuelveDespachoRestantes=" + secondsToReturnDispatchLeft);
                } else {
                    secondsToReturnDispatchLeft = TDActivity.getSecondsToReturnDispatch();
                    returnDispatchCounter = 0;
                }
                secondsToReturnDispatchText = String.format(Locale.US, "%d", Integer.valueOf(secondsToReturnDispatchLeft));
                changed = true;
            } else {
                secondsToReturnDispatchLeft = -1;
                if (secondsToReturnDispatchText.length() > 0) {
                    secondsToReturnDispatchText = "";
                    changed = true;
                }
            }
        } else {
            secondsToReturnDispatchLeft = -1;
            if (secondsToReturnDispatchText.length() > 0) {
                secondsToReturnDispatchText = "";
                changed = true;
            }
        }
        return changed;
    }

    private boolean isBluetoothTimeoutExpired() {
        return TDActivity.maxSecondsWithoutBluetooth > 0 && secondsWithoutBluetoothLeft == 0;
    }

    private boolean isReturnDispatchTimeoutExpired() {
        return TDActivity.getSecondsToReturnDispatch() > 0 && secondsToReturnDispatchLeft == 0;
    }

    /**
     * The same zone is not queried again within 10 seconds. sinceLast >= 0 stops a backwards clock
     * from blocking queries. Time and zone are stored only when the request is accepted, so a
     * refused request is retried on the next call. The subzone is not part of the check.
     */
    private static void askLocationQueryToBravo() {
        int zone = DeviceStatus.getZone();
        int subzone = DeviceStatus.getSubzone();
        long now = System.currentTimeMillis();
        long sinceLast = now - lastQueryTime;
        // skip the same zone query within 10 seconds
        if (zone == lastQueriedZone && sinceLast >= 0L && sinceLast < 10000L) {
            DebugLog.debug(TAG, "askConsultaUbToBravo avoid duplicated mz=" + zone);
        } else if (requestLocationQuery(zone, subzone)) {
            lastQueryTime = now;
            lastQueriedZone = zone;
        }
    }

    /**
     * Only one pending operation is served per poll, in this order: obtain, password change,
     * query, sale, refund, signature.
     */
    private void pollLorlavan() {
        if (pinPad != null) {
            pinPad.update();
            if (waitingLorlavanObtain) {
                DebugLog.debug(TAG, "_waitingLorlavanObtener");
                sendToActivity(43, "MSG", pinPad.getStatusText());
                if (PinPadLorlavan.isObtainDone()) {
                    sendToActivity(38, "MSG", PinPadLorlavan.getObtainText());
                    waitingLorlavanObtain = false;
                }
            } else if (waitingLorlavanChangePassword) {
                DebugLog.debug(TAG, "_waitingLorlavanChangePassword");
                if (PinPadLorlavan.isPasswordChangeDone()) {
                    // Code 0 is reported as a changed password. Any other code is shown with its
                    // number, with a default text when none is given.
                    if (PinPadLorlavan.getPasswordChangeCode() == 0) {
                        sendToActivity(54, "MSG", "CONTRASE\u00d1A MODIFICADA. \r" + PinPadLorlavan.getPasswordChangeText());
                    } else {
                        String errorCode = "ERROR [" + PinPadLorlavan.getPasswordChangeCode();
                        String errorPrefix = errorCode + "]: ";
                        sendToActivity(54, "MSG",
                                PinPadLorlavan.getPasswordChangeText() != null
                                        ? errorPrefix + PinPadLorlavan.getPasswordChangeText()
                                        : errorPrefix + "CONTRASE\u00d1A NO MODIFICADA");
                    }
                    waitingLorlavanChangePassword = false;
                }
            } else if (waitingLorlavanQuery) {
                DebugLog.debug(TAG, "_waitingLorlavanConsulta");
                sendToActivity(43, "MSG", pinPad.getStatusText());
                if (PinPadLorlavan.isQueryDone()) {
                    if (pinPad != null) {
                        sendToActivity(37, "MSG", pinPad.getQueryText());
                    }
                    waitingLorlavanQuery = false;
                }
            } else if (waitingLorlavanSale) {
                DebugLog.debug(TAG, "_waitingLorlavanVenta");
                sendToActivity(36, "MSG", pinPad.getStatusText());
                if (PinPadLorlavan.isSaleDone()) {
                    waitingLorlavanSale = false;
                    if (pinPad.isSaleApproved()) {
                        // Approved without signature or receipt gives 41, approved needing either
                        // gives 35, declined gives 42.
                        if (!pinPad.getSaleResult().isSignatureRequired() && !pinPad.getSaleResult().isReceiptRequired()) {
                            sendToActivity(41, "", "");
                        } else {
                            sendToActivity(35, "", "");
                        }
                    } else {
                        sendToActivity(42, "", "");
                    }
                }
                // Sale state 0 also ends the wait and sends the status once more.
                if (PinPadLorlavan.getSaleState() == 0) {
                    waitingLorlavanSale = false;
                    sendToActivity(36, "MSG", pinPad.getStatusText());
                }
            } else if (waitingLorlavanRefund) {
                DebugLog.debug(TAG, "_waitingLorlavanDevolucion");
                sendToActivity(39, "MSG", pinPad.getStatusText());
                if (PinPadLorlavan.isRefundDone()) {
                    waitingLorlavanRefund = false;
                    if (pinPad.isRefundApproved()) {
                        sendToActivity(44, "", "");
                    } else {
                        sendToActivity(45, "", "");
                    }
                }
            } else if (waitingLorlavanSignature) {
                DebugLog.debug(TAG, "_waitingLorlavanFirma");
                if (PinPadLorlavan.isSignatureDone()) {
                    waitingLorlavanSignature = false;
                    if (PinPadLorlavan.isSignatureSent()) {
                        showToast("FIRMA ENVIADA", 0);
                    }
                }
            }
        }
    }

    /**
     * Frame: "M98", "3", four single digits, a 4-digit report number, a 3-digit code and "0000",
     * 19 characters in all. %01d and %04d only pad, so each digit getter must return 0 to 9 and
     * the number must stay below 10000 to keep the fields in place.
     */
    private void sendDeviceReport() {
        String report = new StringBuilder().append("M98").append("3").toString()
                + String.format("%01d", Integer.valueOf(DeviceStatus.getStatusDigit()));
        report = report + String.format("%01d", Integer.valueOf(DeviceStatus.getModeDigit()));
        report = report + String.format("%01d", Integer.valueOf(TDActivity.getConfigDigit()));
        report = report + String.format("%01d", Integer.valueOf(DeviceStatus.getOptionDigit()));
        report = report + String.format("%04d", Integer.valueOf(DeviceStatus.getReportNumber()));
        report = report + String.format("%03d", Integer.valueOf(DeviceStatus.getReportCode()));
        sendFrame((report + "0000").getBytes(), false);
    }

    private static void incPrintedTicketNumber() {
        int current = getPrintedTicketNumber(0);
        int next = current + 1;
        DebugLog.debug(PrinterManager.TAG, "inc_numTiquetImpreso() " + current + " -> " + next);
        setPrintedTicketNumber(next);
    }

    /**
     * Characters 3 and 4 of the last frame, or "00" when there is no frame or it has 5 bytes or
     * fewer.
     */
    private static String getFrameStatusCode() {
        byte[] frame = getLastReceivedFrame();
        return frame != null && frame.length > 5 ? ConversionUtils.bytesToString(frame).substring(3, 5) : "00";
    }

    private void endTTSservice() {
        if (ttsServiceStarted) {
            DebugLog.debug(TAG, "endTTSservice()");
            stopService(new Intent(getApplicationContext(), IfacTTS.class));
        }
    }

    /**
     * startService delivers the intent to the running IfacTTS or starts it. STOP=1 with CHECK=0
     * asks it to stop speaking.
     */
    private void stopWords() {
        DebugLog.debug(TAG, "stopWords()");
        Intent intent = new Intent(getApplicationContext(), IfacTTS.class);
        intent.putExtra("TTS", "");
        intent.putExtra("STOP", "1");
        intent.putExtra("CHECK", "0");
        getApplicationContext().startService(intent);
    }

    /**
     * Same intent with STOP=0 and CHECK=1, asking IfacTTS to check its speech.
     */
    private void checkWords() {
        Intent intent = new Intent(getApplicationContext(), IfacTTS.class);
        intent.putExtra("TTS", "");
        intent.putExtra("STOP", "0");
        intent.putExtra("CHECK", "1");
        getApplicationContext().startService(intent);
    }

    /**
     * A stop request is handled before a speak request, so both in one call end with the new text
     * being spoken.
     */
    private void updateTts() {
        if (isTtsStopRequested()) {
            stopWords();
            setTtsRequest(false, "");
            setTtsStopRequest(false);
            IfacTTS.setSpeaking(false);
        }
        if (isTtsSpeakRequested()) {
            String text = getTtsText();
            // The speaking flag is set only when speak succeeds and the text is not empty.
            if (speak(text) && text != null && text.length() > 0) {
                IfacTTS.setSpeaking(true);
            }
            setTtsRequest(false, "");
        } else if (IfacTTS.isSpeaking()) {
            int alertMode = getAlertMode();
            // While speaking in alert modes other than 0 and 1, a check is sent every second call.
            // In modes 0 and 1 speech is stopped.
            if (alertMode != 1 && alertMode != 0) {
                ttsCheckCounter++;
                if (ttsCheckCounter % 2 == 0) {
                    checkWords();
                    ttsCheckCounter = 0;
                }
            } else {
                stopWords();
                setTtsRequest(false, "");
                setTtsStopRequest(false);
                IfacTTS.setSpeaking(false);
            }
        }
    }

    /**
     * Created and loaded on first use. Reloaded when a reload was requested or the last load did
     * not complete.
     */
    private void loadTickets() {
        if (ticketManager == null) {
            DebugLog.debug(TAG, "Loading Tickets first time...");
            ticketManager = new TicketManager(this);
            ticketManager.load();
            setTicketReloadRequired(false);
        } else if (isTicketReloadRequired() || !ticketManager.isLoaded()) {
            DebugLog.debug(TAG, "Loading Tickets NOT first time...");
            ticketManager.load();
            setTicketReloadRequired(false);
        }
    }

    // Writes up to 24 characters into the line and returns the rest of the text
    private String fillTicketLine(String text, int line, int visibilityField) {
        // Empty text writes a single space and hides the field. A visibility field of 0 or less
        // leaves visibility unchanged.
        int length = text.length();
        String rest;
        int visible;
        if (length > 0) {
            if (length > 0 && length <= 24) {
                rest = "";
                visible = 1;
            } else {
                String head = text.substring(0, 24);
                rest = text.substring(24, length);
                text = head;
                visible = 1;
            }
        } else {
            text = " ";
            rest = "";
            visible = 0;
        }
        ticketFields.setValue(28, line, text);
        if (visibilityField > 0) {
            ticketManager.setVisible(visibilityField, visible);
        }
        // A leading space of the remainder is dropped only when the remainder is longer than one
        // character. Example: a 30-character text writes 24 characters and returns the next 6,
        // less a leading space.
        return rest.length() > 1 && rest.charAt(0) == ' ' ? rest.substring(1) : rest;
    }
}
